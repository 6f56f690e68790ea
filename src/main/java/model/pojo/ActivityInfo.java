/*
 * Record of creator and updater names with their dates, and the id they belong to, all kept as
 * strings with getters and setters.
 */
package model.pojo;

public class ActivityInfo {
    private String userName_created;
    /**
     * Dates are text, so ordering or arithmetic needs parsing by the caller, and string order is
     * not date order unless the format makes it so.
     */
    private String date_created;
    private String userName_updated;
    private String date_updated;
    /**
     * Stored independently of the other four fields; no check ties them to this id.
     */
    private String activity_id;

    public String getUserName_created() {
        return userName_created;
    }

    public void setUserName_created(String userName_created) {
        this.userName_created = userName_created;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getUserName_updated() {
        return userName_updated;
    }

    public void setUserName_updated(String userName_updated) {
        this.userName_updated = userName_updated;
    }

    public String getDate_updated() {
        return date_updated;
    }

    public void setDate_updated(String date_updated) {
        this.date_updated = date_updated;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }
}
