/*
 * Pairs an auth string with a list of ChatListObject rows, exposed through getters and setters.
 */
package model.pojo;

import com.evnolin.plancentralpub.classes.ChatListObject;

import java.util.List;

public class ChatList {
    /**
     * Package-private, so other code in model.pojo can read it without the accessors.
     */
    String userAuth;
    List<ChatListObject> data;

    public String getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public List<ChatListObject> getData() {
        return data;
    }

    public void setData(List<ChatListObject> data) {
        this.data = data;
    }
}
