package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * Push message payload. channel "tese" and "sign" can be muted in the push settings.
 */
public class PushModel implements Serializable {

    private String channel;
    private String title;
    private String text;
    private String content;

    public String getChannel() {
        return channel;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return content;
    }
}
