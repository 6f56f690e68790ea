/*
 * Package id plus two DiskSpace values, one as the limit and one as the amount spent. Remaining
 * space, when computed elsewhere, comes from the two sizes.
 */
package model.pojo;

public class UserDiskSpace {
    private int userPackageId;
    /**
     * Null until set, so reading getPackageLimit().getDiskSpace() before that throws a
     * NullPointerException.
     */
    private DiskSpace packageLimit;
    private DiskSpace userSpent;

    public int getUserPackageId() {
        return userPackageId;
    }

    public void setUserPackageId(int userPackageId) {
        this.userPackageId = userPackageId;
    }

    public DiskSpace getPackageLimit() {
        return packageLimit;
    }

    public void setPackageLimit(DiskSpace packageLimit) {
        this.packageLimit = packageLimit;
    }

    public DiskSpace getUserSpent() {
        return userSpent;
    }

    public void setUserSpent(DiskSpace userSpent) {
        this.userSpent = userSpent;
    }
}
