/*
 * Holds one time-tracking entry as plain strings, with no behavior.
 */
package com.evnolin.plancentralpub.classes;

public class UserTimeLog {

    public String user_name;
    public String track_time;
    public String track_id;
    public String comment;
    public String date;
    public String who;
}
