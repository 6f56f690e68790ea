/*
 * Board payload holding a list of status strings, a list of item lists and an auth string, as
 * plain fields with no checks.
 */
package model.pojo;

import java.util.List;

public class ActivityBoard{

    private List<String> statuses;
    /**
     * Each inner list is one group of items, and nothing here ties the outer list's size to the
     * size of statuses.
     */
    private List<List<ActivityBoardItem>> activities;
    /**
     * Stored as given, with no meaning attached in this class.
     */
    private String userAuth;
    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }
    public String getUserAuth() {
        return userAuth;
    }
    public void setStatuses(List<String> statuses) {
        this.statuses = statuses;
    }
    public List<String> getStatuses() {
        return statuses;
    }

    public void setActivities(List<List<ActivityBoardItem>> activities) {
        this.activities = activities;
    }
    public List<List<ActivityBoardItem>> getActivities() {
        return activities;
    }
}
