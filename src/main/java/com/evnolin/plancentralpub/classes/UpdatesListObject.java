/*
 * Holds one update-feed entry: the event's id, type and time, the list it belongs to, the activity
 * name with its new status, priority and due date, and the acting user's full name and photo URL.
 * All values are plain strings, with no parsing or checks. Each field is public and also has a
 * getter and setter pair, and both routes read and write the same field.
 */
package com.evnolin.plancentralpub.classes;

public class UpdatesListObject {
    public String evtId;
    public String listName;
    public String listId;
    public String evtType;
    /**
     * The evtActNew* fields hold new values from an event as text; this class does not tie them to
     * evtType, so any of them can still be null for a given event.
     */
    public String evtActNewStatus;
    public String evtActNewPriority;
    public String evtActNewDueDate;
    public String evtActName;
    public String profile_photo_url;
    /**
     * Kept as received; nothing here parses it into a time, so ordering by it compares text unless
     * a caller converts it.
     */
    public String evtTime;
    public String userFullName;

    public String getEvtId() {
        return evtId;
    }

    /**
     * Sets evtId, the same value getEvtId returns.
     */
    public void setEvtId(String evtId) {
        this.evtId = evtId;
    }

    public String getListName() {
        return listName;
    }

    /**
     * Like every setter here, it stores the reference as given, null included, with no trimming or
     * validation.
     */
    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getEvtType() {
        return evtType;
    }

    public void setEvtType(String evtType) {
        this.evtType = evtType;
    }

    public String getEvtActNewStatus() {
        return evtActNewStatus;
    }

    public void setEvtActNewStatus(String evtActNewStatus) {
        this.evtActNewStatus = evtActNewStatus;
    }

    public String getEvtActNewPriority() {
        return evtActNewPriority;
    }

    public void setEvtActNewPriority(String evtActNewPriority) {
        this.evtActNewPriority = evtActNewPriority;
    }

    public String getEvtActNewDueDate() {
        return evtActNewDueDate;
    }

    public void setEvtActNewDueDate(String evtActNewDueDate) {
        this.evtActNewDueDate = evtActNewDueDate;
    }

    public String getEvtActName() {
        return evtActName;
    }

    public void setEvtActName(String evtActName) {
        this.evtActName = evtActName;
    }

    public String getProfile_photo_url() {
        return profile_photo_url;
    }

    public void setProfile_photo_url(String profile_photo_url) {
        this.profile_photo_url = profile_photo_url;
    }

    public String getEvtTime() {
        return evtTime;
    }

    public void setEvtTime(String evtTime) {
        this.evtTime = evtTime;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }
}
