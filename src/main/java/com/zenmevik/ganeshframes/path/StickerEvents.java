/*
 * Holds the value classes that the editor canvas passes to its listeners; a SelectionInfo cannot
 * change once built.
 */
package com.zenmevik.ganeshframes.path;

/**
 * Event data that StickerViewPath hands to its listeners.
 */
public class StickerEvents {

    /**
     * Where a selection change came from: the touch point in view pixels and the index of the
     * selected item in StickerViewPath.getImages(), -1 when the touch hit nothing.
     */
    public static class SelectionInfo {
        public final float x, y;
        /**
         * -1 comes with a null item in onSelectionChanged.
         */
        public final int index;

        public SelectionInfo(float x, float y, int index) {
            this.x = x;
            this.y = y;
            this.index = index;
        }
    }
}
