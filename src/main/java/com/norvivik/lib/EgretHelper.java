/*
 * Static state shared between the host activity and the native engine. init keeps the listener
 * that the engine's report methods forward to; with none kept, each report is logged and dropped.
 * The battery receiver keeps the last level for the engine to read, and onResume and onPause pass
 * straight to native code.
 */
package com.norvivik.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The bridge between the host activity and the native engine. The engine reports through the
 * public static methods below (as JNI calls them) and they hand each report to the listener kept
 * by init.
 */
public class EgretHelper {

    private static final String TAG = "EgretHelper";

    public interface EgretHelperListener {
        void showDialog(String pTitle, String pMessage);

        void runOnGLThread(Runnable pRunnable);

        void onNewGameProgress(int progress, String gameid);

        void onCloseGameEnd(String gameid);

        void onHideGameEnd(String gameid);
    }

    public interface OnGameInfoUpdatedListener {
        void onFPSUpdated(float fps);

        void onJSBInvocationCountUpdated(int count);

        void onOpenDebugView();

        void onDisableBatchGLCommandsToNative();

        void onGameInfoUpdated_0(String text);

        void onGameInfoUpdated_1(String text);

        void onGameInfoUpdated_2(String text);
    }

    /**
     * A later init replaces it. Until the first init, reports are logged and dropped.
     */
    private static EgretHelperListener sListener = null;
    private static OnGameInfoUpdatedListener sOnGameInfoUpdatedListener = null;
    /**
     * A LinkedHashSet keeps the listeners in the order they were added and ignores duplicates. The
     * getter returns this set itself, so callers change the shared set.
     */
    private static final Set<PreferenceManager.OnActivityResultListener> sOnActivityResultListeners =
            new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

    // Battery level as a fraction of full, from the last ACTION_BATTERY_CHANGED seen.
    private static float sBatteryLevel = 1.0f;
    /**
     * One static receiver, so unregistering uses the same object that was registered.
     */
    private static final BroadcastReceiver sBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setBatteryLevelByIntent(intent);
        }
    };

    public static void init(final EgretHelperListener listener) {
        sListener = listener;
    }

    public static void setOnGameInfoUpdatedListener(OnGameInfoUpdatedListener listener) {
        sOnGameInfoUpdatedListener = listener;
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return sOnActivityResultListeners;
    }

    // ===========================================================
    // Battery
    // ===========================================================

    /**
     * ACTION_BATTERY_CHANGED is sticky, so the current level comes back at once from
     * registerReceiver when the system has sent one.
     */
    public static void registerBatteryLevelReceiver(Context context) {
        // The returned intent is the sticky broadcast, or null when none has been sent.
        Intent intent = context.registerReceiver(sBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        setBatteryLevelByIntent(intent);
    }

    /**
     * Safe to call when the receiver was never registered with this context.
     */
    public static void unregisterBatteryLevelReceiver(Context context) {
        try {
            // Unregistering a receiver that was never registered with this context throws
            // IllegalArgumentException; the catch handles that.
            context.unregisterReceiver(sBatteryReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "battery receiver was not registered");
        }
    }

    /**
     * Read by the engine.
     */
    public static float getBatteryLevel() {
        // Starts at 1.0, so it reads full until an intent with a valid level arrives.
        return sBatteryLevel;
    }

    private static void setBatteryLevelByIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as -1, and the check below then keeps the old level.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            // Example: level 57 and scale 100 give 0.57. A scale of 0 never gets here, so there is
            // no division by zero.
            sBatteryLevel = (float) level / scale;
        }
    }

    // ===========================================================
    // Life cycle
    // ===========================================================

    public static void onResume() {
        nativeOnResume();
    }

    public static void onPause() {
        nativeOnPause();
    }

    public static void terminateProcess() {
        // Kills this app's own process at once.
        Process.killProcess(Process.myPid());
    }

    // ===========================================================
    // Engine reports, handed to the kept listener on the caller's thread
    // ===========================================================

    public static void onHideGameEnd(String gameid) {
        // Forwarded on the caller's thread; the listener must move UI work to the main thread
        // itself.
        if (sListener != null) {
            sListener.onHideGameEnd(gameid);
        } else {
            Log.w(TAG, "onHideGameEnd: no listener");
        }
    }

    public static void onCloseGameEnd(String gameid) {
        if (sListener != null) {
            sListener.onCloseGameEnd(gameid);
        } else {
            Log.w(TAG, "onCloseGameEnd: no listener");
        }
    }

    public static void onNewGameProgress(int progress, String gameid) {
        if (sListener != null) {
            sListener.onNewGameProgress(progress, gameid);
        } else {
            Log.w(TAG, "onNewGameProgress: no listener");
        }
    }

    // ===========================================================
    // Native Functions
    // ===========================================================

    private static native void nativeOnResume();
    private static native void nativeOnPause();
}
