package com.briratro.lzn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that can wrap text at any character (setMText) instead of at word boundaries, so mixed
 * Chinese text, digits and punctuation fill each line to its end. Text set with setText is shown
 * the normal TextView way.
 */
public class MTextView extends TextView {
    /** Text shown character-wrapped; null while the view shows setText text. */
    private CharSequence mText;
    private List<String> lines;

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMText(CharSequence text) {
        // setText clears mText through the override below, so it is set afterwards.
        setText(text);
        mText = text;
        requestLayout();
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mText = null;
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mText == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        TextPaint paint = getPaint();
        String text = mText.toString();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int padding = getPaddingLeft() + getPaddingRight();
        float maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Float.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - padding;

        lines = breakLines(text, paint, maxLineWidth);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }

        int width = widthMode == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize((int) Math.ceil(widest) + padding, widthMeasureSpec);
        int height = resolveSize(lines.size() * getLineHeight()
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Splits at '\n' and wherever the next character would pass maxLineWidth.
     */
    private static List<String> breakLines(String text, Paint paint, float maxLineWidth) {
        List<String> result = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            if (paragraph.length() == 0) {
                result.add("");
                continue;
            }
            while (start < paragraph.length()) {
                int count = paint.breakText(paragraph, start, paragraph.length(), true, maxLineWidth, null);
                // At least one character per line, even in a view narrower than a character.
                if (count <= 0) {
                    count = 1;
                }
                result.add(paragraph.substring(start, start + count));
                start += count;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mText == null || lines == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        float baseline = getPaddingTop() - paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, getPaddingLeft(), baseline, paint);
            baseline += getLineHeight();
        }
    }
}
