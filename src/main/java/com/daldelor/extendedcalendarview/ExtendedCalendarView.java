/*
 * Builds a month calendar entirely in code: a header row, a row of weekday names and a
 * seven-column grid whose cells come from the inner adapter. The month field holds the first day
 * of the shown month, and it is the only navigation state. The arrow buttons shift it and call
 * refreshCalendar. That call retitles the header, has the adapter rebuild its Day list and query
 * CalendarProvider for events in the visible range, then redraws the grid. Cell taps and the
 * grid's context menu are passed to the registered listeners, with the grid position as the index
 * into dayList.
 */
package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar: a title with buttons to the previous and next month, the weekday names and a
 * grid of whole weeks (Sunday first) covering the month, with days of the neighbouring months
 * greyed. Each day shows a dot per event (up to three) that CalendarProvider holds for it.
 * A tap on a day goes to the OnDayClickListener; a long press opens a context menu that the
 * OnDayContextMenuListener fills, its menu info an AdapterContextMenuInfo whose position indexes
 * mAdapter.dayList.
 */
public class ExtendedCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    public interface OnDayContextMenuListener {
        void onDayContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
    }

    /** Dot colours by Event colour code: default, then red, blue, yellow, purple, green. */
    private static final int[] EVENT_COLORS = {0xFF607D8B, 0xFFF44336, 0xFF2196F3, 0xFFFFC107, 0xFF9C27B0, 0xFF4CAF50};

    /**
     * Public so that context menu handlers can map an AdapterContextMenuInfo position back to a
     * Day through dayList.
     */
    public CalendarAdapter mAdapter;
    private final GridView grid;
    private final TextView monthTitle;
    /** The first day of the month shown. */
    private final Calendar month = Calendar.getInstance();
    private OnDayClickListener dayClickListener;

    public ExtendedCalendarView(Context context) {
        this(context, null);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        monthTitle = label("", 18);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // The step is the number of months the button moves: -1 goes back and 1 goes forward.
        header.addView(monthButton("<", -1));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        header.addView(monthButton(">", 1));
        addView(header);

        LinearLayout weekdays = new LinearLayout(context);
        // getShortWeekdays is indexed by the Calendar weekday constants, so slot 0 is not a day
        // name and the loop runs from SUNDAY (1) to SATURDAY (7).
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            weekdays.addView(label(names[i], 12), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekdays);

        grid = new GridView(context);
        // Seven columns match load, which always produces whole Sunday-to-Saturday weeks.
        grid.setNumColumns(7);
        mAdapter = new CalendarAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dayClickListener != null) {
                    // Grid positions and dayList indexes are the same, so the tapped cell's Day is
                    // looked up directly.
                    dayClickListener.onDayClicked(parent, view, position, id, mAdapter.dayList.get(position));
                }
            }
        });
        // A height of zero with weight 1 makes the grid take all the height left under the two
        // header rows.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // load counts leading cells from the weekday of month, which is only right while month
        // sits on the 1st. Keeping it there also stops month arithmetic from clamping the day, as
        // 31 January plus one month would.
        month.set(Calendar.DAY_OF_MONTH, 1);
        refreshCalendar();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    /**
     * Long presses on a day open a context menu built by the listener.
     */
    public void setOnDayContextMenuListener(final OnDayContextMenuListener listener) {
        // Registering on the grid makes the menu info an AdapterContextMenuInfo for the pressed
        // cell. A later call replaces the earlier listener.
        grid.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                listener.onDayContextMenu(menu, view, menuInfo);
            }
        });
    }

    /**
     * Rebuilds the shown month's days and reads their events again from the provider.
     */
    public void refreshCalendar() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        // load must run before notifyDataSetChanged so the grid redraws from the new dayList.
        mAdapter.load();
        mAdapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates, e.g. 56 at density 2.0 gives 112 px and 6 at
        // density 1.5 gives 9 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView label(String text, int sp) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(sp);
        label.setTextColor(0xFF212121);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, dp(6), 0, dp(6));
        return label;
    }

    private TextView monthButton(String text, final int step) {
        TextView button = label(text, 20);
        button.setPadding(dp(20), dp(6), dp(20), dp(6));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because month stays on the 1st, each step lands on the 1st of the next or
                // previous month.
                month.add(Calendar.MONTH, step);
                refreshCalendar();
            }
        });
        return button;
    }

    public class CalendarAdapter extends BaseAdapter {

        public ArrayList<Day> dayList = new ArrayList<>();

        /**
         * Rebuilds dayList as whole weeks, then attaches events. For a 31-day month starting on
         * Wednesday, leading = 4 - 1 = 3 and cells = (3 + 31 + 6) / 7 * 7 = 35. A 28-day month
         * starting on Sunday gives 0 leading days and 28 cells.
         */
        void load() {
            // Fresh Day objects are created below, so events from an earlier load never pile up.
            dayList.clear();
            Calendar day = (Calendar) month.clone();
            int leading = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int cells = (leading + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
            // Steps back to the Sunday that opens the first row; weeks always start on Sunday
            // whatever the locale's first weekday.
            day.add(Calendar.DAY_OF_MONTH, -leading);
            for (int i = 0; i < cells; i++) {
                // The Day constructor takes day, year, month in that order.
                dayList.add(new Day(getContext(), day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.YEAR), day.get(Calendar.MONTH)));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }

            String first = String.valueOf(dayList.get(0).getStartDay());
            String last = String.valueOf(dayList.get(cells - 1).getStartDay());
            // Matches multi-day events that overlap the visible range, plus single-day events
            // (null end_day) whose start falls in it. Ordering by start_day then _id makes each
            // day's first event the one that starts earliest, which decides the dot colour.
            Cursor cursor = getContext().getContentResolver().query(CalendarProvider.CONTENT_URI, null,
                    "start_day <= ? AND (end_day >= ? OR (end_day IS NULL AND start_day >= ?))",
                    new String[]{last, first, first}, "start_day, _id");
            // With no cursor, the days are kept and simply show no events.
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                Event event = readEvent(cursor);
                int from = cursor.getInt(cursor.getColumnIndexOrThrow("start_day"));
                int endIndex = cursor.getColumnIndexOrThrow("end_day");
                // A null end_day means a one-day event, so the event covers only its start day.
                int to = cursor.isNull(endIndex) ? from : cursor.getInt(endIndex);
                // An event is added to every cell whose Julian day lies in from..to, so one Event
                // object can sit in several days' lists.
                for (Day d : dayList) {
                    if (d.getStartDay() >= from && d.getStartDay() <= to) {
                        d.events.add(event);
                    }
                }
            }
            cursor.close();
        }

        @Override
        public int getCount() {
            return dayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are, so text, colour and background are all set
            // again below.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = label("", 14);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(56)));
            }
            Day day = dayList.get(position);
            String number = String.valueOf(day.getDay());
            SpannableString text;
            if (day.events.isEmpty()) {
                text = new SpannableString(number);
            } else {
                // One dot per event, capped at three: 2 events give two dots, 5 give three.
                String dots = "\u25CF\u25CF\u25CF".substring(0, Math.min(3, day.events.size()));
                text = new SpannableString(number + "\n" + dots);
                int code = day.events.get(0).getColor();
                // Colour codes 1 to 5 pick their own colour; 0, negative values and anything from
                // 6 up fall back to index 0.
                int color = code > 0 && code < EVENT_COLORS.length ? EVENT_COLORS[code] : EVENT_COLORS[0];
                // The span skips the number and the newline, e.g. for "12" with two dots it covers
                // characters 3 to 5, the dots only.
                text.setSpan(new ForegroundColorSpan(color), number.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setText(text);
            // Cells from the neighbouring months are greyed by comparing month numbers with the
            // shown month.
            cell.setTextColor(day.getMonth() == month.get(Calendar.MONTH) ? 0xFF212121 : 0xFFBDBDBD);
            Calendar today = Calendar.getInstance();
            boolean isToday = day.getYear() == today.get(Calendar.YEAR) && day.getMonth() == today.get(Calendar.MONTH)
                    && day.getDay() == today.get(Calendar.DAY_OF_MONTH);
            cell.setBackgroundColor(isToday ? 0xFFE3F2FD : Color.TRANSPARENT);
            return cell;
        }
    }

    /**
     * Each column is found by name with getColumnIndexOrThrow, so the cursor must carry every
     * event and plan column; the query in load asks for all of them by passing a null projection.
     */
    private static Event readEvent(Cursor cursor) {
        Event event = new Event(longOf(cursor, "_id"), longOf(cursor, "start"), longOf(cursor, "end"));
        event.setColor((int) longOf(cursor, "color"));
        event.setName(textOf(cursor, "event"));
        event.setDescription(textOf(cursor, "description"));
        event.setLocation(textOf(cursor, "location"));
        event.setPlan_id(textOf(cursor, "listId"));
        event.setPlan_code(textOf(cursor, "listCode"));
        event.setPlan_user_id(textOf(cursor, "listUserId"));
        event.setPlan_name(textOf(cursor, "listName"));
        event.setPlan_tags(textOf(cursor, "listTags"));
        event.setPlan_priority(textOf(cursor, "listPriority"));
        event.setPlan_status(textOf(cursor, "listStatus"));
        event.setPlan_startDate(textOf(cursor, "listStartDate"));
        event.setPlan_startTime(textOf(cursor, "listStartTime"));
        event.setPlan_endDate(textOf(cursor, "listEndDate"));
        event.setPlan_endTime(textOf(cursor, "listEndTime"));
        event.setPlan_list_sort(textOf(cursor, "listSort"));
        event.setPlan_notifyEachTime(textOf(cursor, "notifyEachTime"));
        event.setPlan_notifyActivityRelated(textOf(cursor, "notifyActivityRelated"));
        event.setPlan_notifyStatusUpdate(textOf(cursor, "notifyStatusUpdate"));
        event.setPlan_notifyActivityCommentsUpdate(textOf(cursor, "notifyActivityCommentsUpdate"));
        event.setPlan_notifyNever(textOf(cursor, "notifyNever"));
        event.setPlan_attOption(textOf(cursor, "attOption"));
        event.setPlan_listActive(textOf(cursor, "listActive"));
        event.setPlan_planUpdateTime(textOf(cursor, "planUpdateTime"));
        event.setPlan_notifyDueDate(textOf(cursor, "notifyDueDate"));
        event.setPlan_dailyDigest(textOf(cursor, "dailyDigest"));
        event.setPlan_listMail(textOf(cursor, "listMail"));
        event.setPlan_enableEntered(textOf(cursor, "enableEntered"));
        event.setPlan_enableType(textOf(cursor, "enableType"));
        event.setPlan_description(textOf(cursor, "planDescription"));
        event.setPlan_listType(textOf(cursor, "listType"));
        event.setPlan_shared_share_id(textOf(cursor, "shareId"));
        event.setPlan_shared_plan_user_id(textOf(cursor, "planUserId"));
        event.setPlan_shared_shared_email_id(textOf(cursor, "shareEmailId"));
        event.setPlan_shared_private_link(textOf(cursor, "privateLink"));
        event.setPlan_shared_plan_id(textOf(cursor, "planId"));
        event.setPlan_shared_access_type(textOf(cursor, "accessType"));
        return event;
    }

    private static long longOf(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static String textOf(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
