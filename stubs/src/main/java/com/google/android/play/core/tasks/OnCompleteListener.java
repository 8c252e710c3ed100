// Stand-in for the Play Core library's OnCompleteListener: called when a Task completes.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
