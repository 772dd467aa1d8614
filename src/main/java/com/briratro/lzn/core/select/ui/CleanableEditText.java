package com.briratro.lzn.core.select.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.briratro.lzn.R;

/**
 * EditText with a clear button at its right end. The button is the layout's drawableRight (or
 * edit_ic_clear when the layout gives none); it shows while the field has focus and text, and a tap
 * on it empties the field.
 */
public class CleanableEditText extends EditText {
    private Drawable clearDrawable;

    public CleanableEditText(Context context) {
        super(context);
        initView();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edit_ic_clear);
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearDrawable();
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearDrawable();
            }
        });
        updateClearDrawable();
    }

    /**
     * Adds a watcher that hears every change of the text, as addTextChangedListener does.
     */
    public void addTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    private void updateClearDrawable() {
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the right drawable, between the text area and the right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            boolean hit = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (hit) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
