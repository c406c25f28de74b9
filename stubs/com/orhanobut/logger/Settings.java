// Stand-in for the orhanobut logger (com.orhanobut:logger 1.x): the Settings that Logger.init returns.
package com.orhanobut.logger;

public final class Settings {

    int methodCount = 2;
    boolean showThreadInfo = true;
    LogLevel logLevel = LogLevel.FULL;

    /** How many calling methods are written above each message. */
    public Settings methodCount(int methodCount) {
        this.methodCount = Math.max(0, methodCount);
        return this;
    }

    public Settings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
