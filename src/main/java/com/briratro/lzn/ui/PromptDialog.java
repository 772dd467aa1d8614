/*
 * Wraps a Dialog inflated from the prompt_dialog layout and exposes its message, confirm and
 * cancel text views as public fields, so callers can set text or listeners directly. The text
 * setters take string resource ids. show and dismiss check isShowing first, so repeated calls do
 * nothing, and touching outside the dialog cancels it.
 */
package com.briratro.lzn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;

/**
 * 提示框
 *
 */
public class PromptDialog {
    public TextView contentView;
    public TextView sureView;
    public TextView cancelView;
    
    private Dialog dialog;

    public PromptDialog(final Activity activity) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.prompt_dialog, null);
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        contentView = (TextView) view.findViewById(R.id.dialog_content_tv);
        sureView = (TextView) view.findViewById(R.id.dialog_sure_tv);
        cancelView = (TextView) view.findViewById(R.id.dialog_cancel_tv);

    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * text is a string resource id, passed to TextView.setText(int).
     */
    public void setContentText(int text) {
        contentView.setText(text);
    }

    public void setSureText(int text) {
        sureView.setText(text);
    }

    public void setCancelText(int text) {
        cancelView.setText(text);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
