package com.evnolin.plancentralpub.fragments;

/**
 * The dashboard's plan status section, under the name its hosts create it by: the section itself
 * is DashboardPlanStatus (dashboard_page.php rows, released tab guard).
 */
public class DashboardWeb extends DashboardPlanStatus {
}
