/*
 * Serializable, so the whole frame travels between screens in intent extras; stickers holds
 * placeholders and text entries alike.
 */
package com.zenmevik.ganeshframes.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One frame: bgPath and bgPreview name drawables of the app, stickers holds its placeholders.
 */
public class FrameItem implements Serializable {
    public String bgPath;
    public String bgPreview;
    public ArrayList<Sticker> stickers;
}
