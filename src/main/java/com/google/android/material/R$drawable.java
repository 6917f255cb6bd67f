/*
 * Holds integer identifiers for drawable resources as public static int fields, which callers read
 * by name, for example to pass R$drawable.mtrl_ic_error to an Android resource lookup. The class
 * has no logic and no state beyond these fields, and nothing in it depends on the order of calls.
 * Each field gets a hexadecimal literal in its declaration, and the values rise strictly in field
 * order, from 0x7f080033 at the top to 0x7f0802e6 at the bottom. The fields are static but not
 * final, so they are not compile-time constants: Java reads them at run time instead of copying
 * the literal into the calling code.
 */
package com.google.android.material;

/**
 * Declared final, with only a private constructor, so code outside can neither subclass nor
 * instantiate it, and every member is reached through the class name.
 */
public final class R$drawable {
  /**
   * The gap between neighbouring values is not fixed. Here the next field is exactly one higher
   * (0x7f080033, then 0x7f080034), but further down avd_hide_password jumps from 0x7f080081 to
   * 0x7f08008f. Callers must never derive one identifier from another by adding an offset; read
   * each field by name.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080033;

  public static int abc_action_bar_item_background_material = 0x7f080034;

  public static int abc_btn_borderless_material = 0x7f080035;

  public static int abc_btn_check_material = 0x7f080036;

  public static int abc_btn_check_material_anim = 0x7f080037;

  /**
   * The numeric suffixes in these names are not steps between values. The _000 and _015 fields
   * differ by one (0x7f080038 and 0x7f080039), not by fifteen.
   */
  public static int abc_btn_check_to_on_mtrl_000 = 0x7f080038;

  public static int abc_btn_check_to_on_mtrl_015 = 0x7f080039;

  public static int abc_btn_colored_material = 0x7f08003a;

  public static int abc_btn_default_mtrl_shape = 0x7f08003b;

  public static int abc_btn_radio_material = 0x7f08003c;

  public static int abc_btn_radio_material_anim = 0x7f08003d;

  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08003e;

  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08003f;

  /**
   * Likewise, _00001 and _00012 sit at 0x7f080040 and 0x7f080041, one apart, so the name suffix
   * can't be used to compute a value.
   */
  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080040;

  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080041;

  public static int abc_cab_background_internal_bg = 0x7f080042;

  public static int abc_cab_background_top_material = 0x7f080043;

  public static int abc_cab_background_top_mtrl_alpha = 0x7f080044;

  public static int abc_control_background_material = 0x7f080045;

  public static int abc_dialog_material_background = 0x7f080046;

  public static int abc_edit_text_material = 0x7f080047;

  public static int abc_ic_ab_back_material = 0x7f080048;

  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080049;

  public static int abc_ic_clear_material = 0x7f08004a;

  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004b;

  public static int abc_ic_go_search_api_material = 0x7f08004c;

  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004d;

  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08004e;

  public static int abc_ic_menu_overflow_material = 0x7f08004f;

  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080050;

  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080051;

  public static int abc_ic_menu_share_mtrl_alpha = 0x7f080052;

  public static int abc_ic_search_api_material = 0x7f080053;

  public static int abc_ic_voice_search_api_material = 0x7f080054;

  public static int abc_item_background_holo_dark = 0x7f080055;

  public static int abc_item_background_holo_light = 0x7f080056;

  public static int abc_list_divider_material = 0x7f080057;

  public static int abc_list_divider_mtrl_alpha = 0x7f080058;

  public static int abc_list_focused_holo = 0x7f080059;

  public static int abc_list_longpressed_holo = 0x7f08005a;

  public static int abc_list_pressed_holo_dark = 0x7f08005b;

  public static int abc_list_pressed_holo_light = 0x7f08005c;

  public static int abc_list_selector_background_transition_holo_dark = 0x7f08005d;

  public static int abc_list_selector_background_transition_holo_light = 0x7f08005e;

  public static int abc_list_selector_disabled_holo_dark = 0x7f08005f;

  public static int abc_list_selector_disabled_holo_light = 0x7f080060;

  public static int abc_list_selector_holo_dark = 0x7f080061;

  public static int abc_list_selector_holo_light = 0x7f080062;

  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080063;

  public static int abc_popup_background_mtrl_mult = 0x7f080064;

  public static int abc_ratingbar_indicator_material = 0x7f080065;

  public static int abc_ratingbar_material = 0x7f080066;

  public static int abc_ratingbar_small_material = 0x7f080067;

  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080068;

  /**
   * The _000 and _005 fields are again adjacent (0x7f080069 and 0x7f08006a), so each one must be
   * referenced by its own name.
   */
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080069;

  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006a;

  public static int abc_scrubber_primary_mtrl_alpha = 0x7f08006b;

  public static int abc_scrubber_track_mtrl_alpha = 0x7f08006c;

  public static int abc_seekbar_thumb_material = 0x7f08006d;

  public static int abc_seekbar_tick_mark_material = 0x7f08006e;

  public static int abc_seekbar_track_material = 0x7f08006f;

  public static int abc_spinner_mtrl_am_alpha = 0x7f080070;

  public static int abc_spinner_textfield_background_material = 0x7f080071;

  public static int abc_star_black_48dp = 0x7f080072;

  public static int abc_star_half_black_48dp = 0x7f080073;

  public static int abc_switch_thumb_material = 0x7f080074;

  public static int abc_switch_track_mtrl_alpha = 0x7f080075;

  public static int abc_tab_indicator_material = 0x7f080076;

  public static int abc_tab_indicator_mtrl_alpha = 0x7f080077;

  public static int abc_text_cursor_material = 0x7f080078;

  public static int abc_text_select_handle_left_mtrl = 0x7f080079;

  public static int abc_text_select_handle_middle_mtrl = 0x7f08007a;

  public static int abc_text_select_handle_right_mtrl = 0x7f08007b;

  public static int abc_textfield_activated_mtrl_alpha = 0x7f08007c;

  public static int abc_textfield_default_mtrl_alpha = 0x7f08007d;

  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08007e;

  public static int abc_textfield_search_default_mtrl_alpha = 0x7f08007f;

  public static int abc_textfield_search_material = 0x7f080080;

  public static int abc_vector_test = 0x7f080081;

  /**
   * The values jump here from 0x7f080081 to 0x7f08008f. Any code that iterates over a numeric
   * range of identifiers would hit values that no field in this class holds.
   */
  public static int avd_hide_password = 0x7f08008f;

  public static int avd_show_password = 0x7f080090;

  /**
   * These eight fields run from 0x7f0800b9 to 0x7f0800c1 but skip 0x7f0800bd. To map a value back
   * to a name, use a table built from these fields, not arithmetic on the value.
   */
  public static int btn_checkbox_checked_mtrl = 0x7f0800b9;

  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ba;

  public static int btn_checkbox_unchecked_mtrl = 0x7f0800bb;

  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800bc;

  public static int btn_radio_off_mtrl = 0x7f0800be;

  public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800bf;

  public static int btn_radio_on_mtrl = 0x7f0800c0;

  public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800c1;

  public static int design_fab_background = 0x7f080113;

  public static int design_ic_visibility = 0x7f080114;

  public static int design_ic_visibility_off = 0x7f080115;

  public static int design_password_eye = 0x7f080116;

  public static int design_snackbar_background = 0x7f080117;

  public static int ic_arrow_back_black_24 = 0x7f080195;

  public static int ic_clear_black_24 = 0x7f08019e;

  public static int ic_clock_black_24dp = 0x7f08019f;

  public static int ic_keyboard_black_24dp = 0x7f0801a1;

  /**
   * The ic_m3_chip_ fields and the ic_mtrl_chip_ fields that follow are all distinct values
   * (0x7f0801a4 to 0x7f0801a6, then 0x7f0801a7 to 0x7f0801aa), so choosing one family over the
   * other changes which identifier a caller gets.
   */
  public static int ic_m3_chip_check = 0x7f0801a4;

  public static int ic_m3_chip_checked_circle = 0x7f0801a5;

  public static int ic_m3_chip_close = 0x7f0801a6;

  public static int ic_mtrl_checked_circle = 0x7f0801a7;

  public static int ic_mtrl_chip_checked_black = 0x7f0801a8;

  public static int ic_mtrl_chip_checked_circle = 0x7f0801a9;

  public static int ic_mtrl_chip_close_circle = 0x7f0801aa;

  public static int ic_search_black_24 = 0x7f0801ae;

  public static int m3_appbar_background = 0x7f0801bc;

  public static int m3_avd_hide_password = 0x7f0801bd;

  public static int m3_avd_show_password = 0x7f0801be;

  public static int m3_bottom_sheet_drag_handle = 0x7f0801bf;

  public static int m3_password_eye = 0x7f0801c0;

  public static int m3_popupmenu_background_overlay = 0x7f0801c1;

  public static int m3_radiobutton_ripple = 0x7f0801c2;

  public static int m3_selection_control_ripple = 0x7f0801c3;

  public static int m3_tabs_background = 0x7f0801c4;

  public static int m3_tabs_line_indicator = 0x7f0801c5;

  public static int m3_tabs_rounded_line_indicator = 0x7f0801c6;

  public static int m3_tabs_transparent_background = 0x7f0801c7;

  public static int material_cursor_drawable = 0x7f0801c9;

  public static int material_ic_calendar_black_24dp = 0x7f0801ca;

  public static int material_ic_clear_black_24dp = 0x7f0801cb;

  public static int material_ic_edit_black_24dp = 0x7f0801cc;

  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801cd;

  public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801ce;

  public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801cf;

  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801d0;

  public static int material_ic_menu_arrow_down_black_24dp = 0x7f0801d1;

  public static int material_ic_menu_arrow_up_black_24dp = 0x7f0801d2;

  public static int mtrl_bottomsheet_drag_handle = 0x7f080246;

  /**
   * Each ordered pair in these names is its own field with its own value. For example,
   * checked_unchecked is 0x7f08024b and unchecked_checked is 0x7f08024e, so swapping the two words
   * in a reference selects a different identifier.
   */
  public static int mtrl_checkbox_button = 0x7f080247;

  public static int mtrl_checkbox_button_checked_unchecked = 0x7f080248;

  public static int mtrl_checkbox_button_icon = 0x7f080249;

  public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f08024a;

  public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08024b;

  public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08024c;

  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08024d;

  public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08024e;

  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08024f;

  public static int mtrl_checkbox_button_unchecked_checked = 0x7f080250;

  public static int mtrl_dialog_background = 0x7f080251;

  public static int mtrl_dropdown_arrow = 0x7f080252;

  public static int mtrl_ic_arrow_drop_down = 0x7f080253;

  public static int mtrl_ic_arrow_drop_up = 0x7f080254;

  public static int mtrl_ic_cancel = 0x7f080255;

  public static int mtrl_ic_check_mark = 0x7f080256;

  public static int mtrl_ic_checkbox_checked = 0x7f080257;

  public static int mtrl_ic_checkbox_unchecked = 0x7f080258;

  public static int mtrl_ic_error = 0x7f080259;

  public static int mtrl_ic_indeterminate = 0x7f08025a;

  public static int mtrl_navigation_bar_item_background = 0x7f08025b;

  public static int mtrl_popupmenu_background = 0x7f08025c;

  public static int mtrl_popupmenu_background_overlay = 0x7f08025d;

  /**
   * The ten mtrl_switch_thumb fields fill the run 0x7f08025e to 0x7f080267 with no gap. As with
   * the checkbox fields, pressed_checked (0x7f080263) and checked_pressed (0x7f080260) are
   * different values.
   */
  public static int mtrl_switch_thumb = 0x7f08025e;

  public static int mtrl_switch_thumb_checked = 0x7f08025f;

  public static int mtrl_switch_thumb_checked_pressed = 0x7f080260;

  public static int mtrl_switch_thumb_checked_unchecked = 0x7f080261;

  public static int mtrl_switch_thumb_pressed = 0x7f080262;

  public static int mtrl_switch_thumb_pressed_checked = 0x7f080263;

  public static int mtrl_switch_thumb_pressed_unchecked = 0x7f080264;

  public static int mtrl_switch_thumb_unchecked = 0x7f080265;

  public static int mtrl_switch_thumb_unchecked_checked = 0x7f080266;

  public static int mtrl_switch_thumb_unchecked_pressed = 0x7f080267;

  /**
   * The track fields continue the same run, 0x7f080268 and 0x7f080269, directly after the last
   * thumb field.
   */
  public static int mtrl_switch_track = 0x7f080268;

  public static int mtrl_switch_track_decoration = 0x7f080269;

  public static int mtrl_tabs_default_indicator = 0x7f08026a;

  public static int navigation_empty_icon = 0x7f080271;

  /**
   * The notification fields rise by one from 0x7f080274 to 0x7f08027b, then skip to 0x7f08027d for
   * notification_template_icon_bg, so the group can't be treated as one contiguous range.
   */
  public static int notification_action_background = 0x7f080274;

  public static int notification_bg = 0x7f080275;

  public static int notification_bg_low = 0x7f080276;

  /**
   * Fields whose names share a prefix are separate identifiers: notification_bg_low is 0x7f080276
   * and notification_bg_low_normal is 0x7f080277, and neither one is derived from the other.
   */
  public static int notification_bg_low_normal = 0x7f080277;

  public static int notification_bg_low_pressed = 0x7f080278;

  public static int notification_bg_normal = 0x7f080279;

  public static int notification_bg_normal_pressed = 0x7f08027a;

  public static int notification_icon_background = 0x7f08027b;

  public static int notification_template_icon_bg = 0x7f08027d;

  public static int notification_template_icon_low_bg = 0x7f08027e;

  public static int notification_tile_bg = 0x7f08027f;

  public static int notify_panel_notification_icon_bg = 0x7f080280;

  /**
   * Nothing in the declaration sets this field apart from the others. It is public, static and
   * mutable like every other field, with the value 0x7f0802e1.
   */
  public static int test_level_drawable = 0x7f0802e1;

  /**
   * The last two values, 0x7f0802e5 and 0x7f0802e6, are adjacent, and they are the highest in the
   * class. A check against the largest known identifier here would use 0x7f0802e6.
   */
  public static int tooltip_frame_dark = 0x7f0802e5;

  public static int tooltip_frame_light = 0x7f0802e6;

  /**
   * Declaring this private constructor stops Java from adding a public default one, so no instance
   * can be created. An instance would hold nothing anyway, because every field is static.
   */
  private R$drawable() {
  }
}
