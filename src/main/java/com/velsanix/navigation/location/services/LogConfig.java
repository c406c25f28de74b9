package com.velsanix.navigation.location.services;

/**
 * Settings of the offline positioning: the version, user and key written into each
 * OfflineRequest, the period of the position requests, and the error code of a result that
 * can't be parsed.
 */
public class LogConfig
{
    public static String version = "1.0";
    public static String user = "";
    public static String key = "";
    /** Milliseconds between two position requests. */
    public static long updateInterval = 1000;
    public static int parseErrorCode = -1;
}
