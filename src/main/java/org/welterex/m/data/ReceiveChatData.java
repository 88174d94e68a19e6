/*
 * Holds a chat reply from the server: a result code, which callers compare with "Y", and the
 * message rows.
 */
package org.welterex.m.data;

import org.welterex.m.notice.ChatMessage;

/** Chat rows as the server sends them: a result code and the rows. */
public class ReceiveChatData {
    private String result;
    private ChatMessage[] info;

    public String getResult() {
        return result;
    }

    public ChatMessage[] getInfo() {
        return info;
    }
}
