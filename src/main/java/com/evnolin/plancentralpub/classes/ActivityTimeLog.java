/*
 * Total logged time string for one named activity, with its id.
 */
package com.evnolin.plancentralpub.classes;

public class ActivityTimeLog {
    public String name;
    public String tot_time;
    public String act_id;
}
