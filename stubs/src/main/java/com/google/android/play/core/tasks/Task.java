// Stand-in for the Play Core library's Task: an already completed task (successful with a result,
// or failed with an exception). Listeners added to it are posted on the main looper, as a completed
// task would call them: complete and success listeners on success, complete and failure on failure.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Used by the review stand-in to hand out a completed task; exception null means success.
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        // Always true here, while a Play Core task can still be pending.
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        // Play Core throws RuntimeExecutionException for a failed task; this stub throws
        // IllegalStateException.
        if (exception != null) throw new IllegalStateException("task failed", exception);
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        mainHandler.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) mainHandler.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) mainHandler.post(() -> listener.onFailure(exception));
        return this;
    }
}
