/*
 * Shows a two-line message dialog with an OK button. Because the dialog is not cancelable, the
 * back key does not close it, and the OK tap, handled in onClick, is what dismisses it. A
 * transparent window background lets only the inflated layout draw.
 */
package com.briratro.lzn.core.sign.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;

/**
 * 提示签到成功
 */
public class SignSuccessDialog implements View.OnClickListener {

    private AlertDialog dialog;

    private TextView text1View;
    private TextView text2View;
    private TextView okButton;

    public SignSuccessDialog(Context context, CharSequence text1, CharSequence text2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_sign_success, null);
        text1View = (TextView) root.findViewById(R.id.tv_text1);
        text2View = (TextView) root.findViewById(R.id.tv_text2);
        okButton = (TextView) root.findViewById(R.id.tv_ok);

        okButton.setOnClickListener(this);

        text1View.setText(text1);
        text2View.setText(text2);

        builder.setView(root);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Any registered view dismisses the dialog; only the OK button is registered.
        dismiss();
    }
}
