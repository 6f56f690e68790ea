package model.pojo;

/**
 * One row of the invite list. type 0 is a row the server returned with its result text; type 1 is
 * an email queued on this device and not sent yet.
 */
public class InvitedUser {
    private String email;
    private String result;
    private int type;

    public InvitedUser(String email, String result, int type) {
        this.email = email;
        this.result = result;
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public String getResult() {
        return result;
    }

    public int getType() {
        return type;
    }
}
