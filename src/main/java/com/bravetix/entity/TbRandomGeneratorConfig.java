/*
 * Carries one version-update configuration: the package name, new version code, download
 * locations, force-update and charge flags, price, share text, charge contact text, trial days and
 * timestamps. It is a serializable bean whose boxed fields start as null and are returned as
 * stored. The one exception is the version code, whose getter turns null into 0.
 */
package com.bravetix.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Description : 版本升级配置
 */
public class TbRandomGeneratorConfig implements Serializable {
    /**
     * Fixed explicitly so that serialization does not depend on a computed class fingerprint;
     * change it only if previously serialized forms must stop deserializing.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it stays null until set, unlike a primitive id, which would default to 0.
     */
    private Long id;
    /**
     * 应用包名
     */
    private String packageName;
    /**
     * 新版本号（非版本名称）
     */
    private Integer newVersionCode;
    /**
     * 版本 下载 地址 url
     */
    private String downloadUrl;
    /**
     * 应用下载页面地址
     */
    private String downloadPageUrl;
    /**
     * 是否强制更新
     */
    private Boolean isForceUpdate;
    /**
     * 版本更新信息
     */
    private String updateMessage;
    /**
     * 是否收费
     */
    private Boolean whetherToCharge;
    /**
     * 软件收费额度
     */
    private Integer price;

    /**
     * 分享软件的内容
     */

    private String shareContent;
    /**
     * 充值账号信息
     */
    private String chargeContactInfo;
    /**
     * 免费使用天数
     */
    private Integer trialDays;
    /**
     * 修改时间
     */
    private Date updateTime;
    /**
     * 创建时间
     */
    private Date createTime;

    public String getChargeContactInfo() {
        return chargeContactInfo;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDownloadPageUrl() {
        return downloadPageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Long getId() {
        return id;
    }

    /**
     * May return null; using it directly in a boolean condition unboxes it and throws
     * NullPointerException when unset.
     */
    public Boolean getIsForceUpdate() {
        return isForceUpdate;
    }

    public Integer getNewVersionCode() {
        // Only this getter substitutes a default. The field stays null after
        // setNewVersionCode(null), but it reads as 0. For example, compared against an installed
        // version code of 5, an unset config gives 0 < 5 and so never looks newer.
        return null == newVersionCode? 0 : newVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * May be null, as may getTrialDays; unboxing either into an int without a check throws
     * NullPointerException.
     */
    public Integer getPrice() {
        return price;
    }

    public String getShareContent(){
        return shareContent;
    }

    public Integer getTrialDays() {
        return trialDays;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Same null rule as getIsForceUpdate: unset reads as null, not false.
     */
    public Boolean getWhetherToCharge() {
        return whetherToCharge;
    }

    public void setChargeContactInfo(String chargeContactInfo) {
        this.chargeContactInfo = chargeContactInfo;
    }
    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDownloadPageUrl(String downloadPageUrl) {
        this.downloadPageUrl = downloadPageUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsForceUpdate(Boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public void setNewVersionCode(Integer newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setTrialDays(Integer trialDays) {
        this.trialDays = trialDays;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setWhetherToCharge(Boolean whetherToCharge) {
        this.whetherToCharge = whetherToCharge;
    }
}
