/*
 * Holds int identifiers for named dimension-style entries as static final fields of a final class
 * that declares no methods. Most fields get their value in the declaration, which makes them
 * compile-time constants that javac copies into any class reading them. Twelve fields are blank
 * finals assigned in the static block instead, so readers fetch those from this class at run time,
 * after it is initialized. Across the whole file the values strictly increase in declaration
 * order, and no two fields share a value.
 */
package unnamed;

public final class DimenIds {

	/**
	 * Values from here through abc_text_size_title_material_toolbar form one consecutive run, one
	 * number per field in declaration order. The numbers skipped in the declarations are exactly
	 * those that the static block gives to the blank finals sitting at those places.
	 */
	public static final int abc_action_bar_content_inset_material = 2131165186;
	public static final int abc_action_bar_content_inset_with_nav = 2131165187;
	public static final int abc_action_bar_default_height_material = 2131165188;
	public static final int abc_action_bar_default_padding_end_material = 2131165189;
	public static final int abc_action_bar_default_padding_start_material = 2131165190;
	public static final int abc_action_bar_elevation_material = 2131165191;
	public static final int abc_action_bar_icon_vertical_padding_material = 2131165192;
	public static final int abc_action_bar_overflow_padding_end_material = 2131165193;
	public static final int abc_action_bar_overflow_padding_start_material = 2131165194;
	/**
	 * A blank final with no initializer gets its value only from the static block, so it is not a
	 * compile-time constant. It cannot serve as a switch case label or in another constant
	 * expression, but a change to its value there reaches readers without recompiling them. The
	 * compiler rejects the class if the static block drops or repeats its assignment. Here the
	 * block gives 2131165195 and 2131165196, between 2131165194 above and 2131165197 below.
	 */
	public static final int abc_action_bar_stacked_max_height;
	public static final int abc_action_bar_stacked_tab_max_width;
	/**
	 * The run resumes at 2131165197 because the two blank finals above hold 2131165195 and
	 * 2131165196. A field added here would have to avoid those numbers to keep every value
	 * distinct.
	 */
	public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165197;
	public static final int abc_action_bar_subtitle_top_margin_material = 2131165198;
	public static final int abc_action_button_min_height_material = 2131165199;
	public static final int abc_action_button_min_width_material = 2131165200;
	public static final int abc_action_button_min_width_overflow_material = 2131165201;
	public static final int abc_alert_dialog_button_bar_height = 2131165202;
	public static final int abc_alert_dialog_button_dimen = 2131165203;
	public static final int abc_button_inset_horizontal_material = 2131165204;
	public static final int abc_button_inset_vertical_material = 2131165205;
	public static final int abc_button_padding_horizontal_material = 2131165206;
	public static final int abc_button_padding_vertical_material = 2131165207;
	/**
	 * These take 2131165208 and 2131165209 from the static block. That fills the gap between
	 * abc_button_padding_vertical_material at 2131165207 and abc_control_corner_material at
	 * 2131165210.
	 */
	public static final int abc_cascading_menus_min_smallest_width;
	public static final int abc_config_prefDialogWidth;
	public static final int abc_control_corner_material = 2131165210;
	public static final int abc_control_inset_material = 2131165211;
	public static final int abc_control_padding_material = 2131165212;
	public static final int abc_dialog_corner_radius_material = 2131165213;
	public static final int abc_dialog_fixed_height_major = 2131165214;
	public static final int abc_dialog_fixed_height_minor = 2131165215;
	public static final int abc_dialog_fixed_width_major = 2131165216;
	public static final int abc_dialog_fixed_width_minor = 2131165217;
	public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165218;
	public static final int abc_dialog_list_padding_top_no_title = 2131165219;
	public static final int abc_dialog_min_width_major = 2131165220;
	public static final int abc_dialog_min_width_minor = 2131165221;
	public static final int abc_dialog_padding_material = 2131165222;
	public static final int abc_dialog_padding_top_material = 2131165223;
	public static final int abc_dialog_title_divider_material = 2131165224;
	public static final int abc_disabled_alpha_material_dark = 2131165225;
	public static final int abc_disabled_alpha_material_light = 2131165226;
	/**
	 * The static block assigns these 2131165227 and 2131165228, between 2131165226 above and
	 * 2131165229 below.
	 */
	public static final int abc_dropdownitem_icon_width;
	public static final int abc_dropdownitem_text_padding_left;
	public static final int abc_dropdownitem_text_padding_right = 2131165229;
	public static final int abc_edit_text_inset_bottom_material = 2131165230;
	public static final int abc_edit_text_inset_horizontal_material = 2131165231;
	public static final int abc_edit_text_inset_top_material = 2131165232;
	public static final int abc_floating_window_z = 2131165233;
	public static final int abc_list_item_height_large_material = 2131165234;
	public static final int abc_list_item_height_material = 2131165235;
	public static final int abc_list_item_height_small_material = 2131165236;
	public static final int abc_list_item_padding_horizontal_material = 2131165237;
	public static final int abc_panel_menu_list_width = 2131165238;
	public static final int abc_progress_bar_height_material = 2131165239;
	/**
	 * These receive 2131165240 and 2131165241 in the static block, continuing the run after
	 * abc_progress_bar_height_material at 2131165239.
	 */
	public static final int abc_search_view_preferred_height;
	public static final int abc_search_view_preferred_width;
	public static final int abc_seekbar_track_background_height_material = 2131165242;
	public static final int abc_seekbar_track_progress_height_material = 2131165243;
	public static final int abc_select_dialog_padding_start_material = 2131165244;
	public static final int abc_switch_padding = 2131165245;
	public static final int abc_text_size_body_1_material = 2131165246;
	public static final int abc_text_size_body_2_material = 2131165247;
	public static final int abc_text_size_button_material = 2131165248;
	public static final int abc_text_size_caption_material = 2131165249;
	public static final int abc_text_size_display_1_material = 2131165250;
	public static final int abc_text_size_display_2_material = 2131165251;
	public static final int abc_text_size_display_3_material = 2131165252;
	public static final int abc_text_size_display_4_material = 2131165253;
	public static final int abc_text_size_headline_material = 2131165254;
	public static final int abc_text_size_large_material = 2131165255;
	public static final int abc_text_size_medium_material = 2131165256;
	public static final int abc_text_size_menu_header_material = 2131165257;
	public static final int abc_text_size_menu_material = 2131165258;
	public static final int abc_text_size_small_material = 2131165259;
	public static final int abc_text_size_subhead_material = 2131165260;
	public static final int abc_text_size_subtitle_material_toolbar = 2131165261;
	public static final int abc_text_size_title_material = 2131165262;
	public static final int abc_text_size_title_material_toolbar = 2131165263;
	/**
	 * The consecutive run ends at 2131165263. From here values jump between name groups
	 * (2131165396, 2131165462, 2131165498, 2131165636, 2131165783) but stay ascending, so the
	 * entries are neither contiguous nor derivable from one base plus an index.
	 */
	public static final int compat_button_inset_horizontal_material = 2131165396;
	public static final int compat_button_inset_vertical_material = 2131165397;
	public static final int compat_button_padding_horizontal_material = 2131165398;
	public static final int compat_button_padding_vertical_material = 2131165399;
	public static final int compat_control_corner_material = 2131165400;
	public static final int compat_notification_large_icon_max_height = 2131165401;
	public static final int compat_notification_large_icon_max_width = 2131165402;
	public static final int disabled_alpha_material_dark = 2131165462;
	public static final int disabled_alpha_material_light = 2131165463;
	public static final int highlight_alpha_material_colored = 2131165498;
	public static final int highlight_alpha_material_dark = 2131165499;
	public static final int highlight_alpha_material_light = 2131165500;
	public static final int hint_alpha_material_dark = 2131165501;
	public static final int hint_alpha_material_light = 2131165502;
	public static final int hint_pressed_alpha_material_dark = 2131165503;
	public static final int hint_pressed_alpha_material_light = 2131165504;
	/**
	 * The notification group runs without a gap from 2131165636 to 2131165650.
	 */
	public static final int notification_action_icon_size = 2131165636;
	public static final int notification_action_text_size = 2131165637;
	public static final int notification_big_circle_margin = 2131165638;
	public static final int notification_content_margin_start = 2131165639;
	public static final int notification_large_icon_height = 2131165640;
	public static final int notification_large_icon_width = 2131165641;
	public static final int notification_main_column_padding_top = 2131165642;
	public static final int notification_media_narrow_margin = 2131165643;
	public static final int notification_right_icon_size = 2131165644;
	public static final int notification_right_side_padding_top = 2131165645;
	public static final int notification_small_icon_background_padding = 2131165646;
	public static final int notification_small_icon_size_as_large = 2131165647;
	public static final int notification_subtext_size = 2131165648;
	public static final int notification_top_pad = 2131165649;
	public static final int notification_top_pad_large_text = 2131165650;
	/**
	 * The tooltip group runs from 2131165783 to 2131165790, and half of its eight fields are blank
	 * finals assigned in the static block.
	 */
	public static final int tooltip_corner_radius = 2131165783;
	public static final int tooltip_horizontal_padding = 2131165784;
	public static final int tooltip_margin = 2131165785;
	public static final int tooltip_precise_anchor_extra_offset;
	public static final int tooltip_precise_anchor_threshold;
	public static final int tooltip_vertical_padding = 2131165788;
	public static final int tooltip_y_offset_non_touch;
	public static final int tooltip_y_offset_touch;

	static {
		// Each blank final gets exactly one value when the class is initialized, and the order of
		// the assignments here matters only within this block. Reading any of these twelve fields
		// from another class triggers that initialization first. Reading the compile-time
		// constants declared with values does not.
		abc_action_bar_stacked_max_height = 2131165195;
		abc_action_bar_stacked_tab_max_width = 2131165196;
		abc_cascading_menus_min_smallest_width = 2131165208;
		abc_config_prefDialogWidth = 2131165209;
		abc_dropdownitem_icon_width = 2131165227;
		abc_dropdownitem_text_padding_left = 2131165228;
		abc_search_view_preferred_height = 2131165240;
		abc_search_view_preferred_width = 2131165241;
		// 2131165786 and 2131165787 here, with 2131165789 and 2131165790 below, surround
		// tooltip_vertical_padding at 2131165788, keeping the tooltip run unbroken.
		tooltip_precise_anchor_extra_offset = 2131165786;
		tooltip_precise_anchor_threshold = 2131165787;
		tooltip_y_offset_non_touch = 2131165789;
		tooltip_y_offset_touch = 2131165790;
	}
}
