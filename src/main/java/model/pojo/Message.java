package model.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One chat or plan feed row. type is relative to the viewer: -1 deleted, 0 system, 1 file, 2 own
 * message, 3 someone else's, 4 image. Field names are the JSON keys unless annotated.
 */
public class Message {

    private static final String DELETED_TEXT = "This message was deleted";

    public int type;
    public String online;
    public String url;
    private String name;
    private String message;
    private String date;
    private String profile_img;
    private String attComments;
    private String actId;
    @SerializedName("fileIcon")
    private String file_icon;
    private String commentId;
    private String isRead;
    /**
     * "true" when the message was deleted; the server sends it for deleted history rows.
     */
    private String isDeleted;

    /**
     * Marks the row deleted. It stays in the list and is shown as a deleted bubble.
     */
    public void delete() {
        isDeleted = "true";
        bindDeletedStatus();
    }

    /**
     * Turns a row whose data says it was deleted into type -1 with the deleted text, which the
     * adapter shows without name, avatar or actions.
     */
    public void bindDeletedStatus() {
        if ("true".equals(isDeleted)) {
            type = -1;
            message = DELETED_TEXT;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOnline() {
        return online;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getAttComments() {
        return attComments;
    }

    public void setAttComments(String attComments) {
        this.attComments = attComments;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getFile_icon() {
        return file_icon;
    }

    public void setFile_icon(String file_icon) {
        this.file_icon = file_icon;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
