/*
 * Draws a row of small circles, one per view in a ViewFlow, with a highlighted circle that slides
 * between them as the flow scrolls. The flow is attached through setViewFlow, then reports scroll
 * positions through onScrolled, which turns the offset into a circle position and redraws. With a
 * positive fade delay, each scroll restarts a background FadeTask timer; when it runs out the view
 * fades and is set GONE until the next scroll shows it again. Sizes, colors and paint styles come
 * from XML attributes or fixed defaults.
 */
package com.briratro.lzn.ui.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.briratro.lzn.R;

public class CircleFlowIndicator extends View implements
		Animation.AnimationListener,FlowIndicator {
	
    private float radius;
    /**
     * Distance between neighbouring circle centers; the default 3 × radius leaves a gap of one
     * radius, so radius 4 gives spacing 12 and gap 4.
     */
    private float radiusPacked;
    private final Paint inactivePaint;
    private final Paint activePaint;
    
    private ViewFlow viewFlow;
    
    /**
     * Horizontal scroll offset reduced to one pass over all views; onDraw scales it into the
     * active circle's x position.
     */
    private int activeOffset;
    /**
     * Added to the active circle's radius so it draws a little larger than the inactive ones.
     */
    private float highlightExtra;

    private int viewWidth;
    
    private Animation fadeAnimation;
    private int fadeDelay;
    private FadeTask flowTask;
    
    public Animation.AnimationListener animationListener;
    
    private boolean autoHide;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		radius = 4;
	    radiusPacked = radius * 2 + radius;
	    highlightExtra = 0.5f;
	    fadeDelay = 0;
		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeOffset = 0;
		viewWidth = 0;
		animationListener = this;
		autoHide = false;
		
		// Values read here replace the defaults above; unset attributes give a filled opaque white
		// active circle and stroked translucent white inactive ones.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		final int activeType = typedArray.getInt(6, 1);
    	final int activeColor = typedArray.getColor(0, 0xffffffff);
    	final int inactiveType = typedArray.getInt(5, 0);
    	final int inactiveColor = typedArray.getColor(1, 0x44ffffff);

    	radius = typedArray.getDimension(2, 4);
    	// The spacing default uses the radius just read from attributes, not the fixed 4.
    	radiusPacked = typedArray.getDimension(7, radius * 2 + radius);
    	highlightExtra = typedArray.getDimension(8, 0.5f);
    	fadeDelay = typedArray.getInt(4, 0);
    	autoHide = typedArray.getBoolean(3, false);
    	typedArray.recycle();

        initPaints(activeColor, inactiveColor, activeType, inactiveType);
        
	}
	
	public CircleFlowIndicator(Context context) {
	    super(context);

	    radius = 4;
	    radiusPacked = radius * 2 + radius;
	    highlightExtra = 0.5f;
	    fadeDelay = 0;
		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeOffset = 0;
		viewWidth = 0;
		animationListener = this;
		autoHide = false;
		
	    // Active circle filled, inactive circles stroked, both opaque white.
	    initPaints(0xffffffff, 0xffffffff, 1, 0);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int width = measureWidth(widthMeasureSpec);
	    int height = measureHeight(heightMeasureSpec);
	    setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);

	    if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	        result = specSize;
	    } else {
	        // Calculate the width according the views count
	        final int count = (viewFlow != null) ? viewFlow.getViewsCount() : 3;
	        // Each circle takes 2 × radius and each of the count − 1 gaps takes radiusPacked − 2 ×
	        // radius; for 3 circles, radius 4 and spacing 12 that is 24 + 8 + 1 = 33 pixels plus
	        // padding.
	        result = (int) (getPaddingLeft() + getPaddingRight()
	                                + (count * 2 * radius) + (count - 1) * (radiusPacked - 2 * radius) + 1);

	        // Respect AT_MOST value if that was what is called for by
	        // measureSpec
	        if (specMode == MeasureSpec.AT_MOST) {
	            result = Math.min(result, specSize);
	        }
	    }

	    return result;
	}

	private int measureHeight(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);

	    if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	        result = specSize;
	    } else {
	        // Height of one circle plus padding
	        result = (int) (2 * radius + getPaddingTop()
	                    + getPaddingBottom() + 1);
	        // Respect AT_MOST value if that was what is called for by
	        // measureSpec
	        if (specMode == MeasureSpec.AT_MOST) {
	            result = Math.min(result, specSize);
	        }
	    }
	    return result;
	}
	
	private void initPaints(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		// Inactive circles are filled only for type 1 and stroked otherwise; the active circle is
		// stroked only for type 0 and filled otherwise.
		switch (inactiveType) {
		case 1: inactivePaint.setStyle(Paint.Style.FILL); break;
		default: inactivePaint.setStyle(Paint.Style.STROKE); break;
		}
		inactivePaint.setColor(inactiveColor);
		
		switch (activeType) {
		case 0: activePaint.setStyle(Paint.Style.STROKE); break;
		default: activePaint.setStyle(Paint.Style.FILL); break;
		}
		activePaint.setColor(activeColor);
	}
	
	private void restartFadeTask(){
	    // With no positive delay the indicator never fades. A running task is only reset to count
	    // again, under the lock the task uses for its counter; a new task starts only when none
	    // exists or the last one has finished.
	    if (fadeDelay > 0) {
	        boolean postponed = false;
	        if (flowTask != null) {
	            synchronized (flowTask) {
	                postponed = flowTask.running;
	                if (postponed) {
	                    flowTask.reset();
	                }
	            }
	        }
	        if (!postponed) {
	            flowTask = new FadeTask();
	            flowTask.execute();
	        }
	    }
	}
	
	@Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
	    // Shows the indicator again after an earlier fade set it GONE.
	    setVisibility(View.VISIBLE);
	    restartFadeTask();
	    
		this.viewWidth = viewFlow.getWidth();
		// The offset wraps every count × width pixels: with 3 views 300 pixels wide, h 450 stays
		// 450 and onDraw gives 450 × 12 / 300 = 18, halfway between the second and third circles.
		// A zero product leaves h unchanged.
		this.activeOffset = viewFlow.getViewsCount() * viewWidth != 0 ? (h % (viewFlow
					.getViewsCount() * viewWidth)) : h;
		invalidate();
	}

	
    @Override
	public void onSwitched(View view, int position) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final int count = (viewFlow != null) ? viewFlow.getViewsCount() : 3;

		
		// Draw the inactive circles
		for (int iLoop = 0; iLoop < count; iLoop++) {
			// Circle i is centered at left padding + radius + i × radiusPacked.
			canvas.drawCircle(getPaddingLeft() + radius + (iLoop * radiusPacked) + 0, getPaddingTop() + radius, radius, inactivePaint);			
		}

		// One view width of scroll moves the highlight one circle spacing; while the width is 0 it
		// stays on the first circle.
		final float cx = viewWidth != 0 ? (float)activeOffset*(float)radiusPacked/(float)viewWidth : 0;
		canvas.drawCircle(getPaddingLeft() + radius + cx + 0, getPaddingTop() + radius, radius + highlightExtra, activePaint);
	}
    
	@Override
	public void onAnimationEnd(Animation animation) {
	    // Reached through animationListener, which is this view unless replaced; a replacing
	    // listener keeps the view from being hidden.
	    setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	public void setFillColor(int color) {
		activePaint.setColor(color);
		invalidate();
	}
	
	public void setStrokeColor(int color) {
	    inactivePaint.setColor(color);
		invalidate();
	}
	
	@Override
	public void setViewFlow(ViewFlow view) {
	    restartFadeTask();
		this.viewFlow = view;
        // Width is still 0 if the flow has not been laid out, leaving the highlight on the first
        // circle until onScrolled reads the width again.
        viewWidth = viewFlow.getWidth();
		invalidate();
	}
	
	private class FadeTask extends AsyncTask<Void, Void, Void> {
        
        private int counter = 0;
        private volatile boolean running = true;
        
        @Override
        protected Void doInBackground(Void... params) {
            while (running) {
                try {
                    // Each pass sleeps at least 1 ms, so the fade comes no sooner than about
                    // fadeDelay milliseconds after the last restart.
                    Thread.sleep(1);
                    synchronized (this) {
                        counter++;
                        // Increment and reset share this object's lock, so a reset from the UI
                        // thread cannot interleave with a count step.
                        if (counter == fadeDelay) {
                            running = false;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the wait, where starting an animation on the view is
            // allowed.
            fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            fadeAnimation.setAnimationListener(animationListener);
            startAnimation(fadeAnimation);
        }
        
        public void reset() {
            counter = 0;
        }
    }

}
