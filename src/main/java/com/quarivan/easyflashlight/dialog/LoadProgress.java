/*
 * Builds a titleless spinner dialog from a layout and sets its message text. It returns the dialog
 * without showing it, so the caller must call show() and later dismiss().
 */
package com.quarivan.easyflashlight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quarivan.easyflashlight.R;

/**
 * Spinner with a message, shown while a query or upload runs.
 */
public class LoadProgress {

    public static Dialog createDialog(Context context, String msg) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setContentView(R.layout.dialog_load_progress);
        ((TextView) dialog.findViewById(R.id.load_progress_textView)).setText(msg);
        // A tap outside cannot close it. The back key still cancels it, because the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
