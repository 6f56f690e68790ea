/*
 * Response subclass that adds a commentId string to the success and error routing it inherits.
 */
package model.pojo;

public class ServerSRMessage extends ServerSR {
    String commentId;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
