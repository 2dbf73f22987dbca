/*
 * Holds one shared, synchronized list of result callbacks; screens reach it through getInstance.
 */
package com.zenmevik.ganeshframes.cropper;

import java.util.ArrayList;

/**
 * Process-wide list of the cropper's result callbacks. A cropping screen unregisters its callback
 * whenever it pauses, so the registry keeps no screen alive.
 */
public class CallbackRegistry {

    /**
     * A callback slot held by a cropping screen.
     */
    public static class ResultCallback {
    }

    private static final CallbackRegistry instance = new CallbackRegistry();

    private final ArrayList<ResultCallback> callbacks = new ArrayList<ResultCallback>();

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        return instance;
    }

    /**
     * ResultCallback does not override equals, so removal is by identity; removing an absent
     * callback changes nothing.
     */
    public synchronized void unregister(ResultCallback callback) {
        callbacks.remove(callback);
    }
}
