/*
 * A plan name with integer counts for each status bucket, such as pending, overdue, done and
 * total.
 */
package com.evnolin.plancentralpub.classes;

public class DashboardPlanStatusData {
    public String name;
    public int pending;
    public int upcoming;
    public int overdue;

    public int hold;
    public int total;
    public int late;

    public int to_do;
    public int doing;
    public int done;
}
