/*
 * Builds, shows and returns a titleless dialog with one message and two buttons. Both labels are
 * string resources, and all click handling is left to the caller's listeners.
 */
package com.quarivan.easyflashlight.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarivan.easyflashlight.R;

/**
 * A message with two buttons, each with the label and listener passed in.
 */
public class MessageDialog {

    public static BaseDialog show(Context context, String message, View.OnClickListener leftListener, int leftTextRes,
                                  View.OnClickListener rightListener, int rightTextRes) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.message_textView)).setText(message);
        Button left = dialog.findViewById(R.id.left_button);
        left.setText(leftTextRes);
        // The listener is set exactly as given, and nothing here dismisses the dialog. Each
        // listener must call dismiss() on the returned dialog itself. A null listener leaves its
        // button doing nothing.
        left.setOnClickListener(leftListener);
        Button right = dialog.findViewById(R.id.right_button);
        right.setText(rightTextRes);
        right.setOnClickListener(rightListener);
        // Shown before it is returned, so the caller receives a visible dialog and keeps it only
        // to dismiss it later.
        dialog.show();
        return dialog;
    }
}
