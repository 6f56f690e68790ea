package com.evnolin.plancentralpub.classes;

/**
 * A user who can be added to a chat. Selection sets hold the instances themselves, so equality is
 * identity.
 */
public class ChatCreateObject {
    public String online;
    private String userId;
    private String userEmail;
    private String userFullName;
    private String userImage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
