/*
 * Shows dialogs on the main looper for messages posted with what HANDLER_SHOW_DIALOG and a
 * DialogMessage in obj.
 */
package com.norvivik.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main looper. Message what HANDLER_SHOW_DIALOG shows a dialog for a DialogMessage.
 */
public class EgretHandler extends Handler {

    static final int HANDLER_SHOW_DIALOG = 1;

    private final Activity mActivity;

    public EgretHandler(Activity activity) {
        // Tied to the main looper, so messages can be sent from any thread and dialogs are still
        // built on the UI thread.
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_DIALOG:
                // Messages with this what must carry a DialogMessage, or the cast throws.
                showDialog((DialogMessage) msg.obj);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void showDialog(DialogMessage dialogMessage) {
        // A finishing activity's window can no longer show a dialog, so the message is dropped.
        if (mActivity.isFinishing()) {
            return;
        }
        // The OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle(dialogMessage.title)
                .setMessage(dialogMessage.message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    public static class DialogMessage {
        public String title;
        public String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
