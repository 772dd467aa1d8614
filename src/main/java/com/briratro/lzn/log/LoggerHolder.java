package com.briratro.lzn.log;

/**
 * Hands out one lazily created Logger shared by every caller and sets its tag on each call; a null
 * or empty tag becomes CommonLog, so the most recent caller's tag applies to everyone.
 */
public class LoggerHolder {

    private static Logger instance;

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        instance.setTag("CommonLog");
        return instance;
    }

    public static Logger getInstance(String tag) {
        if (instance == null) {
            instance = new Logger();
        }
        if (tag == null || tag.length() < 1) {
            instance.setTag("CommonLog");
        } else {
            instance.setTag(tag);
        }
        return instance;
    }

}
