/*
 * Holds one calendar event: a numeric id, start and end instants kept as millisecond timestamps, a
 * color code, title, description, location and bitmap, plus a large set of plan attributes kept as
 * plain strings. The constructor sets only the id, start and end. Every other field keeps its Java
 * default (null, 0 or false) until its setter runs. Only the start and end timestamps are turned
 * into text here, through getStartDate and getEndDate. The plan fields are stored and returned
 * exactly as given, with no parsing or cross-checking.
 */
package com.daldelor.extendedcalendarview;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Event {

    /**
     * DEFAULT_EVENT_ICON is 0, which is also the value the color field holds until setColor is
     * called, while the five color codes run from 1 to 5.
     */
    public static final int DEFAULT_EVENT_ICON = 0;
    public static final int COLOR_RED = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_YELLOW = 3;
    public static final int COLOR_PURPLE = 4;
    public static final int COLOR_GREEN = 5;


    /**
     * Holds whichever int setColor last received; nothing limits it to the COLOR_ constants
     * declared above.
     */
    private int color;
    private long eventId;
    /**
     * Milliseconds since the epoch; getStartDate and getEndDate format them directly, and nothing
     * here requires end to be at or after start.
     */
    private long start;
    private long end;
    private String location;
    private String name;
    private String description;
    private Bitmap image;
    /*imp event properties*/
    private String plan_id;
    /**
     * The plan_shared_ fields form a separate group from the plain plan_ fields; no method copies
     * or compares values between the two groups.
     */
    private String plan_shared_access_type;
    private String plan_shared_share_id;
    private String plan_shared_plan_id;
    private String plan_name;
    private String plan_code;
    private String plan_user_id;
    private String plan_description;


    private String plan_priority;
    private String plan_tags;
    private String plan_status;
    /**
     * These date and time strings are independent of the long start and end values, so changing
     * one does not update the other.
     */
    private String plan_startDate;
    private String plan_endDate;
    private String plan_startTime;
    private String plan_endTime;
    private String plan_list_sort;

    /**
     * Notification settings are kept as strings, not booleans, so callers decide what counts as on
     * or off.
     */
    private String plan_notifyEachTime;
    private String plan_notifyDueDate;
    private String plan_dailyDigest;
    private String plan_notifyActivityRelated;
    private String plan_notifyStatusUpdate;
    private String plan_notifyActivityCommentsUpdate;
    private String plan_notifyNever;
    private String plan_notifyType;
    private String plan_attOption;
    private String plan_listMail;
    private String plan_enableEntered;
    private String plan_listActive;
    private String plan_activities;

    private String plan_listType;
    private String plan_planUpdateTime;
    private String plan_enableType;


    private String plan_shared_private_link;
    private String plan_shared_plan_user_id;
    private String plan_shared_shared_email_id;





    /**
     * Package-private and defaulting to false; no method shown reads or writes it.
     */
    boolean isShared = false;




    /**
     * Fixes the identity and time span of the event at construction; eventId, start and end have
     * no setters, so they cannot change afterwards.
     */
    public Event(long eventId,long start,long end) {

        this.eventId = eventId;
        this.start = start;
        this.end = end;

    }

    public int getColor() {
        return color;
    }

    /**
     * Accepts any int without validation, including values outside 1 to 5.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the value given to setName, not plan_name; the two titles are stored separately and
     * may differ.
     */
    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }
    public Bitmap getImage(){return image;}

    /**
     * Stores the event description, which is a separate field from plan_description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns null until setLocation has been called.
     */
    public String getLocation(){return this.location;}

    public void setName(String name) {
        this.name = name;
    }


    public long getEventId() {
        return eventId;
    }
    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * calls or threads. It uses the default locale for month and day names and the default time
     * zone for the clock fields. For example, with start = 86400000, pattern "dd/MM" and a UTC
     * default zone, the result is "02/01". A malformed pattern raises IllegalArgumentException.
     */
    public String getStartDate(String pattern) {
        return new SimpleDateFormat(
                pattern, Locale.getDefault()).format(start);
    }
    /**
     * Works like getStartDate but formats the end timestamp, so both strings use the same locale
     * and time zone whenever the patterns match.
     */
    public String getEndDate(String pattern) {
        return new SimpleDateFormat(
                pattern, Locale.getDefault()).format(end);
    }



    /**
     * The plan accessors that follow only store and return the string passed in; null and empty
     * values are kept as they are.
     */
    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_code() {
        return plan_code;
    }

    public void setPlan_code(String plan_code) {
        this.plan_code = plan_code;
    }

    public String getPlan_user_id() {
        return plan_user_id;
    }

    public void setPlan_user_id(String plan_user_id) {
        this.plan_user_id = plan_user_id;
    }

    public String getPlan_priority() {
        return plan_priority;
    }

    public void setPlan_priority(String plan_priority) {
        this.plan_priority = plan_priority;
    }

    public String getPlan_tags() {
        return plan_tags;
    }

    public void setPlan_tags(String plan_tags) {
        this.plan_tags = plan_tags;
    }

    public String getPlan_status() {
        return plan_status;
    }

    public void setPlan_status(String plan_status) {
        this.plan_status = plan_status;
    }

    /**
     * Returns the raw start-date text exactly as it was set, without formatting it from the start
     * timestamp.
     */
    public String getPlan_startDate() {
        return plan_startDate;
    }

    public void setPlan_startDate(String plan_startDate) {
        this.plan_startDate = plan_startDate;
    }

    public String getPlan_endDate() {
        return plan_endDate;
    }

    public void setPlan_endDate(String plan_endDate) {
        this.plan_endDate = plan_endDate;
    }

    public String getPlan_startTime() {
        return plan_startTime;
    }

    public void setPlan_startTime(String plan_startTime) {
        this.plan_startTime = plan_startTime;
    }

    public String getPlan_endTime() {
        return plan_endTime;
    }

    public void setPlan_endTime(String plan_endTime) {
        this.plan_endTime = plan_endTime;
    }

    public String getPlan_list_sort() {
        return plan_list_sort;
    }

    public void setPlan_list_sort(String plan_list_sort) {
        this.plan_list_sort = plan_list_sort;
    }

    /**
     * Each notify accessor stores its own flag, and setting one flag leaves the others as they
     * were, including plan_notifyNever.
     */
    public String getPlan_notifyEachTime() {
        return plan_notifyEachTime;
    }

    public void setPlan_notifyEachTime(String plan_notifyEachTime) {
        this.plan_notifyEachTime = plan_notifyEachTime;
    }

    public String getPlan_notifyActivityRelated() {
        return plan_notifyActivityRelated;
    }

    public void setPlan_notifyActivityRelated(String plan_notifyActivityRelated) {
        this.plan_notifyActivityRelated = plan_notifyActivityRelated;
    }

    public String getPlan_notifyStatusUpdate() {
        return plan_notifyStatusUpdate;
    }

    public void setPlan_notifyStatusUpdate(String plan_notifyStatusUpdate) {
        this.plan_notifyStatusUpdate = plan_notifyStatusUpdate;
    }

    public String getPlan_notifyActivityCommentsUpdate() {
        return plan_notifyActivityCommentsUpdate;
    }

    public void setPlan_notifyActivityCommentsUpdate(String plan_notifyActivityCommentsUpdate) {
        this.plan_notifyActivityCommentsUpdate = plan_notifyActivityCommentsUpdate;
    }

    public String getPlan_notifyNever() {
        return plan_notifyNever;
    }

    public void setPlan_notifyNever(String plan_notifyNever) {
        this.plan_notifyNever = plan_notifyNever;
    }

    public String getPlan_notifyType() {
        return plan_notifyType;
    }

    public void setPlan_notifyType(String plan_notifyType) {
        this.plan_notifyType = plan_notifyType;
    }

    public String getPlan_attOption() {
        return plan_attOption;
    }

    public void setPlan_attOption(String plan_attOption) {
        this.plan_attOption = plan_attOption;
    }

    public String getPlan_listActive() {
        return plan_listActive;
    }

    public void setPlan_listActive(String plan_listActive) {
        this.plan_listActive = plan_listActive;
    }

    /**
     * The update time is kept as text, so any ordering or comparison must parse it outside this
     * class.
     */
    public String getPlan_planUpdateTime() {
        return plan_planUpdateTime;
    }

    public void setPlan_planUpdateTime(String plan_planUpdateTime) {
        this.plan_planUpdateTime = plan_planUpdateTime;
    }

    public String getPlan_notifyDueDate() {
        return plan_notifyDueDate;
    }

    public void setPlan_notifyDueDate(String plan_notifyDueDate) {
        this.plan_notifyDueDate = plan_notifyDueDate;
    }

    public String getPlan_dailyDigest() {
        return plan_dailyDigest;
    }

    public void setPlan_dailyDigest(String plan_dailyDigest) {
        this.plan_dailyDigest = plan_dailyDigest;
    }

    public String getPlan_listMail() {
        return plan_listMail;
    }

    public void setPlan_listMail(String plan_listMail) {
        this.plan_listMail = plan_listMail;
    }

    public String getPlan_enableEntered() {
        return plan_enableEntered;
    }

    public void setPlan_enableEntered(String plan_enableEntered) {
        this.plan_enableEntered = plan_enableEntered;
    }

    public String getPlan_enableType() {
        return plan_enableType;
    }

    public void setPlan_enableType(String plan_enableType) {
        this.plan_enableType = plan_enableType;
    }

    public String getPlan_description() {
        return plan_description;
    }

    public void setPlan_description(String plan_description) {
        this.plan_description = plan_description;
    }

    public String getPlan_listType() {
        return plan_listType;
    }

    public void setPlan_listType(String plan_listType) {
        this.plan_listType = plan_listType;
    }

    public String getPlan_activities() {
        return plan_activities;
    }

    public void setPlan_activities(String plan_activities) {
        this.plan_activities = plan_activities;
    }

    /**
     * The shared-plan identifiers below are set one at a time; no method sets them as a group or
     * checks that they agree with each other.
     */
    public String getPlan_shared_share_id() {
        return plan_shared_share_id;
    }

    public void setPlan_shared_share_id(String plan_shared_share_id) {
        this.plan_shared_share_id = plan_shared_share_id;
    }

    public String getPlan_shared_plan_user_id() {
        return plan_shared_plan_user_id;
    }

    public void setPlan_shared_plan_user_id(String plan_shared_plan_user_id) {
        this.plan_shared_plan_user_id = plan_shared_plan_user_id;
    }

    public String getPlan_shared_shared_email_id() {
        return plan_shared_shared_email_id;
    }

    public void setPlan_shared_shared_email_id(String plan_shared_shared_email_id) {
        this.plan_shared_shared_email_id = plan_shared_shared_email_id;
    }

    public String getPlan_shared_private_link() {
        return plan_shared_private_link;
    }

    public void setPlan_shared_private_link(String plan_shared_private_link) {
        this.plan_shared_private_link = plan_shared_private_link;
    }

    /**
     * Returns the shared plan id, which is stored apart from plan_id below; both may be set and
     * they may differ.
     */
    public String getPlan_shared_plan_id() {
        return plan_shared_plan_id;
    }

    /**
     * Returns the plan's own id, which is unrelated to eventId from the constructor.
     */
    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setPlan_shared_plan_id(String plan_shared_plan_id) {
        this.plan_shared_plan_id = plan_shared_plan_id;
    }

    /**
     * The access type is a free string that is read and written here without checking it against
     * any fixed set of values.
     */
    public String getPlan_shared_access_type() {
        return plan_shared_access_type;
    }

    public void setPlan_shared_access_type(String plan_shared_access_type) {
        this.plan_shared_access_type = plan_shared_access_type;
    }
}
