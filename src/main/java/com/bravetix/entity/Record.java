/*
 * Holds one saved set of numbers together with its range, amount, source mode, repeat and sort
 * flags, exclusion values, remark, timestamps and a selection flag. It is a plain mutable bean
 * with no validation: each getter returns the field as last set, and each setter overwrites it.
 */
package com.bravetix.entity;

import java.util.Date;

public class Record {
    private long id;

    /**
     * Both number fields are kept as text; this class neither splits nor checks their format.
     */
    private String generatedNumbers;
    private String customSourceNumbers;

    /**
     * min and max are stored independently, so nothing here ensures that min is not above max or
     * that amount fits the range.
     */
    private int min;
    private int max;
    private int amount;
    /**
     * sourceMode, isRepeat and isSorted are plain ints with no enforced set of values, so the
     * meaning of each value is decided by the callers.
     */
    private int sourceMode;
    private int isRepeat;
    private int isSorted;

    private String remark;
    // 被排除的数字（相等或包含）
    private String excludedNumbersEqual;
    /**
     * Both exclusion fields are free-form strings that this class never parses; they are null
     * until set.
     */
    private String excludedNumbersContain;

    /**
     * createTime and date are separate fields, and setting one never updates the other, so callers
     * must keep them consistent.
     */
    private Date createTime;
    private String date;

    /**
     * Defaults to false on a new object, unlike the int flags above, which default to 0.
     */
    private boolean isSelected;//是否被选中

    public long getId() {
        return id;
    }

    public String getGeneratedNumbers() {
        return generatedNumbers;
    }

    public String getCustomSourceNumbers() {
        return customSourceNumbers;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getAmount() {
        return amount;
    }

    public int getSourceMode() {
        return sourceMode;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public int getIsSorted() {
        return isSorted;
    }

    public String getRemark() {
        return remark;
    }

    public String getExcludedNumbersEqual() {
        return excludedNumbersEqual;
    }

    public String getExcludedNumbersContain() {
        return excludedNumbersContain;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDate() {
        return date;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGeneratedNumbers(String generatedNumbers) {
        this.generatedNumbers = generatedNumbers;
    }

    public void setCustomSourceNumbers(String customSourceNumbers) {
        this.customSourceNumbers = customSourceNumbers;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setIsSorted(int isSorted) {
        this.isSorted = isSorted;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExcludedNumbersEqual(String excludedNumbersEqual) {
        this.excludedNumbersEqual = excludedNumbersEqual;
    }

    public void setExcludedNumbersContain(String excludedNumbersContain) {
        this.excludedNumbersContain = excludedNumbersContain;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
