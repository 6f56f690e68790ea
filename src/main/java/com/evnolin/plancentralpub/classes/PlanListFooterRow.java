/*
 * Footer list row; rowType always returns the fixed tag "Footer".
 */
package com.evnolin.plancentralpub.classes;

public class PlanListFooterRow implements PlanListRowType {
    public String footerTag;
    @Override
    public String rowType() {
        return "Footer";
    }
}
