/*
 * Shows the current month as a grid: a weekday header row, then one view per day, both supplied by
 * a CalendarAdapter. setAdapter builds every child at once, header first, then the day cells
 * starting at the first day of the week that holds the 1st. onMeasure gives each cell a seventh of
 * the width, and onLayout places the cells left to right. Child 0 is always the header, and cells
 * 1, 8, 15… begin the week rows; measuring and layout both rely on this.
 */
package com.briratro.lzn.support.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briratro.lzn.R;

import java.util.Calendar;

public class CalendarView extends ViewGroup {
    private Calendar calendar;
    private Calendar today;
    /**
     * When false, cell creation stops after the month's last day; when true, all six weeks (42
     * cells) are built.
     */
    private boolean showBlankRow = false;
    private CalendarAdapter adapter;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        today = CalendarUtils.today();
    }

    private void addWeekdayRow(CalendarAdapter adapter) {
        calendar = CalendarUtils.today();
        int monthStart = 1;
        calendar.set(Calendar.DAY_OF_MONTH, monthStart);

        // each row to start with
        int rowStart = CalendarUtils.getWeekday(calendar);

        // get adjustment to first day of week
        int adjustDayStart = Calendar.getInstance().getFirstDayOfWeek() - rowStart;

        // change time to adjusted day
        calendar.add(Calendar.DAY_OF_MONTH, adjustDayStart);

        // Only weekday labels matter here, so the adjustment may step forward without harm: Monday
        // first with the 1st on Sunday gives +1, and the labels still start at Monday.
        int rowCount = 7;
        int[] ids = new int[rowCount];

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout weekdayContainer = (LinearLayout) inflater.inflate(R.layout.sign_calendar_weekday_container, this, false);
        weekdayContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < rowCount; i++) {
            // The adapter receives the DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday.
            View week = adapter.getWeekdayView(CalendarUtils.getWeekday(calendar), weekdayContainer);
            weekdayContainer.addView(week);
            ids[i] = CalendarUtils.getWeekday(calendar);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        addView(weekdayContainer);
    }

    private void addDayCells(CalendarAdapter adapter) {
        calendar = CalendarUtils.today();
        int monthStart = 1;
        calendar.set(Calendar.DAY_OF_MONTH, monthStart);
        // each row to start with
        int rowStart = CalendarUtils.getWeekday(calendar);

        // get adjustment to first day of week
        int adjustDayStart = (Calendar.getInstance().getFirstDayOfWeek() - rowStart - 7) % 7;

        // Java's % keeps the sign, so the offset lies between -6 and 0: with Sunday first and the
        // 1st on Wednesday, (1 - 4 - 7) % 7 = -3 steps back to the Sunday before.
        calendar.add(Calendar.DAY_OF_MONTH, adjustDayStart);
        int rowCount = 6;

        // for loop to add
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < 7; j++) {
                boolean thisMonthDay = CalendarUtils.isSameMonth(calendar, today);
                View row = adapter.getDayView(CalendarDay.from(calendar), this,  thisMonthDay, CalendarUtils.isSameDay(calendar, today));
                addView(row);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                // The check runs after stepping to the next date, so building ends right after the
                // month's last day and the final row may be short.
                if (!showBlankRow && CalendarUtils.isMonthAfter(calendar, today)) return;
            }
        }
    }

    private void setupChildren(CalendarAdapter adapter) {
        addWeekdayRow(adapter);
        addDayCells(adapter);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params, such as the day cells, get WRAP_CONTENT params here, and
        // onMeasure reads their height.
        return super.generateDefaultLayoutParams();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int childLeft = paddingLeft;
        int childTop = getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childRight = childLeft + childWidth;
            int childBottom = childTop + childHeight;

            child.layout(childLeft, childTop, childRight, childBottom);
            // (i - 1) % 7 == 6 holds at 7, 14, 21…, so cells 1 to 7 form the first week row, and
            // the child that ends a row sets the next row's top.
            if (i == 0 || (i - 1) % 7 == 6) {
                // last child of a row, continue on the next row
                childLeft = paddingLeft;
                childTop = childBottom;
            } else {
                childLeft = childRight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // doesn't have adapter
        if (adapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int defaultWidth = 280;
        int defaultCellWidth = 40;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int sizeWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            // Integer division drops the remainder: a 300-pixel width with 10 padding on each side
            // gives cells of 280 / 7 = 40.
            sizeWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / 7;
        } else {
            sizeWidth = defaultCellWidth;
            widthSize = defaultWidth;
        }
        // measure all child views
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // first child take the entire space
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY);
                final LayoutParams p = child.getLayoutParams();
                int childHeightMeasureSpec =
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), p.height);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
        int shouldWrapHeight = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // Adds the header, each cell at i % 7 == 0 (7, 14, 21…) and the last cell. This
            // assumes cells share one height.
            if (i % 7 == 0 || i == getChildCount() - 1) {
                // Example: 34 cells add children 0, 7, 14, 21, 28 and 34, the header plus five
                // rows.
                shouldWrapHeight += child.getMeasuredHeight();
            }
        }
        shouldWrapHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(widthSize, shouldWrapHeight);
    }

    public void setAdapter(CalendarAdapter adapter) {
        if (adapter == null)
            return;
        if (this.adapter != null) {
            // Replacing an adapter removes the old children first; otherwise the new set would be
            // added after them.
            removeAllViews();
        }
        this.adapter = adapter;
        setupChildren(adapter);
    }

    /**
     * Takes effect only at the next setAdapter, because the cells are built there.
     */
    public void setShowBlankRow(boolean showBlankRow) {
        this.showBlankRow = showBlankRow;
    }

    /**
     * The views returned are added by this class: weekday views to the given container, day views
     * to the CalendarView itself.
     */
    public interface CalendarAdapter {
        View getWeekdayView(int day, LinearLayout container);
        View getDayView(CalendarDay calendarDay, CalendarView container, boolean currentMonth, boolean isToday);
    }

}
