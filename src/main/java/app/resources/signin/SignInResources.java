/*
 * Assigns fixed integer drawable IDs, held as compile-time constants, to sign-in button variants
 * and related icons.
 */
package app.resources.signin;

/** R class for the sign-in drawables. */
public final class SignInResources {

  /**
   * These eighteen button drawables run consecutively from 2131165311 to 2131165328, icon variants
   * before text variants, dark before light within each.
   */
  public static final int common_google_signin_btn_icon_dark = 2131165311;
  public static final int common_google_signin_btn_icon_dark_focused = 2131165312;
  public static final int common_google_signin_btn_icon_dark_normal = 2131165313;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131165314;
  public static final int common_google_signin_btn_icon_disabled = 2131165315;
  public static final int common_google_signin_btn_icon_light = 2131165316;
  public static final int common_google_signin_btn_icon_light_focused = 2131165317;
  public static final int common_google_signin_btn_icon_light_normal = 2131165318;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131165319;
  public static final int common_google_signin_btn_text_dark = 2131165320;
  public static final int common_google_signin_btn_text_dark_focused = 2131165321;
  public static final int common_google_signin_btn_text_dark_normal = 2131165322;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131165323;
  public static final int common_google_signin_btn_text_disabled = 2131165324;
  public static final int common_google_signin_btn_text_light = 2131165325;
  public static final int common_google_signin_btn_text_light_focused = 2131165326;
  public static final int common_google_signin_btn_text_light_normal = 2131165327;
  public static final int common_google_signin_btn_text_light_normal_background = 2131165328;
  /**
   * Numbering jumps from 2131165328 to 2131165342 here; the values in between are not used by this
   * class.
   */
  public static final int googleg_disabled_color_18 = 2131165342;
  public static final int googleg_standard_color_18 = 2131165343;

  /**
   * Declared last yet numerically lowest: 2131165310 sits directly before the first button ID,
   * 2131165311, so reordering declarations never changes any value.
   */
  public static final int common_full_open_on_phone =
    2131165310;
}
