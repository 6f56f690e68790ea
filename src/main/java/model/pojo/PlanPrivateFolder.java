/*
 * Holds a user string, an auth string and a list of FilesSubFragmentCenterFilesRow rows, each with
 * a getter and setter.
 */
package model.pojo;

import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;

import java.util.List;

public class PlanPrivateFolder {
    String user;
    String userAuth;
    /**
     * Package-private and null until set, so same-package code can reach it directly.
     */
    List<FilesSubFragmentCenterFilesRow> data;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public List<FilesSubFragmentCenterFilesRow> getData() {
        return data;
    }

    public void setData(List<FilesSubFragmentCenterFilesRow> data) {
        this.data = data;
    }
}
