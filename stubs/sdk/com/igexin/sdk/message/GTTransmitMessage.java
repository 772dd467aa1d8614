// Stand-in for the Getui push SDK GTTransmitMessage class (the real SDK is not served by any registry).
package com.igexin.sdk.message;

/**
 * A pass-through push message: an id and the payload bytes.
 */
public class GTTransmitMessage {
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, byte[] payload) {
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
