package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One date of the calendar grid (month 0-based, as in java.util.Calendar) with the events that
 * cover it; ExtendedCalendarView fills events from CalendarProvider.
 */
public class Day {

    public ArrayList<Event> events = new ArrayList<>();
    private final int day;
    private final int month;
    private final int year;
    private final int startDay;

    public Day(Context context, int day, int year, int month) {
        this.day = day;
        this.year = year;
        this.month = month;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        long millis = calendar.getTimeInMillis();
        startDay = Time.getJulianDay(millis, TimeZone.getDefault().getOffset(millis) / 1000);
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * The Julian day of this date in the default time zone, the unit of the provider's start_day
     * and end_day columns.
     */
    public int getStartDay() {
        return startDay;
    }
}
