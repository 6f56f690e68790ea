package model.pojo;

import com.evnolin.plancentralpub.classes.Plan;

import java.util.List;

/**
 * One page of the user's plans. status is absent on success; any value means the session ended.
 */
public class MainPlans {
    private String status;
    private int total_page;
    private int total;
    private int page;
    private List<Plan> data;

    public String getStatus() {
        return status;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public List<Plan> getData() {
        return data;
    }
}
