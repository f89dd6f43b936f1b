/*
 * Holds int constants naming animation resources, one per animation, which other classes pass
 * where Android expects an animation resource id, as MMMTReport and MMMTReportDetails do with
 * overridePendingTransition. The class only carries values and has no behaviour or state.
 */
package com.solritra.MMDMR;

/**
 * Final and made only of static final ints, so callers inline these as compile-time constants.
 * Each value must match the id of the same animation in the packaged resources. The sequence has
 * gaps, such as between blink and the first btn_checkbox entry, so a value cannot be inferred from
 * its neighbours.
 */
public final class AnimationRes {
  public static final int abc_fade_in = 2130771968;
  
  public static final int abc_fade_out = 2130771969;
  
  public static final int abc_grow_fade_in_from_bottom = 2130771970;
  
  public static final int abc_popup_enter = 2130771971;
  
  public static final int abc_popup_exit = 2130771972;
  
  public static final int abc_shrink_fade_out_from_bottom = 2130771973;
  
  public static final int abc_slide_in_bottom = 2130771974;
  
  public static final int abc_slide_in_top = 2130771975;
  
  public static final int abc_slide_out_bottom = 2130771976;
  
  public static final int abc_slide_out_top = 2130771977;
  
  public static final int abc_tooltip_enter = 2130771978;
  
  public static final int abc_tooltip_exit = 2130771979;
  
  public static final int alpha = 2130771980;
  
  public static final int anim_about_card_show = 2130771981;
  
  public static final int anim_recycler_item_show = 2130771982;
  
  public static final int blink = 2130771983;
  
  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771986;
  
  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771987;
  
  public static final int btn_checkbox_to_checked_icon_null_animation = 2130771988;
  
  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771989;
  
  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771990;
  
  public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771991;
  
  public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771992;
  
  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771993;
  
  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771994;
  
  public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771995;
  
  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771996;
  
  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771997;
  
  public static final int design_bottom_sheet_slide_in = 2130771998;
  
  public static final int design_bottom_sheet_slide_out = 2130771999;
  
  public static final int design_snackbar_in = 2130772000;
  
  public static final int design_snackbar_out = 2130772001;
  
  public static final int grow_from_bottom = 2130772002;
  
  public static final int grow_from_top = 2130772003;
  
  public static final int pop_win_content_fade_in = 2130772005;
  
  public static final int pop_win_content_fade_out = 2130772006;
  
  /**
   * pull_in_left pairs with push_out_right when MMMTReport or MMMTReportDetails is closed by back
   * navigation.
   */
  public static final int pull_in_left = 2130772007;
  
  /**
   * pull_in_right pairs with push_out_left when MMMTReport opens MMMTReportDetails, the mirror of
   * the back-navigation pair.
   */
  public static final int pull_in_right = 2130772008;
  
  public static final int push_out_left = 2130772009;
  
  public static final int push_out_right = 2130772010;
  
  public static final int rubber_band = 2130772011;
  
  public static final int sheet_hide = 2130772012;
  
  public static final int sheet_show = 2130772013;
  
  public static final int slide_out_down = 2130772014;
  
  public static final int slide_up_dialog = 2130772015;
  
  public static final int textanimation = 2130772016;
  
  public static final int translate = 2130772017;
  
  public static final int ucrop_loader_circle_path = 2130772018;
  
  public static final int ucrop_loader_circle_scale = 2130772019;
}
