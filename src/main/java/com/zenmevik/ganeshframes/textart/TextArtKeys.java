/*
 * Holds sixteen shared string keys for the text-art screen's edit mode and its color, image and
 * drawable settings. The fields are static but not final, so code must read them through these
 * fields and not copy the literals.
 */
package com.zenmevik.ganeshframes.textart;

public class TextArtKeys {
    public static String editModeKey = "TEXT_ART_EDIT";
    /**
     * This value starts with INTENT_FLAG rather than TEXT_ART like the others, so code must not
     * assume one common prefix when it matches keys.
     */
    public static String titleBarBackgroundColorKey = "INTENT_FLAG_TITLE_BAR_BACKGROUND_COLOR";
    public static String titleColorKey = "TEXT_ART_TITLE_COLOR";
    public static String titleBarDoneButtonColorKey = "TEXT_ART_TITLE_BAR_DONE_BTN_COLOR";
    public static String titleBarBackButtonColorKey = "TEXT_ART_TITLE_BAR_BACK_BTN_COLOR";
    public static String previewBgImageColorKey = "TEXT_ART_PREVIEW_BG_IMAGE_COLOR";
    public static String previewBgImageKey = "TEXT_ART_PREVIEW_BG_IMAGE";
    public static String previewTextColorKey = "TEXT_ART_PREVIEW_TEXT_COLOR";
    public static String fontSizeBgColorKey = "TEXT_ART_FONT_SIZE_BG_COLOR";
    public static String fontSizeTextColorKey = "TEXT_ART_FONT_SIZE_TEXT_COLOR";
    public static String inputFieldBgColorKey = "TEXT_ART_EDIT_TEXT_INPUT_FIELD_BG_COLOR";
    public static String inputFieldTextColorKey = "TEXT_ART_EDIT_TEXT_INPUT_FIELD_TEXT_COLOR";
    public static String inputFieldHintTextColorKey = "TEXT_ART_EDIT_TEXT_INPUT_FIELD_HINT_TEXT_COLOR";
    public static String tabSelectorImageKey = "TEXT_ART_TAB_SELECTOR_IMAGE";
    public static String seekBarThumbKey = "TEXT_ART_SEEKBAR_THUMB";
    public static String seekBarProgressKey = "TEXT_ART_SEEKBAR_PROGRESS";
}
