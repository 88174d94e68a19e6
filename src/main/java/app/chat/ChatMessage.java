/*
 * Holds one chat message's id, text, date string, sender side and a show-time flag; fields are set
 * only by the constructors and read through getters.
 */
package app.chat;

import java.io.Serializable;

public class ChatMessage  implements Serializable {

    private String content;
    private String date;
    private long id;
    private boolean fromMe;
    private boolean showTime ;

    /**
     * Defaults showTime to true; the five-argument constructor lets the caller choose it.
     */
    public ChatMessage(long id, String content, boolean fromMe, String date ) {
        this.showTime = true ;
        this.id = id;
        this.date = date;
        this.content = content;
        this.fromMe = fromMe;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isShowTime() {
        return showTime;
    }

    /**
     * Unlike the four-argument form, showTime comes before date in the argument list.
     */
    public ChatMessage(long id, String content, boolean fromMe, boolean showTime,   String date ) {
        this.id = id;
        this.date = date;
        this.content = content;
        this.fromMe = fromMe;
        this.showTime = showTime ;
    }
}
