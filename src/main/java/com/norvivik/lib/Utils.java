/*
 * Keeps one Activity in a static field. hideVirtualButton uses it to hide the navigation bar, and
 * does nothing before setActivity.
 */
package com.norvivik.lib;

import android.app.Activity;
import android.view.View;

public class Utils {

    /**
     * A static strong reference, so the kept activity lives until setActivity replaces it.
     */
    private static Activity sActivity = null;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    /**
     * Hides the navigation bar in sticky immersive mode, on the kept activity's UI thread. Does
     * nothing before setActivity.
     */
    public static void hideVirtualButton() {
        // Read into a local once, so a later setActivity does not change which activity this call
        // acts on.
        final Activity activity = sActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // IMMERSIVE_STICKY lets a swipe show the bar for a moment, after which it hides
                // again by itself; LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the layout from
                // resizing when it does.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}
