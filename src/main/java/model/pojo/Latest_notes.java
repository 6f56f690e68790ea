package model.pojo;

/**
 * The newest note of an activity, under the JSON key "latest_notes". The fields are read
 * directly, so their names are the JSON keys.
 */
public class Latest_notes {
    public String user_name;
    public String date_add;
    public String note;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setDate_add(String date_add) {
        this.date_add = date_add;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
