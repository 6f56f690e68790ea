package model.pojo;

import com.evnolin.plancentralpub.classes.Plan;

/**
 * Reply of the getplan call: the plan, and apart from it the date format the server uses for it.
 */
public class PlanResponse {
    private Plan data;
    private String dateFormat;

    public Plan getData() {
        return data;
    }

    public String getDateFormat() {
        return dateFormat;
    }
}
