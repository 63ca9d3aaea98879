/*
 * Constant hosts for each environment, covering the API, H5 pages and upgrade config.
 * RequestServer.getBaseUrl picks an API host, and RouterJump.toWeb uses an H5 host as a prefix for
 * relative paths; both choose by the stored environment. Every value ends in a slash.
 */
package com.dalnetra.module_base.net;

public class UrlConfig {

    public static final String releaseHost = "https://api.appserver.example/";
    public static final String grayHost = "https://gray-api.appserver.example/";
    public static final String devHost = "https://dev-api.appserver.example/";
    public static final String dailyHost = "https://daily-api.appserver.example/";

    public static final String releaseH5 = "https://h5.appserver.example/";
    public static final String grayH5 = "https://gray-h5.appserver.example/";
    public static final String devH5 = "https://dev-h5.appserver.example/";
    public static final String dailyH5 = "https://daily-h5.appserver.example/";

    public static final String releaseUpgrade = "https://upgrade.appserver.example/appconfig/soundbox/";
    public static final String debugUpgrade = "https://daily-appconfig.appserver.example/";

}
