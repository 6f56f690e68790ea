/*
 * Header row with a title and an isCollapse flag that starts false; rowType returns "Header".
 */
package com.evnolin.plancentralpub.classes;

public class PlanListHeaderRow implements PlanListRowType {
    public String title;
    public boolean isCollapse = false;
    @Override
    public String rowType() {
        return "Header";
    }
}
