/*
 * Pairs an auth string with a list of UpdatesListObject rows through getters and setters; both
 * stay null until set.
 */
package model.pojo;

import com.evnolin.plancentralpub.classes.UpdatesListObject;

import java.util.List;

public class UpdatesList{
    String userAuth;
    List<UpdatesListObject> data;

    public String getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public List<UpdatesListObject> getData() {
        return data;
    }

    public void setData(List<UpdatesListObject> data) {
        this.data = data;
    }
}
