/*
 * One activity type, with id and title, tied to a plan by plan_id.
 */
package com.evnolin.plancentralpub.classes;

public class AddedActivityType {
    public String type_id;
    public String type_title;
    public String plan_id;
}
