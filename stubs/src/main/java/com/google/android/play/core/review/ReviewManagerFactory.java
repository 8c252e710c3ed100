// Stand-in for the Play Core library's ReviewManagerFactory: makes a stand-in ReviewManager.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        // Ignores context, unlike Play Core.
        return new ReviewManager();
    }
}
