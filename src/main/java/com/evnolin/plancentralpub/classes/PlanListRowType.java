/*
 * Gives each list row a string tag through rowType, so mixed row kinds can be told apart.
 */
package com.evnolin.plancentralpub.classes;

public interface PlanListRowType {
    String rowType();
}
