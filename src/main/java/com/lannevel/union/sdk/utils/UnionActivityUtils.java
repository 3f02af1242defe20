/*
 * Keeps a weak reference to the most recently created or resumed activity, kept current by
 * lifecycle callbacks once register has been called with the application. getCurrentActivity reads
 * it, for example to place a dialog over the screen in front.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front, through the application's lifecycle callbacks.
 */
public class UnionActivityUtils implements Application.ActivityLifecycleCallbacks {
    private static final UnionActivityUtils instance = new UnionActivityUtils();
    /**
     * Weak, so a tracked activity can still be garbage collected. It starts empty, so
     * getCurrentActivity returns null before any callback has run.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private Application registeredWith;

    public static UnionActivityUtils getInstance() {
        return instance;
    }

    public synchronized void register(Application app) {
        // Registering again with the same application is skipped, so each callback does not fire
        // twice.
        if (registeredWith != app) {
            app.registerActivityLifecycleCallbacks(this);
            registeredWith = app;
        }
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the tracked one, so destroying
        // an activity in the background keeps the one in front.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
