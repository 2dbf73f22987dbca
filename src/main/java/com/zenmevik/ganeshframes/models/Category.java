/*
 * Serializable, so whole lists travel in intents; frames may be null, and readers must check for
 * it.
 */
package com.zenmevik.ganeshframes.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category of the database: its name is the frame type ("potrait" or "landscape").
 */
public class Category implements Serializable {
    public String name;
    public ArrayList<FrameItem> frames;
}
