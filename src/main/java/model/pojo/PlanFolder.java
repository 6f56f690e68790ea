/*
 * Five string fields with getters and setters, carrying list id, plan id, type, active flag and
 * name.
 */
package model.pojo;

public class PlanFolder {
    String listId;
    String planId;
    /**
     * Type and active flag are text, so callers compare them with equals and must handle null.
     */
    String listType;
    String listActive;
    String listName;

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getListActive() {
        return listActive;
    }

    public void setListActive(String listActive) {
        this.listActive = listActive;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
