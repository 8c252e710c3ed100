/*
 * Holds the context and layout it was built with.
 */
package com.norvivik.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Video playback over the games, in the given layout.
 */
public class EgretVideoHelper {

    private final Context mContext;
    private final FrameLayout mLayout;

    public EgretVideoHelper(Context context, FrameLayout layout) {
        mContext = context;
        mLayout = layout;
    }
}
