/*
 * View id constants. They cover a banner view, a set of ids named after gravity positions, and the
 * editor controls with ead, egd, ewld and etd prefixes: an age edit text, male and female buttons
 * and texts, scale sliders and a unit switch button. They also cover a progress bar and label, and
 * the accordion's header, fold button, label, body and container.
 */
package com.ixtebex.res;

/**
 * fill and center are declared in the reverse order of their values, so the gravity ids are not
 * sorted by declaration.
 */
public final class IdRes {

	//----------------------------------------------------------------------------------------------

	public final static int admob_banner_view = 0x7f06001f;

	//----------------------------------------------------------------------------------------------

	public final static int top = 0x7f060015,

	bottom = 0x7f060016,

	center_vertical = 0x7f060017,

	fill_vertical = 0x7f060018,

	left = 0x7f060019,

	right = 0x7f06001a,

	center_horizontal = 0x7f06001b,

	fill_horizontal = 0x7f06001c,

	fill = 0x7f06001e,

	center = 0x7f06001d;

	//----------------------------------------------------------------------------------------------

	public final static int valueSliderContainer = 0x7f060072,

	eadAgeEditText = 0x7f060073,

	egdMaleButton = 0x7f060074,

	egdMaleText = 0x7f060075,

	egdFemaleButton = 0x7f060076,

	egdFemaleText = 0x7f060077,

	ewldWlText = 0x7f060078,

	ewldLargeScaleSlider = 0x7f060079,

	ewldSmallScaleSlider = 0x7f06007a,

	ewldUnitSwitchButton = 0x7f06007b;

	//----------------------------------------------------------------------------------------------

	public final static int etdLargeScaleSlider = 0x7f060083,

	etdSmallScaleSlider = 0x7f060084,

	progressBar = 0x7f060085,

	progressLabel = 0x7f060086;

	//----------------------------------------------------------------------------------------------

	public final static int accordionHeader = 0x7f060045,

	foldButton = 0x7f060046,

	foldLabel = 0x7f060047,

	accordionBody = 0x7f060043,

	bodyContainer = 0x7f060044;

	//----------------------------------------------------------------------------------------------

}
