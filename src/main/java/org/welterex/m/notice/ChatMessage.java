/*
 * Plain holder for one chat message's values, all kept as strings, including the times and the
 * sender flag. The fields have package access, which ChatListAdapter in the same package uses to
 * read contents, isSender, sendUserId, receiveUserId and picPath directly. The upper-case getters
 * and setters offer the same values to other code, with one pair per field.
 */
package org.welterex.m.notice;

public class ChatMessage {

    String msgSerial;
    String userSerial;
    String appSerial;
    String sendUserId;
    String receiveUserId;
    String sendContents;
    String contents;
    String sendTime;
    String readTime;
    String deleteTime;
    /**
     * ChatListAdapter checks this only against "Y"; any other value, null included, takes the
     * other branch.
     */
    String isSender;
    /**
     * Holds a path, not a full address; the adapter puts the server URL in front of it.
     */
    String picPath;

    /**
     * Accessor names differ from field names: getAPP_SRNO, for example, returns appSerial. Match
     * each accessor by the field it returns, not by its name.
     */
    public String getAPP_SRNO() {
        return appSerial;
    }

    public String getCONTENTS() {
        return contents;
    }

    public String getDELETE_DTTM() {
        return deleteTime;
    }

    public String getIS_SENDER() {
        return isSender;
    }

    public String getMSG_SRNO() {
        return msgSerial;
    }

    public String getPIC_PATH() {
        return picPath;
    }

    public String getREAD_DTTM() {
        return readTime;
    }

    public String getRECEIVE_USER_ID() {
        return receiveUserId;
    }

    public String getSEND_CONTENTS() {
        return sendContents;
    }

    public String getSEND_DTTM() {
        return sendTime;
    }

    public String getSEND_USER_ID() {
        return sendUserId;
    }

    public String getUSER_SRNO() {
        return userSerial;
    }


    /**
     * Each setter stores its argument as given, with no checks, so null is accepted.
     */
    public void setAPP_SRNO(String app_srno) {
        this.appSerial = app_srno;
    }

    public void setCONTENTS(String contents) {
        this.contents = contents;
    }

    public void setDELETE_DTTM(String delete_dttm) {
        this.deleteTime = delete_dttm;
    }

    public void setIS_SENDER(String is_sender) {
        this.isSender = is_sender;
    }

    public void setMSG_SRNO(String msg_srno) {
        this.msgSerial = msg_srno;
    }

    public void setPIC_PATH(String pic_path) {
        this.picPath = pic_path;
    }

    public void setREAD_DTTM(String read_dttm) {
        this.readTime = read_dttm;
    }

    public void setRECEIVE_USER_ID(String receive_user_id) {
        this.receiveUserId = receive_user_id;
    }

    public void setSEND_CONTENTS(String send_contents) {
        this.sendContents = send_contents;
    }

    public void setSEND_DTTM(String send_dttm) {
        this.sendTime = send_dttm;
    }

    public void setSEND_USER_ID(String send_user_id) {
        this.sendUserId = send_user_id;
    }

    public void setUSER_SRNO(String user_srno) {
        this.userSerial = user_srno;
    }
}
