/*
 * Alert data for one activity: end date, name, id, priority, status, plan name and its Plan.
 */
package com.evnolin.plancentralpub.classes;

public class ActivityAlert{
    public String actEndDate;
    public String actName;
    public String actId;
    public String planName;
    public String actPriority;
    public String actStatus;
    public Plan myPlan;
}
