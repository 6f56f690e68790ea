/*
 * Header entry of the recent plan updates list, carrying a plan name; isHeader always returns
 * true.
 */
package com.evnolin.plancentralpub.classes;

public class DashboardRecentPlanUpdateListHeader implements IsHeaderInterface {
    public String planName;

    @Override
    public boolean isHeader() {
        return true;
    }
}
