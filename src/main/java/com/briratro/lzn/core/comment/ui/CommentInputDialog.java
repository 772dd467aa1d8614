/*
 * Builds a full-width comment input dialog anchored to the bottom of the given activity. The
 * constructor inflates the layout, sizes the window and makes the back key dismiss the dialog. It
 * also attaches a watcher that restyles the send view and copies the trimmed text into a static
 * field as the user types. A tip image stays visible until it is tapped, and that dismissal is
 * remembered in preferences. The edit, send and tip views are public fields so other code can
 * reach them, and show and dismissIfShowing open and close the dialog.
 */
package com.briratro.lzn.core.comment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.util.PrefsHelper;

public class CommentInputDialog {
    private Activity activity;
    private Dialog dialog;
    public EditText messageEdit;
    public TextView sendView;
    public ImageView tipImage;

    /**
     * Static, so the latest trimmed text is shared by every instance and outlives the dialog; each
     * edit rewrites it.
     */
    public static String inputText;

    public CommentInputDialog(final Activity activity) {
        this.activity = activity;

        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.comment_dialog, null);

        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(dialogView);

        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        // The width is the display width in pixels from the activity's metrics, so the dialog
        // spans the whole screen.
        attributes.width = d.widthPixels;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM; // 底部
        dialogWindow.setAttributes(attributes);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed here, so it only closes the dialog and never reaches the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissIfShowing();
                    return true;
                }
                return false;
            }
        });

        tipImage = (ImageView) dialogView.findViewById(R.id.tip_iv);
        sendView = (TextView) dialogView.findViewById(R.id.send_tv);
        messageEdit = (EditText) dialogView.findViewById(R.id.message_et);

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int bgId;
                String str = s.toString().trim();
                // At least five trimmed characters switch to the active background; for example "
                // abcd " trims to four characters and keeps the disabled look.
                if (!TextUtils.isEmpty(str) && str.length() >= 5) {
                    bgId = R.drawable.selector_submit_bg;
                } else {
                    bgId = R.drawable.btn_submit_bg_d;
                }
                sendView.setBackgroundResource(bgId);
                inputText = str;
            }
        });

        // The tip shows while the showtip3 preference is not yet true; tapping the tip sets that
        // flag, so later dialogs start with it hidden.
        if (!PrefsHelper.getBoolean(activity, "showtip3")) {
            tipImage.setVisibility(View.VISIBLE);
        } else {
            tipImage.setVisibility(View.GONE);
        }

        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipImage.setVisibility(View.GONE);
                PrefsHelper.putBoolean(activity, "showtip3", true);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * The guard makes a call on an already closed dialog do nothing.
     */
    public void dismissIfShowing() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
