/*
 * An EditText whose right compound drawable works as a clear button and whose input is regrouped
 * as 3-4-4 with spaces. The right drawable from the layout is hidden at construction. The focus
 * listener shows it only when the field is focused and non-empty, while the text watcher shows it
 * whenever the text is non-empty. A tap release inside its area empties the field. For each edit
 * the watcher runs three steps: beforeTextChanged records the old length and space count,
 * onTextChanged copies the new text and decides whether to reformat, and afterTextChanged strips
 * and reinserts spaces, writes the text back and restores the cursor.
 */
package com.briratro.lzn.core.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.briratro.lzn.util.InputValidator;

/**
 * 可清空的EditText，输入时按 3-4-4 分组插入空格
 * @see SpaceFormatWatcher
 */
public class CleanNoEditText extends EditText {

    /**
     * The right drawable from the layout, kept here because setClearDrawableVisible puts null in
     * its slot to hide it.
     */
    private Drawable clearDrawable;

    public CleanNoEditText(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CleanNoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CleanNoEditText(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        clearDrawable = getCompoundDrawables()[2];

        setOnFocusChangeListener(new FocusChangeListener());
        addTextChangedListener(new SpaceFormatWatcher());

        setClearDrawableVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // The hit area is the strip between the text area's right edge and the right padding,
            // where the right drawable sits. With no right drawable set the two bounds are equal,
            // so a hidden clear icon cannot be hit.
            boolean hit = (event.getX() > (getWidth() - getTotalPaddingRight()))
                    && (event.getX() < (getWidth() - getPaddingRight()));
            if(hit) {
                this.setText("");
            }
        }

        // The event still reaches EditText after a clear, so focus and cursor handling run as
        // usual.
        return super.onTouchEvent(event);
    }

    /**
     * Replaces only the right slot and passes the other three current drawables back unchanged.
     */
    protected void setClearDrawableVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * Written by the focus listener and read only there.
     */
    private boolean focused;
    private class FocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CleanNoEditText.this.focused = hasFocus;
            boolean visible = focused && getText().toString().length() >= 1;

            setClearDrawableVisible(visible);
        }
    }

    private class SpaceFormatWatcher implements TextWatcher {

        int beforeLength = 0, afterLength = 0;
        /**
         * True only between an onTextChanged that asks for regrouping and the end of the
         * afterTextChanged that performs it.
         */
        boolean selfChanging = false;
        int cursorPosition = 0;
        /**
         * Working copy of the whole text: emptied in beforeTextChanged, refilled in onTextChanged,
         * then rebuilt with spaces in afterTextChanged.
         */
        private StringBuffer digits = new StringBuffer();
        /**
         * Spaces in the text before the edit, compared with the spaces after regrouping to decide
         * how far the cursor moves.
         */
        int spaceCount = 0;
        private char[] charBuffer;

        @Override
        public void afterTextChanged(Editable s) {
            boolean visible = getText().toString().length() >= 1;
            setClearDrawableVisible(visible);

            if (!selfChanging) {
                return;
            }

            // Regrouping happens only when InputValidator accepts the text; otherwise the field is
            // left as typed.
            if (!InputValidator.getInstance().isValid(digits)) {
                return;
            }

            cursorPosition = getSelectionEnd();
            //去掉空格
            for (int i = 0; i < digits.length();) {
                if (digits.charAt(i) == ' ') {
                    digits.deleteCharAt(i);
                } else {
                    i++;
                }
            }

            //添加空格
            int cnt = 0;
            // Spaces go before the 4th and 9th characters, and index 8 already counts the first
            // inserted space. For example, 13812345678 becomes 138 1234 5678 and 1381 becomes 138
            // 1, while three or fewer characters get no space because the loop ends before index
            // 3.
            for (int i = 0; i < digits.length(); i++) {
                if (i == 3 || i == 8) {
                    digits.insert(i, ' ');
                    cnt++;
                }
            }

            //空格增多时光标后移
            if (cnt > spaceCount) {
                cursorPosition += cnt - spaceCount;
            }

            //全部替换
            charBuffer = new char[digits.length()];
            digits.getChars(0, digits.length(), charBuffer, 0);
            String str = digits.toString();
            //判断光标移动到尽头
            if (cursorPosition > str.length()) {
                cursorPosition = str.length();
            } else if (cursorPosition < 0) {
                cursorPosition = 0;
            }
            // This setText re-enters the watcher while selfChanging is still true, so the nested
            // onTextChanged sets the flag to false and the nested afterTextChanged returns early
            // instead of regrouping again.
            setText(str);

            CleanNoEditText.this.setText(getText().toString());
            // The cursor is placed after the text is written, so the adjusted position is what the
            // user ends up with.
            Selection.setSelection(getText(), cursorPosition);

            selfChanging = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeLength = s.length();
            if (digits.length() > 0) {
                digits.delete(0, digits.length());
            }
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            afterLength = s.length();
            digits.append(s.toString());
            // Regroup only when the length changed, the text is longer than 3 characters and the
            // watcher is not in its own rewrite. Going from 3 to 4 characters qualifies, but
            // replacing text with text of the same length does not.
            selfChanging = (afterLength != beforeLength && afterLength > 3 && !selfChanging) ? true
                    : false;
        }
    }
}
