/*
 * Holds one plan record as Gson maps it from JSON: each @SerializedName ties a server key such as
 * listId to a plan_-prefixed string field, and unannotated fields fall back to their own names
 * under Gson's default naming. Almost every value stays a raw string, and nothing here parses
 * dates, times, priorities or notify flags. The accessors only read or write the public fields, so
 * code may use either route and sees the same value. Shared-plan data and a separate AccessToken
 * value both feed getAccessToken, which picks one access value. As a PlanListRowType it reports
 * itself as a "Row", so it can sit in one list beside header and footer rows.
 */
package com.evnolin.plancentralpub.classes;

import com.google.gson.annotations.SerializedName;

public class Plan implements PlanListRowType {
    /**
     * JSON keys and field names differ throughout, so renaming a field is harmless, while editing
     * an annotation string makes Gson skip that server key and leave the field null.
     */
    @SerializedName("listId")
    public String plan_id;
    @SerializedName("listName")
    public String plan_name;
    @SerializedName("listCode")
    public String plan_code;
    @SerializedName("listUserId")
    public String plan_user_id;
    @SerializedName("listPriority")
    public String plan_priority;
    @SerializedName("listTags")
    public String plan_tags;
    /**
     * Notify settings, like the other flag-like values below, arrive as strings rather than
     * booleans; this class never interprets them, so callers compare the text themselves.
     */
    @SerializedName("notifyDueDate")
    public String plan_notifyDueDate;
    @SerializedName("listStatus")
    public String plan_status;
    @SerializedName("listStartDate")
    public String plan_startDate;
    @SerializedName("listEndDate")
    public String plan_endDate;
    @SerializedName("listStartTime")
    public String plan_startTime;
    @SerializedName("listEndTime")
    public String plan_endTime;
    @SerializedName("listSort")
    public String plan_list_sort;
    @SerializedName("notifyEachTime")
    public String plan_notifyEachTime;
    @SerializedName("notifyActivityRelated")
    public String plan_notifyActivityRelated;
    @SerializedName("notifyStatusUpdate")
    public String plan_notifyStatusUpdate;
    @SerializedName("notifyActivityCommentsUpdate")
    public String plan_notifyActivityCommentsUpdate;
    @SerializedName("notifyNever")
    public String plan_notifyNever;
    @SerializedName("notifyType")
    public String plan_notifyType;
    @SerializedName("attOption")
    public String plan_attOption;
    @SerializedName("listActive")
    public String plan_listActive;
    /**
     * Kept as received text; no method here turns it into a time value or compares it.
     */
    @SerializedName("planUpdateTime")
    public String plan_planUpdateTime;
    @SerializedName("listMail")
    public String plan_listMail;
    @SerializedName("dailyDigest")
    public String plan_dailyDigest;
    @SerializedName("enableEntered")
    public String plan_enableEntered;
    @SerializedName("enableType")
    public String plan_enableType;
    @SerializedName("description")
    public String plan_description;
    @SerializedName("listType")
    public String plan_listType;
    /**
     * Activities come in as one string, not a parsed list, and no PlanActivity objects are built
     * from it in this class.
     */
    @SerializedName("activities")
    public String plan_activities;

    /**
     * Has no annotation, so under default naming Gson reads the key plan_active; it is a separate
     * field from plan_listActive, which comes from listActive, and nothing keeps the two in step.
     */
    public String plan_active;
    /**
     * Unread count from the unread key, stored as text; a missing key leaves it null, not zero.
     */
    @SerializedName("unread")
    public String alert_number;
    @SerializedName("chatId")
    public String plan_chatId;
    /**
     * The shared-plan block below is filled only when the JSON carries those keys, and accessType
     * here wins over AccessToken in getAccessToken.
     */
    @SerializedName("accessType")
    public String plan_shared_access_type;
    /**
     * Comes from planId and is distinct from plan_id, which reads listId, so a shared plan can
     * hold two id values.
     */
    @SerializedName("planId")
    public String plan_shared_plan_id;
    @SerializedName("privateLink")
    public String plan_shared_private_link;
    @SerializedName("shareEmailId")
    public String plan_shared_shared_email_id;
    @SerializedName("planUserId")
    public String plan_shared_plan_user_id;
    @SerializedName("shareId")
    public String plan_shared_share_id;

    /**
     * Private with no setter in this class, so only Gson's reflection fills it, and it is read
     * only through getAccessToken, where it ranks second.
     */
    @SerializedName("AccessToken")
    private String accessToken;

    /**
     * Stored as given; no method here applies it to the date or time fields.
     */
    @SerializedName("dateFormat")
    public String dateFormat;

    @SerializedName("imageName")
    public String imageName;

    /**
     * Client-side flags with no annotation; Gson builds the object through the implicit no-arg
     * constructor, so JSON without these keys keeps the false initializers.
     */
    public boolean is_last_row = false;
    public boolean isShared = false;
    public boolean isChatFolder = false;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Returns the first non-null of plan_shared_access_type and accessToken, else the fixed
     * fallback. Example: shared type null and AccessToken "X" gives "X"; shared type "Y" gives "Y"
     * whatever AccessToken holds. An empty string counts as non-null, so it is returned as is
     * rather than replaced.
     */
    public String getAccessToken() {
        if (plan_shared_access_type != null)
            return plan_shared_access_type;

        if (accessToken != null)
            return accessToken;

        // Reached only when both sources are null, so this method never returns null.
        return "V";
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Declared between the methods and unannotated, so under default naming Gson fills it only
     * from a type_image key.
     */
    public String type_image;

    public String getType_image() {
        return type_image;
    }

    public void setType_image(String type_image) {
        this.type_image = type_image;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_code() {
        return plan_code;
    }

    public void setPlan_code(String plan_code) {
        this.plan_code = plan_code;
    }

    public String getPlan_user_id() {
        return plan_user_id;
    }

    public void setPlan_user_id(String plan_user_id) {
        this.plan_user_id = plan_user_id;
    }

    public String getPlan_priority() {
        return plan_priority;
    }

    public void setPlan_priority(String plan_priority) {
        this.plan_priority = plan_priority;
    }

    public String getPlan_tags() {
        return plan_tags;
    }

    public void setPlan_tags(String plan_tags) {
        this.plan_tags = plan_tags;
    }

    public String getPlan_status() {
        return plan_status;
    }

    public void setPlan_status(String plan_status) {
        this.plan_status = plan_status;
    }

    public String getPlan_startDate() {
        return plan_startDate;
    }

    public void setPlan_startDate(String plan_startDate) {
        this.plan_startDate = plan_startDate;
    }

    public String getPlan_endDate() {
        return plan_endDate;
    }

    public void setPlan_endDate(String plan_endDate) {
        this.plan_endDate = plan_endDate;
    }

    public String getPlan_startTime() {
        return plan_startTime;
    }

    public void setPlan_startTime(String plan_startTime) {
        this.plan_startTime = plan_startTime;
    }

    public String getPlan_endTime() {
        return plan_endTime;
    }

    public void setPlan_endTime(String plan_endTime) {
        this.plan_endTime = plan_endTime;
    }

    public String getPlan_list_sort() {
        return plan_list_sort;
    }

    public void setPlan_list_sort(String plan_list_sort) {
        this.plan_list_sort = plan_list_sort;
    }

    public String getPlan_notifyEachTime() {
        return plan_notifyEachTime;
    }

    public void setPlan_notifyEachTime(String plan_notifyEachTime) {
        this.plan_notifyEachTime = plan_notifyEachTime;
    }

    public String getPlan_notifyActivityRelated() {
        return plan_notifyActivityRelated;
    }

    public void setPlan_notifyActivityRelated(String plan_notifyActivityRelated) {
        this.plan_notifyActivityRelated = plan_notifyActivityRelated;
    }

    public String getPlan_notifyStatusUpdate() {
        return plan_notifyStatusUpdate;
    }

    public void setPlan_notifyStatusUpdate(String plan_notifyStatusUpdate) {
        this.plan_notifyStatusUpdate = plan_notifyStatusUpdate;
    }

    public String getPlan_notifyActivityCommentsUpdate() {
        return plan_notifyActivityCommentsUpdate;
    }

    public void setPlan_notifyActivityCommentsUpdate(String plan_notifyActivityCommentsUpdate) {
        this.plan_notifyActivityCommentsUpdate = plan_notifyActivityCommentsUpdate;
    }

    public String getPlan_notifyNever() {
        return plan_notifyNever;
    }

    public void setPlan_notifyNever(String plan_notifyNever) {
        this.plan_notifyNever = plan_notifyNever;
    }

    public String getPlan_notifyType() {
        return plan_notifyType;
    }

    public void setPlan_notifyType(String plan_notifyType) {
        this.plan_notifyType = plan_notifyType;
    }

    public String getPlan_attOption() {
        return plan_attOption;
    }

    public void setPlan_attOption(String plan_attOption) {
        this.plan_attOption = plan_attOption;
    }

    public String getPlan_listActive() {
        return plan_listActive;
    }

    public void setPlan_listActive(String plan_listActive) {
        this.plan_listActive = plan_listActive;
    }

    public String getPlan_planUpdateTime() {
        return plan_planUpdateTime;
    }

    public void setPlan_planUpdateTime(String plan_planUpdateTime) {
        this.plan_planUpdateTime = plan_planUpdateTime;
    }

    public String getPlan_notifyDueDate() {
        return plan_notifyDueDate;
    }

    public void setPlan_notifyDueDate(String plan_notifyDueDate) {
        this.plan_notifyDueDate = plan_notifyDueDate;
    }

    public String getPlan_dailyDigest() {
        return plan_dailyDigest;
    }

    public void setPlan_dailyDigest(String plan_dailyDigest) {
        this.plan_dailyDigest = plan_dailyDigest;
    }

    public String getPlan_listMail() {
        return plan_listMail;
    }

    public void setPlan_listMail(String plan_listMail) {
        this.plan_listMail = plan_listMail;
    }

    public String getPlan_enableEntered() {
        return plan_enableEntered;
    }

    public void setPlan_enableEntered(String plan_enableEntered) {
        this.plan_enableEntered = plan_enableEntered;
    }

    public String getPlan_enableType() {
        return plan_enableType;
    }

    public void setPlan_enableType(String plan_enableType) {
        this.plan_enableType = plan_enableType;
    }

    public String getPlan_description() {
        return plan_description;
    }

    public void setPlan_description(String plan_description) {
        this.plan_description = plan_description;
    }

    public String getPlan_listType() {
        return plan_listType;
    }

    public void setPlan_listType(String plan_listType) {
        this.plan_listType = plan_listType;
    }

    public String getPlan_activities() {
        return plan_activities;
    }

    public void setPlan_activities(String plan_activities) {
        this.plan_activities = plan_activities;
    }

    public String getPlan_active() {
        return plan_active;
    }

    public void setPlan_active(String plan_active) {
        this.plan_active = plan_active;
    }

    public String getAlert_number() {
        return alert_number;
    }

    public void setAlert_number(String alert_number) {
        this.alert_number = alert_number;
    }

    public String getPlan_chatId() {
        return plan_chatId;
    }

    public void setPlan_chatId(String plan_chatId) {
        this.plan_chatId = plan_chatId;
    }

    public String getPlan_shared_share_id() {
        return plan_shared_share_id;
    }

    public void setPlan_shared_share_id(String plan_shared_share_id) {
        this.plan_shared_share_id = plan_shared_share_id;
    }

    public String getPlan_shared_plan_user_id() {
        return plan_shared_plan_user_id;
    }

    public void setPlan_shared_plan_user_id(String plan_shared_plan_user_id) {
        this.plan_shared_plan_user_id = plan_shared_plan_user_id;
    }

    public String getPlan_shared_shared_email_id() {
        return plan_shared_shared_email_id;
    }

    public void setPlan_shared_shared_email_id(String plan_shared_shared_email_id) {
        this.plan_shared_shared_email_id = plan_shared_shared_email_id;
    }

    public String getPlan_shared_private_link() {
        return plan_shared_private_link;
    }

    public void setPlan_shared_private_link(String plan_shared_private_link) {
        this.plan_shared_private_link = plan_shared_private_link;
    }

    public String getPlan_shared_plan_id() {
        return plan_shared_plan_id;
    }

    public void setPlan_shared_plan_id(String plan_shared_plan_id) {
        this.plan_shared_plan_id = plan_shared_plan_id;
    }

    public String getPlan_shared_access_type() {
        return plan_shared_access_type;
    }

    public void setPlan_shared_access_type(String plan_shared_access_type) {
        this.plan_shared_access_type = plan_shared_access_type;
    }

    /**
     * Reads the isShared field; Java allows the method and field to share a name because methods
     * and fields live in separate namespaces.
     */
    public boolean isShared() {
        return isShared;
    }

    /**
     * Sets only the flag; none of the plan_shared_* fields or the value of getAccessToken change
     * with it.
     */
    public void setShared(boolean shared) {
        isShared = shared;
    }

    public boolean isChatFolder() {
        return isChatFolder;
    }

    public void setChatFolder(boolean chatFolder) {
        isChatFolder = chatFolder;
    }

    /**
     * Fixed tag that list code can compare with "Header" and "Footer" from the other shown
     * PlanListRowType classes to tell row kinds apart.
     */
    @Override
    public String rowType() {
        return "Row";
    }
}
