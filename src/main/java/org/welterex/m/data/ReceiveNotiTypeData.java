/*
 * Holds a reply listing the notices of one notice type with its result code, using the Notice row
 * shape of ReceiveNoticeData.
 */
package org.welterex.m.data;

/** A page of received notices of one notice type. */
public class ReceiveNotiTypeData {
    private String result;
    private ReceiveNoticeData.Notice[] arrNotiTypeData;

    public String getResult() {
        return result;
    }

    public ReceiveNoticeData.Notice[] getArrNotiTypeData() {
        return arrNotiTypeData;
    }
}
