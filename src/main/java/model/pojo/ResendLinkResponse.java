package model.pojo;

/**
 * code 0 means the activation link was sent again, 1 means it was not; message is shown either
 * way.
 */
public class ResendLinkResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
