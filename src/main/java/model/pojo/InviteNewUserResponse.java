package model.pojo;

/**
 * The server's answer for one invited email. code 1 means that email was not invited.
 */
public class InviteNewUserResponse {
    private String email;
    private int code;

    public String getEmail() {
        return email;
    }

    public int getCode() {
        return code;
    }
}
