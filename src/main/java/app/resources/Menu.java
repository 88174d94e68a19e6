/*
 * Holds one int constant, crop_image_menu, as a compile-time value copied into code that uses it.
 */
package app.resources;

public final class Menu {
    public static final int crop_image_menu = 2131492864;
}
