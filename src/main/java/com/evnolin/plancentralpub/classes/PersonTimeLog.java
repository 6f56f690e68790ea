/*
 * Total time string for one person, keyed by who_id, on one activity.
 */
package com.evnolin.plancentralpub.classes;

public class PersonTimeLog {
    public String name;
    public String tot_time;
    public String who_id;
    public String act_id;
}
