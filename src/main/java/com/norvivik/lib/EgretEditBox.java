/*
 * Holds the context and layout it was built with.
 */
package com.norvivik.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Text input over the games, in the given layout.
 */
public class EgretEditBox {

    private final Context mContext;
    private final FrameLayout mLayout;

    public EgretEditBox(Context context, FrameLayout layout) {
        mContext = context;
        mLayout = layout;
    }
}
