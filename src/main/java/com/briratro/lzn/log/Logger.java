/*
 * Writes Android log messages at info, error and debug priority, each prefixed with the thread id
 * and the file and line of the first stack frame outside this class. The static level threshold
 * gates every message, and the static debug flag also gates the IfDebug variants, so both settings
 * are shared by all instances. Only the tag belongs to an instance.
 */
package com.briratro.lzn.log;

import android.util.Log;

/**
 * 日志工具
 *
 */

public class Logger {
    /**
     * A message is written when this is at most its priority; for example, WARN (5) suppresses
     * info (4) and debug (3) but keeps error (6).
     */
    public static int level = Log.VERBOSE;
    public static boolean debug = false;
    private String tag = "CommonLog";

    public Logger() {
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    private String getCallerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null)
            return null;
        for (StackTraceElement trace : stackTrace) {
            String className = trace.getClassName();
            // Skips native frames, Thread frames from getStackTrace itself and this class's own
            // frames, so the first remaining frame is the code that called info, error or debug.
            if (trace.isNativeMethod() || className.equals(Thread.class.getName())
                            || className.equals(getClass().getName())) {
                continue;
            }
            return "[" + Thread.currentThread().getId() + ": " + trace.getFileName() + ":"
                            + trace.getLineNumber() + "]";
        }
        return null;
    }

    /** I level的日志 **/
    public void info(Object msg) {
        if (Logger.level <= Log.INFO) {
            String caller = getCallerLocation();
            // If no caller frame is found, only the message text is logged, without a location
            // prefix.
            if (caller == null) {
                caller = msg.toString();
            } else {
                caller = caller + " - " + msg;
            }
            Log.i(tag, caller);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** debug模式下I level的日志 **/
    public void infoIfDebug(Object msg) {
        if (Logger.debug) {
            info(msg);
        }
    }

    /** E level的日志 **/
    public void error(Object msg) {
        if (Logger.level <= Log.ERROR) {
            String caller = getCallerLocation();
            if (caller == null) {
                caller = msg.toString();
            } else {
                caller = caller + " - " + msg;
            }
            Log.e(tag, caller);
        }
    }

    /** debug模式下E level的日志 **/
    public void errorIfDebug(Object msg) {
        if (Logger.debug) {
            error(msg);
        }
    }

    /** D level的日志 **/
    public void debug(Object msg) {
        if (Logger.level <= Log.DEBUG) {
            String caller = getCallerLocation();
            if (caller == null) {
                caller = msg.toString();
            } else {
                caller = caller + " - " + msg;
            }
            Log.d(tag, caller);
        }
    }

    /** debug模式下D level的日志 **/
    public void debugIfDebug(Object msg) {
        if (Logger.debug) {
            debug(msg);
        }
    }
}
