/*
 * A TextSwitcher whose two TextView children, built by makeView, swap lines of text with a
 * vertical slide. It can also mark a line with a leading "hot" or "new" icon. The constructor
 * reads the text size, then init loads both icons, registers the factory and builds four
 * Rotate3dAnimation instances. Only the default pair is installed. Callers tag the incoming view
 * with setLabel or the visible one with setCurrentLabel. They can also keep a url string, which
 * the view only stores and returns.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.briratro.lzn.R;
import com.briratro.lzn.util.DensityUtils;

/**
 * 标签自动切换的文本框
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    /**
     * Always overwritten in the constructor by the styled size or its 10sp fallback, in pixels.
     */
    private float textSize = 32;
    private Rotate3dAnimation inFlip;
    private Rotate3dAnimation outFlip;
    /**
     * These move the opposite way to inFlip and outFlip. resetAnimations puts the default pair
     * back.
     */
    private Rotate3dAnimation inFlipAlt;
    private Rotate3dAnimation outFlipAlt;
    private String url = null;
    private String label = null;
    private Drawable newDrawable;
    private Drawable hotDrawable;
    /**
     * Points at the last child makeView built, which is the second of the two.
     */
    private TextView labelView = null;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads index 0 of the AutoTextView styleable. When it is unset, 10sp is converted to
        // pixels with the display metrics, to match the COMPLEX_UNIT_PX size used in makeView.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoTextView);
        textSize = a.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                        getResources().getDisplayMetrics()));
        a.recycle();
        this.context = context;
        init();
    }

    /**
     * Each animation runs 300 ms with accelerating timing. Fill-after is off, so the view drops
     * the transform when the animation ends.
     */
    private Rotate3dAnimation createAnimation(final float start,
                                              final float end, final boolean turnIn, final boolean turnLeft) {
        Rotate3dAnimation animation = new Rotate3dAnimation(start, end,
                turnIn, turnLeft);
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Sets only the left drawable. setCompoundDrawables uses the drawable's existing bounds, which
     * loadDrawables sets.
     */
    private static void setCompoundDrawable(final TextView view,
                                            final Drawable drawable) {
        view.setCompoundDrawables(drawable, null, null, null);
    }

    private void init() {
        loadDrawables();
        // setFactory calls makeView right away for both children, so textSize and context must
        // already be assigned.
        setFactory(this);
        // All four animations go from 0 to 0 degrees, so there is no rotation. The motion comes
        // only from the camera's vertical translation.
        inFlip = createAnimation(0, 0, true, true);
        outFlip = createAnimation(0, 0, false, true);
        inFlipAlt = createAnimation(0, 0, true, false);
        outFlipAlt = createAnimation(0, 0, false, false);
        setInAnimation(inFlip);
        setOutAnimation(outFlip);
    }

    private void loadDrawables() {
        hotDrawable = getResources().getDrawable(R.drawable.home_ic_hot);
        hotDrawable.setBounds(0, 0, hotDrawable.getMinimumWidth(), hotDrawable.getMinimumHeight());
        newDrawable = getResources().getDrawable(R.drawable.home_ic_new);
        newDrawable.setBounds(0, 0, newDrawable.getMinimumWidth(), newDrawable.getMinimumHeight());
    }

    /**
     * Restores the default pair if other animations were installed. The identity checks skip
     * setters that are already in place.
     */
    public void resetAnimations() {
        if (getInAnimation() != inFlip) {
            setInAnimation(inFlip);
        }
        if (getOutAnimation() != outFlip) {
            setOutAnimation(outFlip);
        }
    }

    public String getLabel() {
        return label;
    }

    /**
     * Animation that rotates about the X axis between two angles while shifting the view
     * vertically by one view height. The flags choose an incoming or outgoing path and its
     * direction.
     */
    class Rotate3dAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private float pivotX;
        private float pivotY;
        private Camera camera;
        private final boolean invertTranslation;
        private final boolean reverseDirection;

        public Rotate3dAnimation(float fromDegrees, float toDegrees,
                                 boolean invertTranslation, boolean reverseDirection) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.invertTranslation = invertTranslation;
            this.reverseDirection = reverseDirection;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {
            final float fromDegrees = this.fromDegrees;
            // The angle is interpolated linearly, for example 0 to 90 at time 0.5 gives 45.
            final float degrees = fromDegrees
                    + ((toDegrees - fromDegrees) * interpolatedTime);

            final float centerX = pivotX;
            final float centerY = pivotY;
            final Camera camera = this.camera;

            // A sign of +1 or -1 that sets the slide direction.
            final int derection = reverseDirection ? 1 : -1;
            final Matrix matrix = transformation.getMatrix();

            // save and restore stop camera translations and rotations from piling up across
            // frames.
            camera.save();
            // The incoming path runs from -direction times height at t=0 to 0 at t=1. The outgoing
            // path runs from 0 to direction times height. With height 40 and direction 1 at
            // t=0.25, incoming is at -30 and outgoing at 10, so both move the same way.
            if (invertTranslation) {
                camera.translate(0, derection * pivotY * (interpolatedTime - 1),
                        0);
            } else {
                camera.translate(0, derection * pivotY * interpolatedTime, 0);
            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Shifting before and after makes any rotation pivot at (centerX, centerY).
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // Animation has no getHeight or getWidth, so these call the enclosing AutoTextView's
            // methods, not the arguments. The pivot becomes the switcher's bottom-right corner.
            pivotY = getHeight();
            pivotX = getWidth();
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public View makeView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        labelView = new TextView(context);
        labelView.setLayoutParams(layoutParams);
        labelView.setGravity(Gravity.CENTER_VERTICAL);

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setTextColor(getResources().getColor(R.color.textcolor_333333));
        labelView.setMaxLines(1);
        labelView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 4.0F));
        return labelView;
    }

    /**
     * Tags the visible child. Only "hot" and "new" set an icon, and any other value leaves the
     * current icon in place. A null label throws at equals.
     */
    public void setCurrentLabel(String label) {
        this.label = label;
        if (label.equals("hot")) {
            setCompoundDrawable(((TextView)getCurrentView()), hotDrawable);
        } else if (label.equals("new")) {
            setCompoundDrawable(((TextView)getCurrentView()), newDrawable);
        }
    }

    /**
     * Like setCurrentLabel, but acts on the child the next setText will show, so call it before
     * switching text.
     */
    public void setLabel(String label) {
        this.label = label;
        if (label.equals("hot")) {
            setCompoundDrawable(((TextView)getNextView()), hotDrawable);
        } else if (label.equals("new")) {
            setCompoundDrawable(((TextView)getNextView()), newDrawable);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
