/*
 * Holds a reply with a result code and an array of Notice rows. Each row carries a title, date,
 * image, text, path and numeric sequence as the server sends them.
 */
package org.welterex.m.data;

/** A page of received notices. */
public class ReceiveNoticeData {
    private String result;
    /**
     * This field has no default, so it stays null unless filled in, and readers must check it
     * before looping.
     */
    private Notice[] arrNoticeData;

    public String getResult() {
        return result;
    }

    public Notice[] getArrNoticeData() {
        return arrNoticeData;
    }

    /** One notice as the server sends it. */
    public static class Notice {
        private String title;
        private String newDate;
        private String msgImage;
        private String contents;
        private String msgPath;
        private int msgSq;

        public String getTitle() {
            return title;
        }

        public String getNewDate() {
            return newDate;
        }

        public String getMsgImage() {
            return msgImage;
        }

        public String getContents() {
            return contents;
        }

        public String getMsgPath() {
            return msgPath;
        }

        public int getMsgSq() {
            return msgSq;
        }
    }
}
