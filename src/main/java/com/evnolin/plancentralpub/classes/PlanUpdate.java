/*
 * Holds one update entry: message text, optional attachment details, sender name, image path and
 * online state as strings, plus an int type code.
 */
package com.evnolin.plancentralpub.classes;

public class PlanUpdate {

    public String message;
    public String att_url;
    public String attOgName;
    public String attId;
    public String attType;
    public String attComments;
    public String attNewName;
    public String attSize;
    public String url;
    public String name;
    public String file_icon;
    public String date;
    public String commentId;
    public String att_count;
    public int type;

    public String profile_image_path;
    public String online;
}
