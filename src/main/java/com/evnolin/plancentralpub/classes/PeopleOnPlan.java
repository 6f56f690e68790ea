/*
 * One person on a plan, with userPick, contact email, name and access type strings.
 */
package com.evnolin.plancentralpub.classes;

public class PeopleOnPlan {
    public String userPick;
    public String contactEmail;
    public String contactName;
    public String accessType;
}
