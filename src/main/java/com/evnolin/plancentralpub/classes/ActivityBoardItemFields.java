/*
 * Mutable holder for one board activity: plan id, activity id, name, description, priority and due
 * value, all kept as strings, each with a getter and a setter.
 */
package com.evnolin.plancentralpub.classes;

public class ActivityBoardItemFields {
  private String actId;
  private String actName;
  private String actDesc;
  private String actPriority;
  private String actDue;
  private String actPlanId;

  /**
   * Arguments come in the order plan id, activity id, name, description, priority, due; because
   * all of them are strings, swapping two still compiles.
   */
  public ActivityBoardItemFields(String _actPlanId,String _actId, String _actName, String _actDesc,
                                 String _actPriority,String _actDue) {
    this.actPlanId = _actPlanId;
    this.actId = _actId;
    this.actName = _actName;
    this.actDesc = _actDesc;
    this.actPriority = _actPriority;
    this.actDue = _actDue;

  }
  public String getActPlanId(){
    return actPlanId;
  }
  public void setActPlanId(String actPlanId) {
    this.actPlanId = actPlanId;
  }

  public String getActId(){return actId;}
  public void setActId(String actId){this.actId = actId;}

  public String getActName(){return actName;}
  public void setActName(String actName){this.actName = actName;}

  public String getActDesc(){return actDesc;}
  public void setActDesc(String actDesc){this.actDesc = actDesc;}

  public String getActPriority(){return actPriority;}
  public void setActPriority(String actPriority){this.actPriority = actPriority;}

  public String getActDue(){return actDue;}
  public void setActDue(String actDue){this.actDue = actDue;}
}
