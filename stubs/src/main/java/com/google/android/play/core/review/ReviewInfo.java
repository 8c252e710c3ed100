// Stand-in for the Play Core library's ReviewInfo: an opaque token handed from requestReviewFlow
// to launchReviewFlow; holds nothing.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
