/*
 * Pairs a whoId with a contact display name.
 */
package com.evnolin.plancentralpub.classes;

public class ActivityEditWhoUser {
  public String whoId;
  public String contactName;
}
