/*
 * Constants for the release build: the API and web app base URLs, application id, distribution
 * channel and version. DEBUG_MODE decides whether the React Native host enables developer support.
 */
package com.landatro.tiantanmrb;

public final class AppConfig {

    // Fields from build type: release
    public static final String EMPTY = "";
    public static final String API_BASE_URL = "https://api.medrecords.example/patientapi";
    public static final String APPLICATION_ID = "com.landatro.tiantanmrb";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG_MODE = false;
    public static final String CHANNEL = "tecent";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1";
    /**
     * MainApplication.initLogger compares the server base URL against this same literal to turn
     * logging off.
     */
    public static final String WEB_BASE_URL = "https://app.medrecords.example/records-webapp";
}
