/*
 * Builds a sign log dialog from one SignPageModel: a title with the consecutive-day count
 * highlighted, a push-reminder checkbox restored from preferences, and a calendar that ticks
 * signed days and marks one gift day. setupCalendar parses the comma-separated log once into
 * signedDays, and the calendar adapter reads it together with the model for every day cell. The
 * caller attaches the checkbox listener after construction and then calls show; the close icon or
 * the back key dismisses it.
 */
package com.briratro.lzn.core.sign.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.main.model.SignPageModel;
import com.briratro.lzn.support.calendar.CalendarDay;
import com.briratro.lzn.support.calendar.CalendarView;
import com.briratro.lzn.util.PrefsHelper;

import java.util.Calendar;

/**
 * 展示签到记录
 */
public class SignLogDialog implements View.OnClickListener {

    private AlertDialog dialog;

    private TextView titleView;
    private ImageView closeButton;
    private CheckBox pushCheckBox;
    private CalendarView calendarView;

    /**
     * Days of the month from getSignlog; null when the log is empty, which the day view checks
     * for.
     */
    private int[] signedDays;

    public SignLogDialog(final Context context, SignPageModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_sign_log, null);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        calendarView = (CalendarView) root.findViewById(R.id.calendarview);
        closeButton = (ImageView) root.findViewById(R.id.iv_close);
        pushCheckBox = (CheckBox) root.findViewById(R.id.checkbox);

        closeButton.setOnClickListener(this);

        setupCalendar(context, model);

        builder.setView(root);
        builder.setCancelable(true);
        dialog = builder.create();
        // A transparent window background lets only the inflated layout draw.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    private void setupCalendar(final Context context, final SignPageModel model) {
        // The title is the fixed prefix, then the count coloured with app_color across its full
        // length, then the day suffix; e.g. 5 gives the prefix, a coloured "5", then the suffix.
        titleView.setText("已连续签到");
        SpannableString ss = new SpannableString(String.valueOf(model.getSigndays()));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.app_color));
        ss.setSpan(foregroundColorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.append(ss);
        titleView.append("天");

        boolean pushEnabled = PrefsHelper.getBooleanIn(
                context, "push_sign", "userConfig", false);
        // Set before any listener is attached, so restoring the saved state does not fire a push
        // request.
        pushCheckBox.setChecked(pushEnabled);

        String signLog = model.getSignlog();
        if (!TextUtils.isEmpty(signLog)) {
            // Each comma-separated entry must parse as an integer; e.g. "1,2,15" gives {1, 2, 15}.
            String[] days = signLog.split(",");
            signedDays = new int[days.length];
            for (int i = 0; i < days.length; i++) {
                signedDays[i] = Integer.parseInt(days[i]);
            }
        }

        calendarView.setAdapter(new CalendarView.CalendarAdapter() {
            @Override
            public View getWeekdayView(int weekday, LinearLayout weekLayout) {
                View root = LayoutInflater.from(context).inflate(R.layout.sign_weekday, weekLayout, false);
                TextView textView = (TextView) root.findViewById(R.id.text);
                String weekdayStr = null;
                // Maps Calendar weekday constants to one-character labels; any other value leaves
                // the text null.
                switch (weekday) {
                    case Calendar.MONDAY:
                        weekdayStr = "一";
                        break;
                    case Calendar.TUESDAY:
                        weekdayStr = "二";
                        break;
                    case Calendar.WEDNESDAY:
                        weekdayStr = "三";
                        break;
                    case Calendar.THURSDAY:
                        weekdayStr = "四";
                        break;
                    case Calendar.FRIDAY:
                        weekdayStr = "五";
                        break;
                    case Calendar.SATURDAY:
                        weekdayStr = "六";
                        break;
                    case Calendar.SUNDAY:
                        weekdayStr = "日";
                        break;
                }
                textView.setText(weekdayStr);
                return root;
            }

            @Override
            public View getDayView(CalendarDay calendarDay, CalendarView calendarView, boolean isCurrentMonth, boolean isToday) {
                View root = LayoutInflater.from(context).inflate(R.layout.sign_day, calendarView, false);
                TextView textView = (TextView) root.findViewById(R.id.text);
                ViewGroup layoutDay = (ViewGroup) root.findViewById(R.id.layout_day);
                ImageView tickView = (ImageView) root.findViewById(R.id.iv_tick);
                ImageView giftView = (ImageView) root.findViewById(R.id.iv_gift);

                textView.setText("" + calendarDay.getDay());

                // 检查是否有礼包
                int gift = -1;

                // getLibao is parsed for every day cell; an empty value keeps gift at -1, which
                // matches no day.
                if (!TextUtils.isEmpty(model.getLibao())) {
                    gift = Integer.parseInt(model.getLibao());
                }
                // The gift day hides the day layout and shows the gift icon instead, so it gets no
                // tick even when it is in the log.
                if (gift != -1 && calendarDay.getDay() == gift) {
                    // 有礼包
                    layoutDay.setVisibility(View.GONE);
                    giftView.setVisibility(View.VISIBLE);
                } else {
                    if (signedDays != null) {
                        for (int day : signedDays) {
                            // Matching uses only the day of the month, so log entries are read as
                            // days of the month being shown.
                            if (calendarDay.getDay() == day) {
                                tickView.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
                // Cells outside the current month are INVISIBLE and keep their grid space, so any
                // tick or gift they matched is not seen.
                if (!isCurrentMonth) {
                    root.setVisibility(View.INVISIBLE);
                }
                return root;
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Replaces the checkbox listener; calling it after construction keeps the initial setChecked
     * from reaching it.
     */
    public void setOnPushCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        pushCheckBox.setOnCheckedChangeListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
