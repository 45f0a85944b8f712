/*
 * Keeps the chosen date inside the platform picker and copies it into year, month and day. sync
 * refreshes that copy after each range or selection change and on 确定. While the quiet flag is up
 * during those changes, the wheel listener is not told.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for AndroidPicker's DatePicker (the library is not on Maven Central).
 * Here it is a dialog at the bottom of the screen: a bar (取消, title, 确定) over the platform's
 * DatePicker in spinner form, which does the wheel work. It keeps to the set range, opens at the
 * set date, tells its wheel listener which of year, month or day moved, and on 确定 hands the date
 * on as strings (year of four digits, month and day of two).
 */
public class DatePicker {

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final Dialog dialog;
    private final android.widget.DatePicker wheels;
    private final TextView titleView;
    private boolean resetWhileWheel = true;
    private boolean quiet;
    private OnDatePickListener onDatePickListener;
    private OnWheelListener onWheelListener;
    private int startYear = 1900;
    private int startMonth = 1;
    private int startDay = 1;
    private int year;
    private int month;
    private int day;

    public DatePicker(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wheels = new android.widget.DatePicker(activity, null, 0, android.R.style.Widget_DatePicker);
        } else {
            wheels = new android.widget.DatePicker(activity);
        }
        wheels.setCalendarViewShown(false);
        wheels.setSpinnersShown(true);
        Calendar today = Calendar.getInstance();
        wheels.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                new android.widget.DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
                        if (!quiet) {
                            onWheeled(y, m + 1, d);
                        }
                    }
                });
        sync();

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView cancel = barText(activity, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        titleView = barText(activity, "");
        titleView.setGravity(Gravity.CENTER);
        TextView submit = barText(activity, "确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheels.clearFocus();
                sync();
                dialog.dismiss();
                if (onDatePickListener instanceof OnYearMonthDayPickListener) {
                    ((OnYearMonthDayPickListener) onDatePickListener)
                            .onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
                }
            }
        });
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        bar.addView(cancel, new LinearLayout.LayoutParams(-2, -1));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -1, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(-2, -1));
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        body.addView(bar, new LinearLayout.LayoutParams(-1, toPx(activity, 48)));
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(-2, -2);
        wheelParams.gravity = Gravity.CENTER_HORIZONTAL;
        body.addView(wheels, wheelParams);
        dialog.setContentView(body);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /** With weight the wheels share the dialog's whole width; without, they keep their own. */
    public void setUseWeight(boolean useWeight) {
        wheels.getLayoutParams().width = useWeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        wheels.requestLayout();
    }

    /** Space in pixels between the bar and the wheels. */
    public void setTopPadding(int topPadding) {
        ((LinearLayout.LayoutParams) wheels.getLayoutParams()).topMargin = topPadding;
        wheels.requestLayout();
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear, startMonth - 1, startDay);
        quiet = true;
        wheels.setMinDate(c.getTimeInMillis());
        quiet = false;
        sync();
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(endYear, endMonth - 1, endDay, 23, 59, 59);
        quiet = true;
        wheels.setMaxDate(c.getTimeInMillis());
        quiet = false;
        sync();
    }

    public void setSelectedItem(int year, int month, int day) {
        quiet = true;
        wheels.updateDate(year, month - 1, day);
        quiet = false;
        sync();
    }

    /** Whether turning year (or month) puts the wheels below it back to their first item. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.onWheelListener = listener;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public String getSelectedYear() {
        return String.format(Locale.US, "%04d", year);
    }

    public String getSelectedMonth() {
        return String.format(Locale.US, "%02d", month);
    }

    public String getSelectedDay() {
        return String.format(Locale.US, "%02d", day);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void onWheeled(int y, int m, int d) {
        boolean yearMoved = y != year;
        boolean monthMoved = m != month;
        year = y;
        month = m;
        day = d;
        if (resetWhileWheel && (yearMoved || monthMoved)) {
            if (yearMoved) {
                month = firstMonth();
            }
            setSelectedItem(year, month, firstDay());
        }
        if (onWheelListener == null) {
            return;
        }
        if (yearMoved) {
            onWheelListener.onYearWheeled(year - startYear, getSelectedYear());
        } else if (monthMoved) {
            onWheelListener.onMonthWheeled(month - firstMonth(), getSelectedMonth());
        } else {
            onWheelListener.onDayWheeled(day - firstDay(), getSelectedDay());
        }
    }

    private int firstMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int firstDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    private void sync() {
        year = wheels.getYear();
        month = wheels.getMonth() + 1;
        day = wheels.getDayOfMonth();
    }

    private static TextView barText(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(toPx(activity, 15), 0, toPx(activity, 15), 0);
        return view;
    }

    private static int toPx(Activity activity, int dp) {
        return cn.qqtheme.framework.util.ConvertUtils.toPx(activity, dp);
    }
}
