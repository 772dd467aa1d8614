/*
 * A ScrollView that replaces the framework's drag, fling and scroll range with a header-collapsing
 * scheme and serves as nested-scrolling parent for a descendant scroll area. Each layout sizes the
 * view tagged "scroll" to this view's height minus the view tagged "anchor", and stores the
 * anchor's top as scrollLimit, the largest offset scrollTo accepts. Touch handling follows one
 * active pointer, starts a drag past touch slop and flings through the overridden fling, which
 * runs a private ScrollerCompat that computeScroll advances each frame. Nested callbacks let this
 * view take scroll and fling until the header is collapsed, then leave them to the child.
 */
package com.briratro.lzn.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.briratro.lzn.util.LogUtils;

public class NestedScrollView extends ScrollView implements NestedScrollingParent {
    /**
     * Log tag from the runtime simple class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    private View scrollView;
    private View anchorView;
    /**
     * Largest vertical offset, the top of the anchor or else the scroll view; -1 until a layout
     * finds one, and onStartNestedScroll refuses nested scrolls while it is -1.
     */
    private int scrollLimit = -1;

    /**
     * Separate from ScrollView's own scroller; fling, smoothScrollToTop and computeScroll all work
     * through this one.
     */
    private ScrollerCompat scroller;
    /**
     * Slop and fling bounds from ViewConfiguration, in density-scaled pixels and pixels per
     * second.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Obtained lazily on each touch event and recycled by endDrag, so it lives only during a
     * gesture that onTouchEvent handles.
     */
    private VelocityTracker velocityTracker;
    /**
     * True between onNestedScrollAccepted and onStopNestedScroll.
     */
    boolean nestedScrolling = false;

    /**
     * Set once a direct drag passes touch slop; while set, moves are intercepted and scrolled
     * here.
     */
    private boolean beingDragged = false;
    /**
     * Id, not index, of the followed finger, -1 when none; each event maps it to an index with
     * findPointerIndex because indexes shift as fingers come and go.
     */
    private int activePointerId = -1;
    /**
     * Y of the active pointer at the last applied move; drag steps scroll by the difference from
     * it.
     */
    private int lastMotionY = 0;
    private boolean interceptEnabled = true;

    /**
     * Cleared by the first scrollTo with a positive y.
     */
    private boolean initialScrollPending = true;

    /**
     * Records the accepted nested-scroll axes for getNestedScrollAxes.
     */
    private NestedScrollingParentHelper nestedScrollHelper;

    public NestedScrollView(Context context) {
        this(context, null);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedScrollHelper = new NestedScrollingParentHelper(this);
        // Slop and fling limits are read once per instance.
        initScroller();
    }

    /**
     * Reports all of dy as consumed on y and none on x, so the nested child does not scroll its
     * own content for this step.
     */
    private void scrollByAndConsume(int dy, int[] consumed) {
        scrollBy(0, dy);
        consumed[0] = 0;
        consumed[1] = dy;
    }

    /**
     * Returns beingDragged, so the gesture is taken from the children once a vertical move passes
     * touch slop while no vertical nested scroll is accepted.
     */
    private boolean handleInterceptTouch(MotionEvent event) {
        /*
         * Shortcut the most recurring case: the user is in the dragging state and he is moving his finger. We want to
         * intercept this motion.
         */
        final int action = event.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && beingDragged) {
            return true;
        }
        // A disabled view does not intercept.
        if (!isEnabled()) {
            return false;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
            /*
             * activePointerId should store the last pointer that is put down. if @activePointerId is -1, it means no pointer is
             * active.
             */
                final int activePointerId = this.activePointerId;
                // No DOWN has set a reference pointer since the last UP or CANCEL.
                if (activePointerId == -1) {
                    break;
                }

                final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                // The tracked pointer is not part of this event.
                if (pointerIndex == -1) {
                    break;
                }
                final int y = (int) MotionEventCompat.getY(event, pointerIndex);
                final int yDiff = Math.abs(y - lastMotionY);
                // A child in a vertical nested scroll keeps its events; otherwise a move of more
                // than touchSlop, e.g. 20 against 16, starts a drag.
                if (yDiff > touchSlop && (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
                    beingDragged = true;
                    // Resetting the reference to y keeps the first drag step from jumping by the
                    // slop distance.
                    lastMotionY = y;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        // Ancestors may not intercept the rest of this gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // The first finger's position and id become the reference for later slop checks.
                lastMotionY = (int) event.getY();
                this.activePointerId = MotionEventCompat.getPointerId(event, 0);

            /*
             * If being flinged and the user touches the screen, stop the fling. scroller.isFinished should
             * be false when being flinged.
             */
                final boolean finishedScrolling = scroller.isFinished();
                // A touch during a fling stops it in place.
                if (!finishedScrolling) {
                    scroller.abortAnimation();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                this.activePointerId = -1;
                // endDrag recycles the velocity tracker too.
                endDrag();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_UP:
            /* Release the drag */
                beingDragged = false;
                this.activePointerId = -1;
                endDrag();
                break;
        }

        // True makes the framework cancel the child's touch and route the rest of the gesture to
        // onTouchEvent.
        return beingDragged;
    }

    /**
     * Replaces ScrollView's drag handling with this view's own, always returning true so the whole
     * gesture keeps arriving here.
     */
    private boolean handleTouch(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        // Every event goes to the tracker first, so fling speed spans the entire drag.
        addVelocityMovement(event);

        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = (int) event.getY();
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                /*
                 * If being flinged and user touches, stop the fling. isFinished will be false if being flinged.
                 */
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newly placed finger becomes the one followed.
                final int index = MotionEventCompat.getActionIndex(event);
                lastMotionY = (int) MotionEventCompat.getY(event, index);
                activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }

            case MotionEvent.ACTION_MOVE:

                final int activePointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                // -1 when the active pointer is absent, including after a reset to -1.
                if (activePointerIndex == -1) {
                    break;
                }

                final int y = (int) MotionEventCompat.getY(event, activePointerIndex);
                // Finger moving up gives positive deltaY, raising the offset and collapsing the
                // header.
                int deltaY = lastMotionY - y;
                if (!beingDragged && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    beingDragged = true;
                    // Slop is removed so the first step does not jump: a raw deltaY of -30 with
                    // touchSlop 16 becomes -14.
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                // Before slop is passed the reference stays at the DOWN point, so small moves add
                // up.
                if (beingDragged) {
                    // Scroll to follow the motion event
                    scrollBy(0, deltaY);
                    lastMotionY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Pixels per second, capped at maxFlingVelocity either way.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        // Sign flipped because an upward finger has negative velocity yet must
                        // raise the offset: -1800 becomes fling(1800).
                        fling(-initialVelocity);
                    }
                    activePointerId = -1;
                    // endDrag recycles the tracker, so the next gesture obtains a new one.
                    endDrag();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                // After a possible pointer switch the reference y comes from the pointer now
                // active.
                final int activeIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                lastMotionY = (int) MotionEventCompat.getY(event, activeIndex);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel mid-drag ends the drag; otherwise the reference is reset from the
                // pointer at the action index.
                if (beingDragged && getChildCount() > 0) {
                    activePointerId = -1;
                    endDrag();
                    break;
                }
                final int index = MotionEventCompat.getActionIndex(event);
                lastMotionY = (int) MotionEventCompat.getY(event, index);
                activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
        }
        return true;
    }

    private void initScroller() {
        scroller = ScrollerCompat.create(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void onPointerUp(MotionEvent event) {
        // The lifted pointer's index sits in the action bits; mask then shift extracts it.
        final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = MotionEventCompat.getPointerId(event, index);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = index == 0 ? 1 : 0;
            // Index 0 hands over to 1 and any other index to 0 when the active finger lifts.
            lastMotionY = (int) MotionEventCompat.getY(event, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            // Old samples belong to the lifted finger and would skew the fling speed.
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Sizes the scroll view to fill what remains below the anchor: 1600 tall with a 200 anchor
     * gives 1400. Params are set only on a change, since setLayoutParams requests another layout
     * and this runs inside onLayout.
     */
    private void adjustScrollViewHeight() {
        if (scrollView != null) {
            final ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            // No anchor means the scroll view takes the full height.
            final int anchorH = (anchorView != null ? anchorView.getMeasuredHeight() : 0);
            final int scrollHeight = getMeasuredHeight() - anchorH;
            if (lp.height != scrollHeight) {
                lp.height = scrollHeight;
                scrollView.setLayoutParams(lp);
                LogUtils.log(tag, "setNestedScrollViewHeight: , " + getHeight() + ", anchorH: " + anchorH + ", scrollHeight:" + lp.height);
            }
        }
    }

    private void addVelocityMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void updateAnchorTop() {
        // The anchor is preferred; the scroll view stands in when there is no anchor.
        View v = (anchorView != null ? anchorView : scrollView);
        if (v == null) {
        } else {
            // getTop is relative to this view, so scrolling by it brings that view's top edge to
            // the top here.
            scrollLimit = v.getTop();
        }
    }

    private void endDrag() {
        beingDragged = false;
        recycleVelocityTracker();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * True whenever the header is at least partly scrolled away.
     */
    public boolean isScrolledFromTop() {
        return getScrollY() > 0;
    }

    /**
     * Animates the offset back to 0 over 200 ms on the private scroller: from scrollY 350 it
     * starts at 350 with dy -350, and computeScroll applies each step.
     */
    public void smoothScrollToTop() {
        scroller.abortAnimation();
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Any positive offset means content remains above.
        if (direction < 0) {
            // Upward scrolling depends only on this view's own offset.
            return getScrollY() > 0;
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves by the gap to its position through scrollBy,
        // so scrollTo's clamp applies.
        if (scroller.computeScrollOffset()) {
            final int oldY = getScrollY();
            final int y = scroller.getCurrY();
            if (oldY != y) {
                scrollBy(0, y - oldY);
            }
            // Keeps frames coming until the animation ends.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Overrides ScrollView's fling so callers get a fling on the private scroller bounded to
     * 0..scrollLimit on y; aborting first replaces any running fling, and the posted invalidate
     * starts computeScroll.
     */
    @Override
    public void fling(int velocityY) {
        scroller.abortAnimation();
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, scrollLimit, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public int getNestedScrollAxes() {
        // handleInterceptTouch checks these axes to avoid starting its own drag during an accepted
        // nested scroll.
        return nestedScrollHelper.getNestedScrollAxes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewWithTag searches this view and its descendants and returns null when no view has
        // the tag, so either field may be null.
        scrollView = findViewWithTag("scroll");
        anchorView = findViewWithTag("anchor");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Exceptions from pointer lookups are logged and answered with false, leaving the
            // event to the children.
            return handleInterceptTouch(event);
        } catch (Exception e) {
            Log.e(tag, "onInterceptTouchEvent: " + e);
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LogUtils.log(tag, "onLayout: " + getHeight());
        // Runs after super.onLayout, so the anchor's top reflects the new positions.
        adjustScrollViewHeight();
        updateAnchorTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only logs the incoming height; ScrollView does the measuring.
        LogUtils.log(tag, "onMeasure: " + heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // A fling the child consumed stays with it; otherwise this view flings and reports it
        // handled.
        if (consumed) {
            return false;
        }
        fling((int) velocityY);
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // With the header fully collapsed the child flings itself; before that this view takes the
        // fling and returning true stops the child's.
        if (getScrollY() >= scrollLimit) {
            return false;
        }
        fling((int) velocityY);
        return true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Until the header is fully collapsed this view takes each dy, up or down, before the
        // child.
        if (getScrollY() < scrollLimit) {
            scrollByAndConsume(dy, consumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Scroll the child could not use moves this view: pulling down at the child's top gives
        // negative dyUnconsumed and reveals the header.
        scrollBy(0, dyUnconsumed);
   }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrolling = true;
        nestedScrollHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Vertical nested scrolls are accepted only after a layout has set scrollLimit.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && scrollLimit != -1;
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedScrolling = false;
        nestedScrollHelper.onStopNestedScroll(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return handleTouch(event);
        } catch (Exception e) {
            Log.e(tag, "onTouchEventClient: " + e);
            return false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // The first positive scroll request is replaced by a scroll to the top.
        if (initialScrollPending && y > 0) {
            // Only a positive y clears the flag; requests for 0 or less leave it pending.
            initialScrollPending = false;
            y = 0;
        }

        // Clamp into 0..scrollLimit: with scrollLimit 500, 620 becomes 500 and -10 becomes 0.
        if (y < 0) y = 0;
        if (y > scrollLimit) y = scrollLimit;
        // An unchanged offset skips the call to super.scrollTo.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

}
