// Stand-in for com.savvi.rangedatepicker.CalendarPickerView (savvisingh DateRangePicker), which can't
// be had here. A scrolling list of month grids from the minimum date (inclusive) to the maximum
// date (exclusive); selects one day (SINGLE) or a range of days (RANGE), refuses the days given as
// highlighted (unavailable) and reports selections to its listener. Only the members the app calls.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds every month's views at once inside a ScrollView and rebuilds them all on each change,
 * while the library's view is a ListView that creates month views as they scroll in.
 */
public class CalendarPickerView extends ScrollView {

    public enum SelectionMode {
        SINGLE,
        RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            clearSelection(false);
            render();
            return this;
        }

        /** The given days are shown as unavailable and can't be selected. */
        public FluentInitializer withHighlightedDates(Collection<Date> dates) {
            for (Date date : dates) {
                unavailable.add(dayKey(date));
            }
            render();
            return this;
        }

        public FluentInitializer withSubTitles(ArrayList<SubTitle> subTitles) {
            for (SubTitle subTitle : subTitles) {
                subTitlesByDay.put(dayKey(subTitle.getDate()), subTitle.getTitle());
            }
            render();
            return this;
        }
    }

    private final LinearLayout months;
    private final Map<Long, View> monthViews = new HashMap<>();
    private final Set<Long> unavailable = new HashSet<>();
    private final Map<Long, String> subTitlesByDay = new HashMap<>();
    private Calendar minCal;
    private Calendar maxCal;
    private DateFormat monthNameFormat;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Date rangeStart;
    private Date rangeEnd;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthNameFormat) {
        // A null minDate or maxDate ends in a NullPointerException here, while the library checks
        // for null first and throws IllegalArgumentException.
        if (!minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + ", " + maxDate);
        }
        minCal = midnight(minDate);
        maxCal = midnight(maxDate);
        this.monthNameFormat = monthNameFormat != null ? monthNameFormat : new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        unavailable.clear();
        subTitlesByDay.clear();
        selectionMode = SelectionMode.SINGLE;
        clearSelection(false);
        render();
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** The selected days in order; for a range every day from start to end that can be booked. */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        if (rangeStart == null) {
            return dates;
        }
        if (rangeEnd == null) {
            dates.add(rangeStart);
            return dates;
        }
        Calendar day = midnight(rangeStart);
        while (!day.getTime().after(rangeEnd)) {
            if (!unavailable.contains(day.getTimeInMillis())) {
                dates.add(day.getTime());
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    public void scrollToDate(final Date date) {
        final View month = monthViews.get(monthKey(date));
        if (month != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, month.getTop());
                }
            });
        }
    }

    /** Keeps the size the view has now, so the dialog doesn't resize while it scrolls. */
    public void fixDialogDimens() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && getMeasuredHeight() > 0) {
            params.height = getMeasuredHeight();
            params.width = getMeasuredWidth();
            setLayoutParams(params);
        }
        if (rangeStart != null) {
            scrollToDate(rangeStart);
        }
    }

    private void onDayClicked(Date day) {
        // A day outside the range is dropped silently here, while the library reports it to an
        // invalid-date listener that by default shows a toast naming the allowed dates.
        if (!isSelectable(day)) {
            return;
        }
        if (selectionMode == SelectionMode.SINGLE) {
            clearSelection(true);
            rangeStart = day;
            render();
            if (listener != null) listener.onDateSelected(day);
            return;
        }
        // RANGE: the first day starts a range, a later second day ends it; a third day, or an
        // earlier or the same second day, drops the old selection.
        if (rangeStart != null && rangeEnd == null && day.after(rangeStart)) {
            rangeEnd = day;
            render();
            if (listener != null) listener.onDateSelected(day);
            return;
        }
        boolean sameStart = rangeStart != null && rangeEnd == null && day.equals(rangeStart);
        clearSelection(true);
        if (!sameStart) {
            rangeStart = day;
            if (listener != null) listener.onDateSelected(day);
        }
        render();
    }

    private void clearSelection(boolean notify) {
        Date oldStart = rangeStart;
        Date oldEnd = rangeEnd;
        rangeStart = null;
        rangeEnd = null;
        if (notify && listener != null) {
            if (oldStart != null) listener.onDateUnselected(oldStart);
            if (oldEnd != null) listener.onDateUnselected(oldEnd);
        }
    }

    private boolean isSelectable(Date day) {
        return minCal != null && !day.before(minCal.getTime()) && day.before(maxCal.getTime())
                && !unavailable.contains(day.getTime());
    }

    private boolean isSelected(Date day) {
        if (rangeStart == null) return false;
        if (rangeEnd == null) return day.equals(rangeStart);
        return !day.before(rangeStart) && !day.after(rangeEnd) && !unavailable.contains(day.getTime());
    }

    private void render() {
        months.removeAllViews();
        monthViews.clear();
        if (minCal == null) return;
        Context context = getContext();
        Calendar month = midnight(minCal.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.before(maxCal)) {
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 12);
            title.setText(monthNameFormat.format(month.getTime()));
            // No row of weekday names follows the title, unlike the library's month views.
            monthView.addView(title);

            Calendar day = (Calendar) month.clone();
            int firstDayOfWeek = day.getFirstDayOfWeek();
            int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -offset);
            int thisMonth = month.get(Calendar.MONTH);
            do {
                LinearLayout week = new LinearLayout(context);
                for (int i = 0; i < 7; i++) {
                    week.addView(dayCell(context, day.getTime(), day.get(Calendar.MONTH) == thisMonth),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                monthView.addView(week);
            } while (day.get(Calendar.MONTH) == thisMonth);

            months.addView(monthView);
            monthViews.put(month.getTimeInMillis(), monthView);
            month.add(Calendar.MONTH, 1);
        }
    }

    private View dayCell(Context context, final Date day, boolean inMonth) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        if (!inMonth) {
            return cell;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        String text = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String subTitle = subTitlesByDay.get(day.getTime());
        cell.setText(subTitle != null ? text + "\n" + subTitle : text);
        boolean selectable = isSelectable(day);
        cell.setEnabled(selectable);
        cell.setTextColor(selectable ? Color.BLACK : Color.LTGRAY);
        if (isSelected(day)) {
            cell.setBackgroundColor(Color.rgb(0x4C, 0xAF, 0x50));
            cell.setTextColor(Color.WHITE);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(day);
            }
        });
        return cell;
    }

    private static long dayKey(Date date) {
        return midnight(date).getTimeInMillis();
    }

    private static long monthKey(Date date) {
        Calendar cal = midnight(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    private static Calendar midnight(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
