/*
 * One discussion list entry, always a non-header row, holding display and check date strings, the
 * comment with its author and profile image, and a single attachment's details.
 */
package com.evnolin.plancentralpub.classes;

public class ActivityOptionsDiscussionListDiscussion implements IsHeaderInterface{
  public String header;
  public String show_date;
  public String show_time;
  public String check_date;

  public String topic_id;
  public String user_name;
  public String profile_img;
  public String description;
  public String comment;
  public String at_time;
  public String att_count;

  public String att_url;
  public String attId ;
  public String attType;
  public String attOgName;
  public String attNewName;
  public String attComments;
  public String attSize;

  @Override
  public boolean isHeader() {
    return false;
  }
}
