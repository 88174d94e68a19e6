/*
 * Maps string names to fixed int values through public static final constants, with no methods or
 * other state; as compile-time constants they are copied into code that reads them, which must be
 * recompiled to see a changed value.
 */
package app.resources;

/**
 * Being final, the class cannot be extended; constants are read as Strings.name.
 */
public final class Strings {
    /**
     * The abc_ constants run without a gap from 2131755035 to 2131755061, one more per line in
     * declaration order.
     */
    public static final int abc_action_bar_home_description = 2131755035;
    public static final int abc_action_bar_up_description = 2131755036;
    public static final int abc_action_menu_overflow_description = 2131755037;
    public static final int abc_action_mode_done = 2131755038;
    public static final int abc_activity_chooser_view_see_all = 2131755039;
    public static final int abc_activitychooserview_choose_application = 2131755040;
    public static final int abc_capital_off = 2131755041;
    public static final int abc_capital_on = 2131755042;
    public static final int abc_menu_alt_shortcut_label = 2131755043;
    public static final int abc_menu_ctrl_shortcut_label = 2131755044;
    public static final int abc_menu_delete_shortcut_label = 2131755045;
    public static final int abc_menu_enter_shortcut_label = 2131755046;
    public static final int abc_menu_function_shortcut_label = 2131755047;
    public static final int abc_menu_meta_shortcut_label = 2131755048;
    public static final int abc_menu_shift_shortcut_label = 2131755049;
    public static final int abc_menu_space_shortcut_label = 2131755050;
    public static final int abc_menu_sym_shortcut_label = 2131755051;
    public static final int abc_prepend_shortcut_label = 2131755052;
    public static final int abc_search_hint = 2131755053;
    public static final int abc_searchview_description_clear = 2131755054;
    public static final int abc_searchview_description_query = 2131755055;
    public static final int abc_searchview_description_search = 2131755056;
    public static final int abc_searchview_description_submit = 2131755057;
    public static final int abc_searchview_description_voice = 2131755058;
    public static final int abc_shareactionprovider_share_with = 2131755059;
    public static final int abc_shareactionprovider_share_with_application = 2131755060;
    public static final int abc_toolbar_collapse_description = 2131755061;
    /**
     * The eight crop_image constants run 2131755101 to 2131755108 in declaration order, starting
     * 40 above the last abc_ value.
     */
    public static final int crop_image_activity_no_permissions = 2131755101;
    public static final int crop_image_activity_title = 2131755102;
    public static final int crop_image_menu_crop = 2131755103;
    public static final int crop_image_menu_flip = 2131755104;
    public static final int crop_image_menu_flip_horizontally = 2131755105;
    public static final int crop_image_menu_flip_vertically = 2131755106;
    public static final int crop_image_menu_rotate_left = 2131755107;
    public static final int crop_image_menu_rotate_right = 2131755108;
    /**
     * The last three names are spread apart, 2131755303, 2131755322 and 2131755329, so the values
     * do not form a dense range.
     */
    public static final int pick_image_intent_chooser_title = 2131755303;
    public static final int search_menu_title = 2131755322;
    /**
     * status_bar_notification_info_overflow holds the largest value here; every value in the class
     * is distinct and below Integer.MAX_VALUE.
     */
    public static final int status_bar_notification_info_overflow = 2131755329;
}
