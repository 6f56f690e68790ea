/*
 * Field bag for one note record: ids linking it to an activity and a plan, names, type, size, read
 * and directory flags, the author's names, a URL and a date-format string, all held as strings
 * with no behavior.
 */
package com.evnolin.plancentralpub.classes;

public class Note {
    public String note_new_name;
    public String note_og_name;
    public String note_id;
    public String note_comments;
    public String note_added_on;
    public String note_act_id;
    public String note_plan_id;
    public String note_type;
    public String note_date_added;
    public String note_is_directory;
    public String note_share_key;
    public String note_parent_id;
    public String note_size;
    public String note_is_read;
    public String note_user_full_name;
    public String note_user_id;
    public String note_user_first_name;
    public String note_user_last_name;
    public String att_name;
    public String att_type;
    public String att_url;
    public String src;
    public String dateFormat;
}
