/*
 * Holds one parsed reply. plan carries the list's name and access type, and activity carries the
 * paging counts and the page's PlanActivity items. No field has a setter, so only the JSON
 * converter fills them, and each field name must match its key.
 */
package model.pojo;

import com.evnolin.plancentralpub.classes.PlanActivity;

import java.util.List;

/**
 * One page of a plan's activities: {"plan":{...},"activity":{"total_page","page","total","data"}}.
 */
public class PlanActivityMain {
    private PlanData plan;
    private ActivityData activity;

    public PlanData getPlan() {
        return plan;
    }

    public ActivityData getActivity() {
        return activity;
    }

    public static class PlanData {
        private String listName;
        private String accessType;

        public String getListName() {
            return listName;
        }

        public String getAccessType() {
            return accessType;
        }
    }

    public static class ActivityData {
        private int total_page;
        private int page;
        private int total;
        /**
         * This is null when the reply has no "data" key, because the converter then leaves the
         * field unset.
         */
        private List<PlanActivity> data;

        public int getTotal_page() {
            return total_page;
        }

        public int getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }

        public List<PlanActivity> getData() {
            return data;
        }
    }
}
