/*
 * Wraps the title views of a screen's layout, found by fixed ids in the root given to the
 * constructor, and sets their text, visibility and click handling. The left and middle text views
 * are used with no null checks. The right text and right icon may be absent: their setters then do
 * nothing, and their id getters return 0.
 */
package com.briratro.lzn.support.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;

public class TitleBar {
    private TextView leftText;
    private TextView middleText;
    private TextView rightText;
    private ImageView rightIcon;

    public int getLeftId() {
        return leftText.getId();
    }

    public void setLeftText(String text) {
        if (leftText != null) {
            leftText.setText(text);
        }
    }

    public void setMiddleText(String text) {
        middleText.setText(text);
    }

    public void setRightText(String text) {
        if (rightText != null) {
            rightText.setText(text);
        }
    }

    public int getRightTextId() {
        return rightText == null ? 0 : rightText.getId();
    }

    public int getRightIconId() {
        return rightIcon == null ? 0 : rightIcon.getId();
    }

    public void setRightTextVisibility(int visibility) {
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
    }

    public void setRightIconVisibility(int visibility) {
        if (rightIcon != null) {
            rightIcon.setVisibility(visibility);
        }
    }

    public TitleBar(View root) {
        leftText = (TextView) root.findViewById(R.id.title_left);
        middleText = (TextView) root.findViewById(R.id.title_middle);
        rightIcon = (ImageView) root.findViewById(R.id.title_right_iv);
        rightText = (TextView) root.findViewById(R.id.title_right);
    }

    /**
     * One listener serves every view present, so it tells them apart by comparing v.getId() with
     * getLeftId, getRightTextId or getRightIconId.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
        if (rightIcon != null) {
            rightIcon.setOnClickListener(listener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(listener);
        }
    }
}
