/*
 * Holds one settings row. NoticeAdapter changes checked in place when the row's switch flips, and
 * notiType is a bit that is ORed into the saved mask.
 */
package org.welterex.m.notice;

/** One row of the notice settings: rowType 1 is an entry, 2 a header; notiType is the type's bit (0 for none). */
public class NoticeItem {
    public String title;
    public String desc;
    public int rowType;
    public int notiType;
    public boolean checked;

    public NoticeItem(String title, String desc, int rowType, int notiType, boolean checked) {
        this.title = title;
        this.desc = desc;
        this.rowType = rowType;
        this.notiType = notiType;
        this.checked = checked;
    }
}
