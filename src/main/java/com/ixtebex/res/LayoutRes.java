/*
 * Layout resource ids held as compile-time int constants. They cover the age, gender, weight and
 * length edit dialogs, the time edit view, the in-progress view, and the accordion's header, body
 * and footer.
 */
package com.ixtebex.res;

/**
 * Each single layout has its own declaration, and only the accordion parts share one. Those are
 * listed as header, body, footer and not in the order of their values.
 */
public final class LayoutRes {

	//----------------------------------------------------------------------------------------------

	public final static int edit_age_dialog = 0x7f03002c;

	//----------------------------------------------------------------------------------------------

	public final static int edit_gender_dialog = 0x7f03002d;

	//----------------------------------------------------------------------------------------------

	public final static int edit_weight_dialog = 0x7f03002f;

	//----------------------------------------------------------------------------------------------

	public final static int edit_length_dialog = 0x7f03002e;

	//----------------------------------------------------------------------------------------------

	public final static int view_edit_time = 0x7f030034;

	//----------------------------------------------------------------------------------------------

	public final static int view_in_progress = 0x7f030035;

	//----------------------------------------------------------------------------------------------

	public final static int accordion_header = 0x7f030019,

	accordion_body = 0x7f030017,

	accordion_footer = 0x7f030018;

	//----------------------------------------------------------------------------------------------

}
