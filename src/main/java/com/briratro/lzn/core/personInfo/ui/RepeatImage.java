/*
 * Draws one image resource repeated left to right across the parent's width with a fixed gap
 * between copies. Measuring sets the height to the drawable's intrinsic height, each layout pass
 * rebuilds the tiled bitmap, and drawing paints that cached bitmap at the origin. After
 * setTheDrawable, the next draw requests a new layout so the bitmap is rebuilt from the new
 * resource.
 */
package com.briratro.lzn.core.personInfo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.briratro.lzn.R;

public class RepeatImage extends ImageView {

    private Bitmap tileBitmap;
    private Drawable drawable;
    private int drawableRes;
    private int space;

    private boolean drawableChanged = false;

    public RepeatImage(Context context) {
        super(context);
    }

    public RepeatImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RepeatImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the gap in pixels; index 1 is the image, read both as a resource id for
        // decoding and as a drawable for its intrinsic height.
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.RepeatImageView);
        space = type.getDimensionPixelSize(0, 0);
        drawableRes = type.getResourceId(1, 0);
        drawable = type.getDrawable(1);
        type.recycle();
    }

    private Bitmap createTiledBitmap() {
        int width = ((View) getParent()).getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableRes);
        // Integer ceiling of width divided by one tile plus gap, counting tiles whose left edge
        // falls inside the width: a 40 px tile with a 10 px gap over 200 px gives 249 / 50 = 4,
        // placed at 0, 50, 100 and 150.
        int tileCount = (bitmap.getWidth() + width + space - 1) / (bitmap.getWidth() + space);
        Bitmap result = Bitmap.createBitmap(width, bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);
        for (int i = 0; i < tileCount; i++) {
            tempCanvas.drawBitmap(bitmap, i * (bitmap.getWidth() + space), 0, null);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawableChanged) {
            requestLayout();
            drawableChanged = false;
        }
        canvas.drawBitmap(tileBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        tileBitmap = createTiledBitmap();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.AT_MOST);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(drawable.getIntrinsicHeight(),
                MeasureSpec.AT_MOST);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setSpace(int space) {
        this.space = space;
        // Only redraws the cached bitmap, so the new gap shows after the next layout rebuilds it.
        invalidate();
    }

    public void setTheDrawable(int drawableRes) {
        this.drawableRes = drawableRes;
        this.drawable = getContext().getResources().getDrawable(drawableRes);
        this.drawableChanged = true;
        invalidate();
    }
}
