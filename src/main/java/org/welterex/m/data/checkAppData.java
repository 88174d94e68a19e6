/*
 * Holds the server's answer to the app status check: a result code, an action for the app to take
 * and a message to show with it.
 */
package org.welterex.m.data;

/** The server's answer to the app status check: result, the action to take and its message. */
public class checkAppData {
    private String result;
    private String action;
    private String message;

    public String getResult() {
        return result;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
