// Stand-in for the orhanobut logger (com.orhanobut:logger 1.x): its LogLevel.
package com.orhanobut.logger;

public enum LogLevel {
    /** Every log line is written. */
    FULL,
    /** Nothing is written. */
    NONE
}
