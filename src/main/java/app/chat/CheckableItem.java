/*
 * Mutable record with public fields: an int, a checked flag and ten string slots, each null until
 * set.
 */
package app.chat;

public class CheckableItem {
    public int no;
    public boolean iChecked;
    public String[] strValue = new String[10];
}
