/*
 * One calendar entry: title, start and end strings, plus its plan and list name.
 */
package com.evnolin.plancentralpub.classes;

public class CalendarCellPlanData {
    public String title;
    public String start;
    public String end;
    public Plan plan;
    public String listName;
}
