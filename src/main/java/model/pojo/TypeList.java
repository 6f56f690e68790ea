package model.pojo;

/**
 * One activity type a plan offers: its id and the title shown in the type spinner.
 */
public class TypeList {
    private String type_id;
    private String type_title;

    public TypeList(String type_id, String type_title) {
        this.type_id = type_id;
        this.type_title = type_title;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_title() {
        return type_title;
    }
}
