/*
 * A TextView that centers its left drawable and its text together as one block. It shifts the
 * canvas before the normal draw.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableLeftCenterTextView extends TextView {
    public DrawableLeftCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableLeftCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawables[] = getCompoundDrawables();
        if(drawables!=null){

            Drawable leftDrawable = drawables[0];
            // Only a left drawable triggers the shift. Without one, the view draws as usual.
            if(leftDrawable != null){
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth  = leftDrawable.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth+drawablePadding;
                // For example, width 200, text 80, icon 24 and padding 8 give a body of 112 and a
                // shift of 44.
                canvas.translate((getWidth() - bodyWidth)/2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
