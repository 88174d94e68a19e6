/*
 * Holds one received notice for the list screen, with every field, msgSq included, kept as text.
 */
package org.welterex.m.notice;

/** One received notice in the list. */
public class NoticeEntry {
    public String title;
    public String newDate;
    public String image;
    public String contents;
    public String msgPath;
    public String msgSq;
}
