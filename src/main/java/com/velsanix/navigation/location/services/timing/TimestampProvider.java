package com.velsanix.navigation.location.services.timing;

/**
 * The clock of the positioning requests: wall-clock milliseconds.
 */
public class TimestampProvider
{
    public static long getTimestamp()
    {
        return System.currentTimeMillis();
    }
}
