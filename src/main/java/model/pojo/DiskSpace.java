/*
 * Pairs a long size with an int count of plans. The long keeps sizes above 2147483647 from
 * overflowing.
 */
package model.pojo;

public class DiskSpace {
    private long diskSpace;
    private int plans;

    public long getDiskSpace() {
        return diskSpace;
    }

    public void setDiskSpace(long diskSpace) {
        this.diskSpace = diskSpace;
    }

    public int getPlans() {
        return plans;
    }

    public void setPlans(int plans) {
        this.plans = plans;
    }
}
