/*
 * Pairs an auth string with a list of PlanActivity entries, exposed through getters and setters.
 */
package model.pojo;

import com.evnolin.plancentralpub.classes.PlanActivity;

import java.util.List;

/**
 * this class is depends from {@link PlanActivity}
 */
public class DueTasks {
    /**
     * Package-private fields that start as null until set.
     */
    String userAuth;
    List<PlanActivity> data;

    public List<PlanActivity> getData() {
        return data;
    }

    public void setData(List<PlanActivity> data) {
        this.data = data;
    }

    public String getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }
}
