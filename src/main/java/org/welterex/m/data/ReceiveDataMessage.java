/*
 * Holds a reply with a result code and a message text, which the chat send path parses as the new
 * message's id.
 */
package org.welterex.m.data;

/** The server's answer with a result code and a message. */
public class ReceiveDataMessage {
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
