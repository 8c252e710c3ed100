// Stand-in for the Play Core library's OnFailureListener: called with the error of a failed Task.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
