/*
 * Header entry of the discussion list carrying a title; isHeader always returns true.
 */
package com.evnolin.plancentralpub.classes;

public class ActivityOptionsDiscussionListHaeder implements IsHeaderInterface {
  public String headerTitle;

  @Override
  public boolean isHeader() {
    return true;
  }
}
