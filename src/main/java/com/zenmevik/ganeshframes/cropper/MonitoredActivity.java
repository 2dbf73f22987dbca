/*
 * Keeps a list of listeners without duplicates and calls each of them after the activity's own
 * onDestroy has run; a listener stays in the list until it removes itself.
 */
package com.zenmevik.ganeshframes.cropper;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An activity that tells its listeners when it is destroyed, so work started on its behalf
 * (such as a progress dialog) can be cleaned up with it.
 */
public class MonitoredActivity extends Activity {

    /**
     * Told when the activity it was added to is destroyed.
     */
    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        // A listener added twice is still told only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        // Runs first, so the listeners are told after the activity's own teardown.
        super.onDestroy();
        // Copied, because a listener may remove itself while it is told.
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
