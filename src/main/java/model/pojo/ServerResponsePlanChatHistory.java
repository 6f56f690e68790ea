/*
 * One page of chat history: page numbers, a sync value, an auth string, a list name and a list of
 * Message entries, with getters and setters.
 */
package model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerResponsePlanChatHistory {

    /**
     * Primitive ints default to 0 when the key is absent, so a missing page is indistinguishable
     * from page 0.
     */
    private int page;
    private int lastsync;
    private String userAuth;
    /**
     * The messages arrive under the key html, matching this field name.
     */
    private List<Message> html;
    private String list_name;
    /**
     * A hyphen cannot appear in a Java identifier, so this Gson annotation maps the JSON key
     * "page-total" to page_total. Without it, Gson would look for a key named page_total and leave
     * the field 0.
     */
    @SerializedName("page-total")
    private int page_total;
    /**
     * Held as a String, not a boolean, so callers compare its text.
     */
    private String pagesExist;

    public String getPagesExist() {
        return pagesExist;
    }

    public void setPagesExist(String pagesExist) {
        this.pagesExist = pagesExist;
    }

    public void setList_name(String list_name) {
        this.list_name = list_name;
    }

    public String getList_name() {
        return list_name;
    }

    public void setPage_total(int page_total) {
        this.page_total = page_total;
    }

    public int getPage_total() {
        return page_total;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setLastsync(int lastsync) {
        this.lastsync = lastsync;
    }

    public int getLastsync() {
        return lastsync;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public String getUserAuth() {
        return userAuth;
    }

    public void setHtml(List<Message> html) {
        this.html = html;
    }

    public List<Message> getHtml() {
        return html;
    }

}
