/*
 * A plain holder for one upgrade offer: the target version code, its description, the download
 * address and a flag. Its setters store values as given, with no checks.
 */
package com.dalnetra.module_base.model;

/**
 * 应用升级配置；update 表示比当前版本新
 */
public class UpgradeBean {
    /**
     * An integer version code, unlike the text versions in UpgradeModel.
     */
    private int versionCode;
    private String versionDesc;
    private String downloadUrl;
    private boolean update;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
