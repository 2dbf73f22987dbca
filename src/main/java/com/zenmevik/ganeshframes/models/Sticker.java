/*
 * One flat serializable record for every kind of sticker: type decides which fields apply, the
 * rest stay null or zero, and most values are strings to be parsed.
 */
package com.zenmevik.ganeshframes.models;

import java.io.Serializable;

/**
 * An entry of a frame's sticker list. A "placeholder" has center ("x y") and path ("{x y}, ...")
 * in frame pixels; a "text" has content, font, fontColor, fontSize and position.
 */
public class Sticker implements Serializable {
    public String type;
    public String center;
    public String path;
    public float rotation;
    public String content;
    public String font;
    public String fontColor;
    public String fontSize;
    public String position;
}
