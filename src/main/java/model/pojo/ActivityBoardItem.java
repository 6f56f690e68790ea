/*
 * Plain data holder with fifty-five String fields and a getter and setter for each, and no other
 * logic. Every value, including ids, dates, times, sort keys and flag-like fields, is kept as
 * text, so any parsing, comparison or numeric use happens in calling code. Fields start as null
 * and stay null until a setter or a reflective mapper fills them. Nothing validates or links them,
 * so, for example, actPlanId and plan_id can hold different values without complaint.
 */
package model.pojo;

/**
 * Mixes field name styles, with type_id, plan_id and type_title using underscores and the rest
 * camelCase. If a name-matching JSON mapper such as Gson fills this class, each field name is the
 * key it reads, so renaming a field leaves it null.
 */
public class ActivityBoardItem {

    /**
     * The underscore name carries into setType_id and getType_id, so code that derives property
     * names from getters sees type_id.
     */
    private String type_id;
    /**
     * Ids are text, so checks need equals: == tests identity and can fail for equal ids built
     * separately.
     */
    private String actId;
    private String sectionId;
    private String actPlanId;
    private String actPlanCode;
    private String actUserId;
    private String actName;
    private String actDesc;
    private String actPriority;
    /**
     * Status is free text, and nothing here restricts it to the values held in ActivityBoard's
     * statuses list.
     */
    private String actStatus;
    /**
     * Start and end are each split into a date field and a time field. Combining them into one
     * instant is up to the caller, and either half may be null on its own.
     */
    private String actStartDate;
    private String actStartTime;
    private String actEndDate;
    private String actEndTime;
    /**
     * Sort keys are strings, so String.compareTo puts "10" before "9" because '1' < '9'. Numeric
     * order needs Integer.parseInt first, which throws on null or non-digit text.
     */
    private String actSort;
    /**
     * A second sort key stored independently of actSort, so setting one never changes the other.
     */
    private String tilesSort;
    /**
     * Flag-like fields such as actActive and isArchived are strings, so a check must compare text
     * with equals and handle null instead of testing a boolean.
     */
    private String actActive;
    private String isArchived;
    /**
     * The update stamp and whoUpdated are plain text with no format rule enforced.
     */
    private String actUpdatedOn;
    private String actMail;
    private String whoUpdated;
    /**
     * Kept separately from actPlanId; the two are stored and read independently.
     */
    private String plan_id;
    private String type_title;
    /**
     * From here the list fields repeat the act pattern of id, code, user id, name, priority,
     * status, dates, times and sort as a second independent set. Setting one group never touches
     * the other.
     */
    private String listId;
    private String listCode;
    private String listUserId;
    private String listName;
    private String listTags;
    private String listPriority;
    private String listStatus;
    private String listStartDate;
    private String listStartTime;
    private String listEndDate;
    private String listEndTime;
    private String listSort;
    /**
     * The notify fields are separate strings, and nothing keeps them consistent, so notifyNever
     * and notifyEachTime can both be set at once.
     */
    private String notifyEachTime;
    private String notifyActivityRelated;
    private String notifyStatusUpdate;
    private String notifyActivityCommentsUpdate;
    private String notifyNever;
    private String notifyType;
    private String attOption;
    private String listActive;
    private String planUpString;
    private String notifyDueDate;
    private String dailyDigest;
    private String listMail;
    private String enableEntered;
    private String enableType;
    private String description;
    private String listType;
    private String planPhoto;
    private String imageName;
    /**
     * A single String, so any structure inside it is for callers to parse.
     */
    private String taskstatuslist;
    private String updates;

    /**
     * Setters store the reference as given, with no trimming or null check, and getters return it
     * unchanged, so null round-trips.
     */
    public void setType_id(String type_id){
        this.type_id = type_id;
    }
    public String getType_id(){
        return this.type_id;
    }
    public void setActId(String actId){
        this.actId = actId;
    }
    public String getActId(){
        return this.actId;
    }
    public void setSectionId(String sectionId){
        this.sectionId = sectionId;
    }
    public String getSectionId(){
        return this.sectionId;
    }
    public void setActPlanId(String actPlanId){
        this.actPlanId = actPlanId;
    }
    public String getActPlanId(){
        return this.actPlanId;
    }
    public void setActPlanCode(String actPlanCode){
        this.actPlanCode = actPlanCode;
    }
    public String getActPlanCode(){
        return this.actPlanCode;
    }
    public void setActUserId(String actUserId){
        this.actUserId = actUserId;
    }
    public String getActUserId(){
        return this.actUserId;
    }
    public void setActName(String actName){
        this.actName = actName;
    }
    public String getActName(){
        return this.actName;
    }
    public void setActDesc(String actDesc){
        this.actDesc = actDesc;
    }
    public String getActDesc(){
        return this.actDesc;
    }
    public void setActPriority(String actPriority){
        this.actPriority = actPriority;
    }
    public String getActPriority(){
        return this.actPriority;
    }
    public void setActStatus(String actStatus){
        this.actStatus = actStatus;
    }
    public String getActStatus(){
        return this.actStatus;
    }
    public void setActStartDate(String actStartDate){
        this.actStartDate = actStartDate;
    }
    public String getActStartDate(){
        return this.actStartDate;
    }
    public void setActStartTime(String actStartTime){
        this.actStartTime = actStartTime;
    }
    public String getActStartTime(){
        return this.actStartTime;
    }
    public void setActEndDate(String actEndDate){
        this.actEndDate = actEndDate;
    }
    public String getActEndDate(){
        return this.actEndDate;
    }
    public void setActEndTime(String actEndTime){
        this.actEndTime = actEndTime;
    }
    public String getActEndTime(){
        return this.actEndTime;
    }
    public void setActSort(String actSort){
        this.actSort = actSort;
    }
    public String getActSort(){
        return this.actSort;
    }
    /**
     * Follows the same set and get contract as the multi-line accessors, written on one line each.
     */
    public void setTilesSort(String tilesSort) {this.tilesSort = tilesSort;}
    public String getTilesSort(){return this.tilesSort;}
    public void setActActive(String actActive){
        this.actActive = actActive;
    }
    public String getActActive(){
        return this.actActive;
    }
    /**
     * Named setIsArchived and getIsArchived rather than isArchived(), because the field is a
     * String: bean-style is-getters apply only to boolean properties.
     */
    public void setIsArchived(String isArchived){
        this.isArchived = isArchived;
    }
    public String getIsArchived(){
        return this.isArchived;
    }
    public void setActUpdatedOn(String actUpdatedOn){
        this.actUpdatedOn = actUpdatedOn;
    }
    public String getActUpdatedOn(){
        return this.actUpdatedOn;
    }
    public void setActMail(String actMail){
        this.actMail = actMail;
    }
    public String getActMail(){
        return this.actMail;
    }
    public void setWhoUpdated(String whoUpdated){
        this.whoUpdated = whoUpdated;
    }
    public String getWhoUpdated(){
        return this.whoUpdated;
    }
    public void setPlan_id(String plan_id){
        this.plan_id = plan_id;
    }
    public String getPlan_id(){
        return this.plan_id;
    }
    public void setType_title(String type_title){
        this.type_title = type_title;
    }
    public String getType_title(){
        return this.type_title;
    }
    public void setListId(String listId){
        this.listId = listId;
    }
    public String getListId(){
        return this.listId;
    }
    public void setListCode(String listCode){
        this.listCode = listCode;
    }
    public String getListCode(){
        return this.listCode;
    }
    public void setListUserId(String listUserId){
        this.listUserId = listUserId;
    }
    public String getListUserId(){
        return this.listUserId;
    }
    public void setListName(String listName){
        this.listName = listName;
    }
    public String getListName(){
        return this.listName;
    }
    public void setListTags(String listTags){
        this.listTags = listTags;
    }
    public String getListTags(){
        return this.listTags;
    }
    public void setListPriority(String listPriority){
        this.listPriority = listPriority;
    }
    public String getListPriority(){
        return this.listPriority;
    }
    public void setListStatus(String listStatus){
        this.listStatus = listStatus;
    }
    public String getListStatus(){
        return this.listStatus;
    }
    public void setListStartDate(String listStartDate){
        this.listStartDate = listStartDate;
    }
    public String getListStartDate(){
        return this.listStartDate;
    }
    public void setListStartTime(String listStartTime){
        this.listStartTime = listStartTime;
    }
    public String getListStartTime(){
        return this.listStartTime;
    }
    public void setListEndDate(String listEndDate){
        this.listEndDate = listEndDate;
    }
    public String getListEndDate(){
        return this.listEndDate;
    }
    public void setListEndTime(String listEndTime){
        this.listEndTime = listEndTime;
    }
    public String getListEndTime(){
        return this.listEndTime;
    }
    public void setListSort(String listSort){
        this.listSort = listSort;
    }
    public String getListSort(){
        return this.listSort;
    }
    public void setNotifyEachTime(String notifyEachTime){
        this.notifyEachTime = notifyEachTime;
    }
    public String getNotifyEachTime(){
        return this.notifyEachTime;
    }
    public void setNotifyActivityRelated(String notifyActivityRelated){
        this.notifyActivityRelated = notifyActivityRelated;
    }
    public String getNotifyActivityRelated(){
        return this.notifyActivityRelated;
    }
    public void setNotifyStatusUpdate(String notifyStatusUpdate){
        this.notifyStatusUpdate = notifyStatusUpdate;
    }
    public String getNotifyStatusUpdate(){
        return this.notifyStatusUpdate;
    }
    public void setNotifyActivityCommentsUpdate(String notifyActivityCommentsUpdate){
        this.notifyActivityCommentsUpdate = notifyActivityCommentsUpdate;
    }
    public String getNotifyActivityCommentsUpdate(){
        return this.notifyActivityCommentsUpdate;
    }
    public void setNotifyNever(String notifyNever){
        this.notifyNever = notifyNever;
    }
    public String getNotifyNever(){
        return this.notifyNever;
    }
    public void setNotifyType(String notifyType){
        this.notifyType = notifyType;
    }
    public String getNotifyType(){
        return this.notifyType;
    }
    public void setAttOption(String attOption){
        this.attOption = attOption;
    }
    public String getAttOption(){
        return this.attOption;
    }
    public void setListActive(String listActive){
        this.listActive = listActive;
    }
    public String getListActive(){
        return this.listActive;
    }
    public void setPlanUpString(String planUpString){
        this.planUpString = planUpString;
    }
    public String getPlanUpString(){
        return this.planUpString;
    }
    public void setNotifyDueDate(String notifyDueDate){
        this.notifyDueDate = notifyDueDate;
    }
    public String getNotifyDueDate(){
        return this.notifyDueDate;
    }
    public void setDailyDigest(String dailyDigest){
        this.dailyDigest = dailyDigest;
    }
    public String getDailyDigest(){
        return this.dailyDigest;
    }
    public void setListMail(String listMail){
        this.listMail = listMail;
    }
    public String getListMail(){
        return this.listMail;
    }
    public void setEnableEntered(String enableEntered){
        this.enableEntered = enableEntered;
    }
    public String getEnableEntered(){
        return this.enableEntered;
    }
    public void setEnableType(String enableType){
        this.enableType = enableType;
    }
    public String getEnableType(){
        return this.enableType;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public String getDescription(){
        return this.description;
    }
    public void setListType(String listType){
        this.listType = listType;
    }
    public String getListType(){
        return this.listType;
    }
    public void setPlanPhoto(String planPhoto){
        this.planPhoto = planPhoto;
    }
    public String getPlanPhoto(){
        return this.planPhoto;
    }
    public void setImageName(String imageName){
        this.imageName = imageName;
    }
    public String getImageName(){
        return this.imageName;
    }
    public void setTaskstatuslist(String taskstatuslist){
        this.taskstatuslist = taskstatuslist;
    }
    public String getTaskstatuslist(){
        return this.taskstatuslist;
    }
    public void setUpdates(String updates){
        this.updates = updates;
    }
    public String getUpdates(){
        return this.updates;
    }


}
