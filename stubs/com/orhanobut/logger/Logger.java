// Stand-in for the orhanobut logger (com.orhanobut:logger 1.x): Logger, writing through android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

/**
 * Writes formatted messages through android.util.Log, headed by the thread name and calling frames
 * that Settings asks for.
 */
public final class Logger {

    private static String tag = "PRETTYLOGGER";
    private static Settings settings = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        Logger.tag = tag;
        settings = new Settings();
        return settings;
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    private static void log(int priority, String message, Object... args) {
        if (settings.logLevel == LogLevel.NONE) {
            return;
        }
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        StringBuilder out = new StringBuilder();
        if (settings.showThreadInfo) {
            out.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int first = callerIndex(trace);
        for (int i = first; i < first + settings.methodCount && i < trace.length; i++) {
            StackTraceElement element = trace[i];
            out.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append(" (").append(element.getFileName()).append(':')
                    .append(element.getLineNumber()).append(")\n");
        }
        out.append(text);
        // One plain entry, unlike the orhanobut logger, which draws a box around each message and
        // splits long ones.
        Log.println(priority, tag, out.toString());
    }

    /** The first stack frame outside this class: the method that asked for the log line. */
    private static int callerIndex(StackTraceElement[] trace) {
        for (int i = 0; i < trace.length; i++) {
            if (trace[i].getClassName().equals(Logger.class.getName())) {
                for (int j = i; j < trace.length; j++) {
                    if (!trace[j].getClassName().equals(Logger.class.getName())) {
                        return j;
                    }
                }
            }
        }
        return trace.length;
    }
}
