/*
 * Carries upgrade data as strings and flags, with no logic of its own. Version comparison and the
 * effect of force are left to its users.
 */
package com.dalnetra.module_base.model;

/**
 * 应用升级信息：最新版本、最低可用版本、是否强制升级
 */
public class UpgradeModel {
    /**
     * Kept as text, so comparing versions needs parsing; plain string order puts "1.10" before
     * "1.9".
     */
    private String version;
    /**
     * Also text, and nothing in this class relates it to version or to force.
     */
    private String miniVersion;
    private boolean force;
    private String versionDesc;
    private String downloadUrl;
    private String browserUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMiniVersion() {
        return miniVersion;
    }

    public void setMiniVersion(String miniVersion) {
        this.miniVersion = miniVersion;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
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

    public String getBrowserUrl() {
        return browserUrl;
    }

    public void setBrowserUrl(String browserUrl) {
        this.browserUrl = browserUrl;
    }
}
