/*
 * Color resource ids held as static final int constants, grouped by widget. The groups cover the
 * calendar's mn, dt and dc parts, the accordion layout, the slider views together with a unit
 * switch text color, and the midlines and unit labels of the slider scroll layouts. Because they
 * are compile-time constants, their values are copied into every class that reads them, so
 * changing a value means rebuilding those classes.
 */
package com.ixtebex.res;

/**
 * Each group is a single declaration with comma-separated names, and the names are not in numeric
 * order. For example, calendar_dt_bg_color comes before its sun and sat variants but has a higher
 * value, so check each value by its name and not by its place in the list. Being constants, the
 * fields can also serve as switch case labels.
 */
public final class ColorRes {

	//----------------------------------------------------------------------------------------------

	public final static int calendar_mn_bg_color = 0x7f080035,

	calendar_mn_border_color = 0x7f080036,

	calendar_mn_fg_color = 0x7f080037,

	calendar_dt_bg_color = 0x7f08003a,

	calendar_dt_bg_sun_color = 0x7f080038,

	calendar_dt_bg_sat_color = 0x7f080039,

	calendar_dt_fg_color = 0x7f08003b,

	calendar_dc_bg_color = 0x7f08003f,

	calendar_dc_bg_select_color = 0x7f08003d,

	calendar_dc_bg_today_color = 0x7f08003c,

	calendar_dc_bg_disable_color = 0x7f08003e,

	calendar_dc_fg_color = 0x7f080044,

	calendar_dc_fg_sun_color = 0x7f080040,

	calendar_dc_fg_sat_color = 0x7f080041,

	calendar_dc_fg_select_color = 0x7f080042,

	calendar_dc_fg_disable_color = 0x7f080043;

	//----------------------------------------------------------------------------------------------

	public final static int accordion_layout_border_color = 0x7f080045,

	accordion_layout_header_color = 0x7f080046,

	accordion_layout_header_border_shadow = 0x7f080047,

	accordion_layout_body_color = 0x7f080048;

	//----------------------------------------------------------------------------------------------

	public final static int slider_length_wlvview_background = 0x7f080025,

	slider_length_wlvview_foreground = 0x7f080026,

	slider_length_wlvview_foreground_center = 0x7f080027,

	slider_weight_wlvview_background = 0x7f08002b,

	slider_weight_wlvview_foreground = 0x7f08002c,

	slider_weight_wlvview_foreground_center = 0x7f08002d,

	slider_time_tvview_background = 0x7f080031,

	slider_time_tvview_foreground = 0x7f080032,

	slider_time_tvview_foreground_center = 0x7f080033,

	unit_switch_text = 0x7f080034;

	//----------------------------------------------------------------------------------------------

	public final static int slider_age_scrolllayout_midline = 0x7f08001f,

	slider_age_scrolllayout_unit_label_fg = 0x7f080020,

	slider_age_scrolllayout_unit_label_bg = 0x7f080021,

	slider_length_scrolllayout_midline = 0x7f080022,

	slider_length_scrolllayout_unit_label_fg = 0x7f080023,

	slider_length_scrolllayout_unit_label_bg = 0x7f080024,

	slider_weight_scrolllayout_midline = 0x7f080028,

	slider_weight_scrolllayout_unit_label_fg = 0x7f080029,

	slider_weight_scrolllayout_unit_label_bg = 0x7f08002a,

	slider_time_scrolllayout_midline = 0x7f08002e,

	slider_time_scrolllayout_unit_label_fg = 0x7f08002f,

	slider_time_scrolllayout_unit_label_bg = 0x7f080030;

	//----------------------------------------------------------------------------------------------

}
