/*
 * Plain holder for one biller form field, filled through setters; text values start null, the int
 * values 0 and mandatory false until set.
 */
package com.norvalia.model;

/**
 * One input field of a utility biller's form (UB_GetFieldList).
 */
public class FormField {

    private String fieldId, fieldName, fieldType;
    /**
     * The class only stores these ints and gives their values no meaning; they start at 0.
     */
    private int maxLength, primaryFlag, amountFlag;
    private boolean mandatory;

    public String getFieldId() { return fieldId; }
    public void setFieldId(String fieldId) { this.fieldId = fieldId; }

    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }

    public String getFieldType() { return fieldType; }
    public void setFieldType(String fieldType) { this.fieldType = fieldType; }

    public int getMaxLength() { return maxLength; }
    /**
     * No check is made here, and 0 is also the value before it is set, so unset cannot be told
     * apart from zero.
     */
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    public int getPrimaryFlag() { return primaryFlag; }
    public void setPrimaryFlag(int primaryFlag) { this.primaryFlag = primaryFlag; }

    public int getAmountFlag() { return amountFlag; }
    public void setAmountFlag(int amountFlag) { this.amountFlag = amountFlag; }

    public boolean isMandatory() { return mandatory; }
    public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
}
