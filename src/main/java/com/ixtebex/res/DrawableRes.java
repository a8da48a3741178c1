/*
 * Drawable resource ids held as compile-time int constants. They cover a unit switch background,
 * the accordion layout's header, body and footer pieces with up and down images, the slider scroll
 * layout's left and right shadows and back, and egd male and female images, each in plain, off and
 * on forms.
 */
package com.ixtebex.res;

/**
 * In the accordion group the order of the declarations does not follow the order of the values, so
 * look each one up by its name.
 */
public final class DrawableRes {

	//----------------------------------------------------------------------------------------------

	public final static int eld_unit_switch_bg = 0x7f0200ae;

	//----------------------------------------------------------------------------------------------

	public final static int accordion_layout_header_solid_outer = 0x7f02007a,

	accordion_layout_header_solid_inner = 0x7f020079,

	accordion_layout_header_bg = 0x7f020076,

	accordion_layout_body_border = 0x7f020070,

	accordion_layout_header_solid = 0x7f020078,

	accordion_layout_footer_bg = 0x7f020073,

	accordion_layout_body_solid = 0x7f020071,

	accordion_layout_footer_border = 0x7f020074,

	accordion_layout_header_border = 0x7f020077,

	accordion_layout_footer_solid = 0x7f020075,

	accordion_layout_body = 0x7f02006f,

	accordion_layout_up = 0x7f02007b,

	accordion_layout_down = 0x7f020072;

	//----------------------------------------------------------------------------------------------

	public final static int slider_scrolllayout_lshadow = 0x7f0200bf,

	slider_scrolllayout_rshadow = 0x7f0200c0,

	slider_back = 0x7f0200be;

	//----------------------------------------------------------------------------------------------

	public final static int egd_female = 0x7f0200a8,

	egd_female_off = 0x7f0200a9,

	egd_female_on = 0x7f0200aa,

	egd_male = 0x7f0200ab,

	egd_male_off = 0x7f0200ac,

	egd_male_on = 0x7f0200ad;

	//----------------------------------------------------------------------------------------------

}
