/*
 * Asks for music focus and gives it up, both times with the same static listener.
 */
package com.norvivik.lib;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Holds music audio focus for the games while registered.
 */
public class EgretAudioFocusManager {

    private static final String TAG = "EgretAudioFocusManager";

    /**
     * The listener only logs. A focus change pauses and resumes nothing here.
     */
    private static final AudioManager.OnAudioFocusChangeListener sFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange: " + focusChange);
        }
    };

    public static void registerAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // abandonAudioFocus matches requests by listener, so using this one shared instance lets
        // the unregister call release this request.
        int result = am.requestAudioFocus(sFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // A refused request is only logged; the games carry on either way.
            Log.w(TAG, "audio focus not granted: " + result);
        }
    }

    public static void unregisterAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(sFocusListener);
    }
}
