/*
 * Holds one attachment record as plain public fields: ids, names, size, type, URLs, sharing data
 * and the owning plan and activity, all as strings. Only isFolderChat is a boolean, starting
 * false; is_directory and is_read stay strings.
 */
package com.evnolin.plancentralpub.classes;

public class PlanFile {
    public String attId;
    public String addedByV;
    public String attNewName;
    public String attOgName;
    public String attComments;
    public String src;
    public String attType;
    public String planId;
    public String actId;
    public String userId;
    public String attSize;
    public String accessType;
    public String shareKey;
    public String addedOn;
    public String addedOnV;
    public String dateAdded;
    public String url;
    public String att_url;

    public String is_read;
    public String parent_att_id;
    public String is_directory;

    public String listName;
    public String actDesc;
    public String actName;

    public boolean isFolderChat = false;
}
