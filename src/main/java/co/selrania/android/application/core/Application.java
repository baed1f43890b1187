/*
 * Tells subclasses when the UI first appears and when the app comes back from the background, by
 * counting started activities through lifecycle callbacks it registers on itself in onCreate.
 * onCreateWithUi runs once, for the first created activity. onAppEnterForeground runs when the
 * count climbs from 0 again after it had dropped to 0.
 */
package co.selrania.android.application.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * An application that knows when its UI starts: onCreateWithUi when the first activity of the
 * process is created, onAppEnterForeground when the app comes back after all its activities
 * were stopped.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    private boolean mUiCreated;
    private int mStartedActivities;
    private boolean mInBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    protected void onCreateWithUi() {
    }

    protected void onAppEnterForeground() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!mUiCreated) {
            mUiCreated = true;
            onCreateWithUi();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only a start from 0 started activities
        // passes. mInBackground stays false until a stop brings the count to 0, so the launch
        // itself is not reported as a return to the foreground.
        if (mStartedActivities++ == 0 && mInBackground) {
            mInBackground = false;
            onAppEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedActivities == 0) {
            mInBackground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
