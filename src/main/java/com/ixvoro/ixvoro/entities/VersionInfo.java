/*
 * Holds three values, a version string, a boolean flag and a URL string, behind getters and
 * setters, with no logic of its own.
 */
package com.ixvoro.ixvoro.entities;

public class VersionInfo {
    String NewVersion;
    boolean GetNewVersion;
    String AppStoreUrl;

    public String getNewVersion() {
        return NewVersion;
    }

    public void setNewVersion(String newVersion) {
        NewVersion = newVersion;
    }

    /**
     * The getter uses the is-prefix convention for booleans, which doubles the verb in its name.
     */
    public boolean isGetNewVersion() {
        return GetNewVersion;
    }

    public void setGetNewVersion(boolean getNewVersion) {
        GetNewVersion = getNewVersion;
    }

    public String getAppStoreUrl() {
        return AppStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        AppStoreUrl = appStoreUrl;
    }
}
