/*
 * Pairs an auth string with a list of PlanFolder entries through getters and setters.
 */
package model.pojo;

import java.util.List;

public class PlanDataFolder {

    String userAuth;
    List<PlanFolder> data;

    public String getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public List<PlanFolder> getData() {
        return data;
    }

    public void setData(List<PlanFolder> data) {
        this.data = data;
    }
}
