/*
 * Holds one activity of a plan as deserialized by Gson, with @SerializedName linking short server
 * keys such as actId to plan_activity_ string fields. Beside the activity itself it carries custom
 * field data, note and file counts, flat note fields and a nested Latest_notes object, plus a list
 * of selectable types. Private state such as info, the enable flags, the entered date and the
 * selected type id is reached only through accessors, and getTypeListString turns the type list
 * into a list of titles.
 */
package com.evnolin.plancentralpub.classes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import model.pojo.ActivityInfo;
import model.pojo.Latest_notes;
import model.pojo.TypeList;

public class PlanActivity {
    @SerializedName("actId")
    public String plan_activity_id;
    @SerializedName("actName")
    public String plan_activity_name;
    @SerializedName("actPlanId")
    public String plan_activity_plan_id;
    @SerializedName("actPlanCode")
    public String plan_activity_plan_code;
    @SerializedName("actDesc")
    public String plan_activity_description;
    @SerializedName("actPriority")
    public String plan_activity_priority;
    @SerializedName("actUserId")
    public String plan_activity_user_id;
    @SerializedName("actStatus")
    public String plan_activity_status;
    @SerializedName("actStartDate")
    public String plan_activity_start_date;
    @SerializedName("actEndDate")
    public String plan_activity_end_date;
    @SerializedName("actStartTime")
    public String plan_activity_start_time;
    @SerializedName("actEndTime")
    public String plan_activity_end_time;
    @SerializedName("actSort")
    public String plan_activity_sort;
    @SerializedName("actUpdatedOn")
    public String plan_activity_updated_on;
    @SerializedName("actActive")
    public String plan_activity_active;
    @SerializedName("actMail")
    public String plan_activity_mail;

    @SerializedName("unread")
    public String unread_message;

    /**
     * No annotation, so under default naming these are filled only from keys matching their own
     * names; otherwise they stay at their initial values until callers set them.
     */
    public String plan_activity_updates;

    public boolean plan_activity_is_shared = false;
    public String plan_activity_access_type;

    public String plan_list_name;

    /**
     * These key strings must match the JSON exactly; editing any of them, fieldCurentVal included,
     * leaves its field null.
     */
    @SerializedName("fieldName")
    public String field_name;
    @SerializedName("fieldType")
    public String field_type;
    @SerializedName("fieldVal")
    public String field_val;
    @SerializedName("fieldDefault")
    public String field_default;
    @SerializedName("fieldCurentVal")
    public String field_curent_val;
    /**
     * Read from a plan_id key and kept apart from plan_activity_plan_id, which reads actPlanId, so
     * a payload may fill either one or both.
     */
    @SerializedName("plan_id")
    public String plan_activity_plan_id_1;

    @SerializedName("dateFormat")
    public String dateFormat;

    @SerializedName("notesCount")
    public String notesCount;

    @SerializedName("filesCount")
    public String filesCount;

    @SerializedName("latest_notes")
    public Latest_notes latest_notes;

    /**
     * Flat note fields from note, user_name and date_add, held separately from the nested
     * latest_notes object.
     */
    @SerializedName("note")
    public String notes_note;
    @SerializedName("user_name")
    public String notes_user_name;
    @SerializedName("date_add")
    public String notes_date_add;

    @SerializedName("siteId")
    public String newsiteID;

    public String code;

    private ActivityInfo info;
    /**
     * Primitive booleans, so they start false and can never be null.
     */
    private boolean enableEntered, enableType;
    private String enteredDate;
    private String selectedTypeId;

    /**
     * Starts null until setTypeList or Gson fills it; getTypeListString needs it to be non-null.
     */
    private ArrayList<TypeList> typeList;
    @SerializedName("type_id")
    public String plan_activity_type_id;

    @SerializedName("type_title")
    public String plan_activity_type_title;

    public Latest_notes getLatest_notes() {
        return latest_notes;
    }

    public void setLatest_notes(Latest_notes latest_notes) {
        this.latest_notes = latest_notes;
    }

    public ActivityInfo getInfo() {
        return info;
    }

    public void setInfo(ActivityInfo info) {
        this.info = info;
    }

    public boolean isEnableEntered() {

        return enableEntered;
    }

    public void setEnableEntered(boolean enableEntered) {
        this.enableEntered = enableEntered;
    }

    public boolean isEnableType() {
        return enableType;
    }

    public void setEnableType(boolean enableType) {
        this.enableType = enableType;
    }

    public String getEnteredDate() {
        return enteredDate;
    }

    public void setEnteredDate(String enteredDate) {
        this.enteredDate = enteredDate;
    }

    public ArrayList<TypeList> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<TypeList> typeList) {
        this.typeList = typeList;
    }

    /**
     * Builds a new list holding each TypeList's getType_title result in the same order: two types
     * give a two-element list, and an empty typeList gives an empty list. Changing the returned
     * list does not touch typeList.
     */
    public ArrayList<String> getTypeListString() {
        ArrayList<String> types = new ArrayList<>();
        // The enhanced for loop throws NullPointerException when typeList was never set.
        for (TypeList typeList : this.typeList) {
            types.add(typeList.getType_title());
        }
        return types;
    }

    public String getSelectedTypeId() {
        return selectedTypeId;
    }

    public void setSelectedTypeId(String selectedTypeId) {
        this.selectedTypeId = selectedTypeId;
    }
}
