/*
 * Stand-in for material-calendarview 2.x (com.prolificinteractive:material-calendarview), which
 * no registry here serves (only 1.4.3, with another API). Written from this app's callers.
 * A month of days, weeks starting on Sunday, under a header with the month's name between a
 * "<" (previous month) and a ">" (next month) button. A tap on a day selects it and tells the
 * OnDateSelectedListener; paging tells the OnMonthChangedListener. Each day's number carries the
 * spans of the decorators that choose it. Each day cell's content description is its date as
 * LocalDate.toString() ("2024-03-15"), so it can be found and tapped.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    public static final int SHOW_NONE = 0;
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;

    /**
     * The weekday row always starts on Sunday with one-letter labels, and render() lines the grid
     * up to match; the library by default takes the first day of the week from the default locale,
     * and it can be set to another day.
     */
    private static final String[] WEEKDAYS = {"S", "M", "T", "W", "T", "F", "S"};

    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selected;
    private int showOtherDates = SHOW_NONE;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private int selectionColor = Color.LTGRAY;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangedListener monthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        TextView previous = cell(context, "<");
        previous.setContentDescription("Previous month");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        title = cell(context, "");
        TextView next = cell(context, ">");
        next.setContentDescription("Next month");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);

        addView(row(context, null, -1));
        for (int week = 0; week < 6; week++) {
            addView(row(context, cells, week * 7));
        }
        render();
    }

    /**
     * Any value other than SHOW_NONE shows every day of the neighbouring months in the grid; in
     * the library the value is a set of flags (other months, out of range, decorated disabled),
     * and each flag governs its own kind of day.
     */
    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        render();
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode == SELECTION_MODE_NONE) {
            clearSelection();
        }
    }

    public void setSelectionColor(int color) {
        this.selectionColor = color;
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthChangedListener = listener;
    }

    /** The selected day, or null when none is. */
    public CalendarDay getSelectedDate() {
        return selected;
    }

    public void clearSelection() {
        selected = null;
        render();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    public void goToPrevious() {
        showMonth(month.minusMonths(1));
    }

    public void goToNext() {
        showMonth(month.plusMonths(1));
    }

    /**
     * The month changes at once and the listener is called here, with no bounds check; the library
     * scrolls its pager with an animation and only moves when the target month lies between its
     * minimum and maximum dates.
     */
    private void showMonth(LocalDate firstDay) {
        month = firstDay;
        render();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, CalendarDay.from(month));
        }
    }

    private void onDayTapped(LocalDate date) {
        if (selectionMode == SELECTION_MODE_NONE) {
            return;
        }
        selected = CalendarDay.from(date);
        render();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(this, selected, true);
        }
    }

    /** Fills the title and the 42 day cells for the month shown. */
    private void render() {
        title.setText(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        // Sunday first: LocalDate counts Monday as 1 and Sunday as 7.
        LocalDate first = month.minusDays(month.getDayOfWeek().getValue() % 7);
        for (int i = 0; i < cells.length; i++) {
            final LocalDate date = first.plusDays(i);
            TextView cell = cells[i];
            boolean inMonth = date.getMonthValue() == month.getMonthValue();
            if (!inMonth && showOtherDates == SHOW_NONE) {
                cell.setText("");
                cell.setContentDescription(null);
                cell.setBackground(null);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(date);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString("" + date.getDayOfMonth());
            for (Object span : facade.getSpans()) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setText(text);
            cell.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
            cell.setContentDescription(date.toString());
            if (day.equals(selected)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                cell.setBackground(circle);
                boolean dark = Color.red(selectionColor) + Color.green(selectionColor) + Color.blue(selectionColor) < 384;
                cell.setTextColor(dark ? Color.WHITE : Color.BLACK);
            } else {
                cell.setBackground(null);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(date);
                }
            });
        }
    }

    /** A row of seven cells: the weekday letters when into is null, else day cells kept in into. */
    private LinearLayout row(Context context, TextView[] into, int offset) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView cell = cell(context, into == null ? WEEKDAYS[i] : "");
            if (into != null) {
                into[offset + i] = cell;
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }
}
