/*
 * Plain holder for one custom plan field, with every value stored as a string.
 */
package com.evnolin.plancentralpub.classes;

public class PlanAddedField {
    public String fieldId;
    public String fieldVal;
    public String fieldDefault;
    public String fieldName;
    public String fieldType;
    public String fieldSort;
    public String planId;
}
