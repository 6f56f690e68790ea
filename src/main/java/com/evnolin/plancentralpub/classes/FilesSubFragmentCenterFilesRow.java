/*
 * A file or folder row in the files list, tagged "Row-Center", carrying location ids, sharing
 * details, the uploader, and the attachment's names, type and size, all as strings.
 */
package com.evnolin.plancentralpub.classes;

public class FilesSubFragmentCenterFilesRow implements FilesSubFragmentListRowType {

    @Override
    public String rowType() {
        return "Row-Center";
    }

    public String src;
    public String parent_att_id;
    public String is_directory;
    public String folderName;
    public String fileId;
    public String url;
    public String planId;
    public String actId;
    public String accessType;

    public String addedOn;
    public String dateAdded;
    /**
     * Defaults to false, so a row counts as a center directory only when this is set explicitly.
     */
    public boolean isCenterDirectory = false;

    public String shareId;
    public String shareKey;
    public String shareEmailId;

    public String userId;
    public String userFullName;

    public String privateLink;


    public String attOgName;
    public String attNewName;
    public String attComments;
    public String attType;
    public String attSize;
}
