/*
 * Callback that hands a single text result back to a listener.
 */
package com.zenmevik.ganeshframes.sticker;

public interface StringListener {
    void onStringResult(final String resultText);
}
