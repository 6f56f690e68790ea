package model.pojo;

import java.util.List;

/**
 * One page of a private or group chat's history. pagesExist is "1" while the page holds
 * messages.
 */
public class ServerResponsePrivateGroupChatHistory {
    private String userAuth;
    private String chatName;
    private int lastsync;
    private List<Message> data;
    private String pagesExist;

    public String getUserAuth() {
        return userAuth;
    }

    public String getChatName() {
        return chatName;
    }

    public int getLastsync() {
        return lastsync;
    }

    public List<Message> getData() {
        return data;
    }

    public String getPagesExist() {
        return pagesExist;
    }
}
