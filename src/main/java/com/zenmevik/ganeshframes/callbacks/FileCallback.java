/*
 * Lets a caller receive a finished file once it has been written.
 */
package com.zenmevik.ganeshframes.callbacks;

import java.io.File;

public interface FileCallback {
    /**
     * Called on the UI thread once the file has been written.
     */
    void onFileReady(File file);
}
