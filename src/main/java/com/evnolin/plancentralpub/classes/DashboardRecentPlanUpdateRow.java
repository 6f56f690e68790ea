/*
 * Non-header entry in the recent plan updates list: title, link, author, date and type strings,
 * plus the Plan and activity id it refers to.
 */
package com.evnolin.plancentralpub.classes;

public class DashboardRecentPlanUpdateRow implements IsHeaderInterface {
    public String title;
    public String url;
    public String by;
    public String date;
    public String on;
    public String title_href;
    public String updateType;
    public Plan myPlan;
    public String actId;

    @Override
    public boolean isHeader() {
        return false;
    }
}
