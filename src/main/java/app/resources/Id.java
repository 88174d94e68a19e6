/*
 * Maps view names to fixed int values, one public static final constant per name, with no methods
 * and no other state. Each is a compile-time constant, so code using it gets the number copied in
 * at compile time, and a changed value reaches that code only after it is recompiled. No two
 * constants here share a value, so they can all be case labels of a single switch.
 */
package app.resources;

/**
 * Being final, the class cannot be subclassed; its members are read as Id.name without any
 * instance.
 */
public final class Id {
    /**
     * CropOverlayView and CropProgressBar hold consecutive values, 2131230724 and 2131230725.
     */
    public static final int CropOverlayView = 2131230724;
    public static final int CropProgressBar = 2131230725;
    public static final int ImageView_image = 2131230728;
    /**
     * From action_bar through activity_chooser_view_content each value is one more than the one
     * before, 2131230776 up to 2131230794.
     */
    public static final int action_bar = 2131230776;
    public static final int action_bar_activity_content = 2131230777;
    public static final int action_bar_container = 2131230778;
    public static final int action_bar_root = 2131230779;
    public static final int action_bar_spinner = 2131230780;
    public static final int action_bar_subtitle = 2131230781;
    public static final int action_bar_title = 2131230782;
    public static final int action_container = 2131230783;
    public static final int action_context_bar = 2131230784;
    public static final int action_divider = 2131230785;
    public static final int action_image = 2131230786;
    public static final int action_menu_divider = 2131230787;
    public static final int action_menu_presenter = 2131230788;
    public static final int action_mode_bar = 2131230789;
    public static final int action_mode_bar_stub = 2131230790;
    public static final int action_mode_close_button = 2131230791;
    public static final int action_text = 2131230792;
    public static final int actions = 2131230793;
    public static final int activity_chooser_view_content = 2131230794;
    public static final int add = 2131230795;
    public static final int alertTitle = 2131230798;
    public static final int async = 2131230811;
    public static final int blocking = 2131230822;
    public static final int bottom = 2131230823;
    public static final int buttonPanel = 2131230835;
    public static final int center = 2131230844;
    public static final int centerCrop = 2131230845;
    public static final int centerInside = 2131230846;
    public static final int checkbox = 2131230852;
    public static final int chronometer = 2131230859;
    /**
     * content and contentPanel are consecutive, 2131230873 and 2131230874.
     */
    public static final int content = 2131230873;
    public static final int contentPanel = 2131230874;
    /**
     * The six crop_image_menu constants run 2131230882 to 2131230887 in declaration order.
     */
    public static final int crop_image_menu_crop = 2131230882;
    public static final int crop_image_menu_flip = 2131230883;
    public static final int crop_image_menu_flip_horizontally = 2131230884;
    public static final int crop_image_menu_flip_vertically = 2131230885;
    public static final int crop_image_menu_rotate_left = 2131230886;
    public static final int crop_image_menu_rotate_right = 2131230887;
    /**
     * Declaration order is not value order: cropImageView holds 2131230881, below the six
     * crop_image_menu entries above it, so nothing should rely on values rising line by line.
     */
    public static final int cropImageView = 2131230881;
    public static final int custom = 2131230889;
    public static final int customPanel = 2131230890;
    public static final int decor_content_parent = 2131230896;
    public static final int default_activity_button = 2131230897;
    public static final int edit_query = 2131230932;
    public static final int end = 2131230936;
    public static final int expand_activities_button = 2131230943;
    public static final int expanded_menu = 2131230944;
    public static final int fitCenter = 2131230955;
    public static final int forever = 2131230963;
    public static final int group_divider = 2131230975;
    public static final int home = 2131230981;
    public static final int icon = 2131230987;
    public static final int icon_group = 2131230988;
    public static final int image = 2131230993;
    public static final int info = 2131231000;
    public static final int italic = 2131231003;
    public static final int left = 2131231040;
    /**
     * line1 and line3 hold the adjacent values 2131231044 and 2131231045, so the digits in the
     * names do not track the numbers.
     */
    public static final int line1 = 2131231044;
    public static final int line3 = 2131231045;
    public static final int listMode = 2131231047;
    public static final int list_item = 2131231048;
    public static final int message = 2131231097;
    /**
     * multiply jumps to 2131231130 from message's 2131231097; gaps like this mean the values are
     * not a dense range that could index an array directly.
     */
    public static final int multiply = 2131231130;
    public static final int none = 2131231152;
    public static final int normal = 2131231153;
    /**
     * The three notification_ constants, off and on run 2131231155 to 2131231159 without a gap.
     */
    public static final int notification_background = 2131231155;
    public static final int notification_main_column = 2131231156;
    public static final int notification_main_column_container = 2131231157;
    public static final int off = 2131231158;
    public static final int on = 2131231159;
    public static final int onTouch = 2131231161;
    public static final int oval = 2131231164;
    public static final int parentPanel = 2131231169;
    public static final int progress_circular = 2131231182;
    public static final int progress_horizontal = 2131231183;
    public static final int radio = 2131231185;
    public static final int rectangle = 2131231187;
    public static final int right = 2131231192;
    public static final int right_icon = 2131231194;
    public static final int right_side = 2131231195;
    public static final int screen = 2131231202;
    public static final int scrollIndicatorDown = 2131231204;
    public static final int scrollIndicatorUp = 2131231205;
    public static final int scrollView = 2131231206;
    /**
     * The search_ run from search_badge to select_dialog_listview climbs by one each step,
     * 2131231208 to 2131231218.
     */
    public static final int search_badge = 2131231208;
    public static final int search_bar = 2131231209;
    public static final int search_button = 2131231210;
    public static final int search_close_btn = 2131231211;
    public static final int search_edit_frame = 2131231212;
    public static final int search_go_btn = 2131231213;
    public static final int search_mag_icon = 2131231214;
    public static final int search_plate = 2131231215;
    public static final int search_src_text = 2131231216;
    public static final int search_voice_btn = 2131231217;
    public static final int select_dialog_listview = 2131231218;
    public static final int shortcut = 2131231224;
    public static final int spacer = 2131231238;
    public static final int split_action_bar = 2131231241;
    /**
     * src_atop, src_in and src_over run 2131231246 to 2131231248, and start follows at 2131231250.
     */
    public static final int src_atop = 2131231246;
    public static final int src_in = 2131231247;
    public static final int src_over = 2131231248;
    public static final int start = 2131231250;
    public static final int submenuarrow = 2131231259;
    public static final int submit_area = 2131231260;
    public static final int tabMode = 2131231263;
    /**
     * The three tag_ constants are consecutive, 2131231273 to 2131231275.
     */
    public static final int tag_transition_group = 2131231273;
    public static final int tag_unhandled_key_event_manager = 2131231274;
    public static final int tag_unhandled_key_listeners = 2131231275;
    /**
     * text and text2 are consecutive, 2131231281 and 2131231282.
     */
    public static final int text = 2131231281;
    public static final int text2 = 2131231282;
    public static final int textSpacerNoButtons = 2131231284;
    public static final int textSpacerNoTitle = 2131231285;
    /**
     * time, title, titleDividerNoCustom and title_template are consecutive, 2131231305 to
     * 2131231308.
     */
    public static final int time = 2131231305;
    public static final int title = 2131231306;
    public static final int titleDividerNoCustom = 2131231307;
    public static final int title_template = 2131231308;
    public static final int top = 2131231312;
    public static final int topPanel = 2131231313;
    public static final int uniform = 2131231334;
    public static final int up = 2131231336;
    /**
     * wrap_content holds the largest value here, 2131231355, still below Integer.MAX_VALUE of
     * 2147483647, so every constant fits an int literal.
     */
    public static final int wrap_content = 2131231355;
}
