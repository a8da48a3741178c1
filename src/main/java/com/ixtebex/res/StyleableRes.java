/*
 * Attribute id arrays for the grid layout, its children's layout params, the slider scroll layout,
 * the accordion layout and its labeled button. Each array is paired with int constants that give
 * an attribute's position in that array. The trailing comment on each entry names the attribute,
 * and the index constant with the same name holds that entry's position. So
 * GridLayout_Layout_layout_row = 7 picks 0x7f0100a4, the eighth entry.
 */
package com.ixtebex.res;

/**
 * Every array lists its ids in ascending numeric order. Inserting an attribute shifts the position
 * of every later entry, so each index constant after it must be raised to match.
 */
public final class StyleableRes {

	//----------------------------------------------------------------------------------------------

	public final static int[] GridLayout_Layout = {

	0x010100f4,// layout_width

	0x010100f5,// layout_height

	0x010100f6,// layout_margin

	0x010100f7,// layout_marginLeft

	0x010100f8,// layout_marginTop

	0x010100f9,// layout_marginRight

	0x010100fa,// layout_marginBottom

	0x7f0100a4,// layout_row

	0x7f0100a5,// layout_rowSpan

	0x7f0100a6,// layout_col

	0x7f0100a7,// layout_colSpan

	0x7f0100a8,// layout_gravity

	},

	GridLayout = {

	0x7f0100a0,// rowCount

	0x7f0100a1,// colCount

	0x7f0100a2,// rowWeights

	0x7f0100a3,// colWeights

	};

	/**
	 * Indexes 0 to 11 address the twelve GridLayout_Layout entries, and the count restarts at 0
	 * for the four GridLayout entries. Equal values such as layout_width and rowCount, both 0, are
	 * therefore fine, because they point into different arrays. Only the first seven names carry
	 * the android_ prefix.
	 */
	public final static int

	GridLayout_Layout_android_layout_width = 0,

	GridLayout_Layout_android_layout_height = 1,

	GridLayout_Layout_android_layout_margin = 2,

	GridLayout_Layout_android_layout_marginLeft = 3,

	GridLayout_Layout_android_layout_marginTop = 4,

	GridLayout_Layout_android_layout_marginRight = 5,

	GridLayout_Layout_android_layout_marginBottom = 6,

	GridLayout_Layout_layout_row = 7,

	GridLayout_Layout_layout_rowSpan = 8,

	GridLayout_Layout_layout_col = 9,

	GridLayout_Layout_layout_colSpan = 10,

	GridLayout_Layout_layout_gravity = 11,

	GridLayout_rowCount = 0,

	GridLayout_colCount = 1,

	GridLayout_rowWeights = 2,

	GridLayout_colWeights = 3;

	//----------------------------------------------------------------------------------------------

	public final static int[] SliderScrollLayout = {

	0x7f010090,// labelerClass

	0x7f010091,// labelerFormat

	0x7f010092,// labelerUnitLabel

	0x7f010093,// labelerUnitLabelForegroundColor

	0x7f010094,// labelerUnitLabelBackgroundColor

	0x7f010095,// labelerMidlineColor

	0x7f010096,// childWidth

	0x7f010097,// childHeight

	0x7f010098,// childUnitScale

	0x7f010099,// childDispScale

	0x7f01009a,// childSubUnitNo

	0x7f01009b,// childTextMod

	0x7f01009c,// childIsHelfExtend

	0x7f01009d,// childBackgroundColor

	0x7f01009e,// childForegroundColor

	0x7f01009f,// childForegroundCenterColor

	};

	/**
	 * Sixteen indexes, 0 to 15, one for each SliderScrollLayout entry and in the same order as the
	 * array.
	 */
	public final static int

	SliderScrollLayout_labelerClass = 0,

	SliderScrollLayout_labelerFormat = 1,

	SliderScrollLayout_labelerUnitLabel = 2,

	SliderScrollLayout_labelerUnitLabelForegroundColor = 3,

	SliderScrollLayout_labelerUnitLabelBackgroundColor = 4,

	SliderScrollLayout_labelerMidlineColor = 5,

	SliderScrollLayout_childWidth = 6,

	SliderScrollLayout_childHeight = 7,

	SliderScrollLayout_childUnitScale = 8,

	SliderScrollLayout_childDispScale = 9,

	SliderScrollLayout_childSubUnitNo = 10,

	SliderScrollLayout_childTextMod = 11,

	SliderScrollLayout_childIsHelfExtend = 12,

	SliderScrollLayout_childBackgroundColor = 13,

	SliderScrollLayout_childForegroundColor = 14,

	SliderScrollLayout_childForegroundCenterColor = 15;

	//----------------------------------------------------------------------------------------------

	public final static int[] AccordionLayout = {

	0x7f0100a9,// header_layout_id

	0x7f0100aa,// header_layout_fold_button_id

	0x7f0100ab,// header_layout_label_id

	0x7f0100ac,// body_layout_id

	0x7f0100ad,// body_layout_container_id

	0x7f0100ae,// footer_layout_id

	0x7f0100af,// header_labels

	},

	AccordionLayout_LabeledButton = {

	0x7f0100b0,// icon_resource

	0x7f0100b1,// icon_resource_off

	};

	/**
	 * Here the LabeledButton indexes come before the AccordionLayout ones, the reverse of the
	 * array declarations. AccordionLayout runs from 0 to 6 over its seven entries, and
	 * LabeledButton from 0 to 1 over its two.
	 */
	public final static int

	AccordionLayout_LabeledButton_icon_resource = 0,

	AccordionLayout_LabeledButton_icon_resource_off = 1,

	AccordionLayout_header_layout_id = 0,

	AccordionLayout_header_layout_fold_button_id = 1,

	AccordionLayout_header_layout_label_id = 2,

	AccordionLayout_body_layout_id = 3,

	AccordionLayout_body_layout_container_id = 4,

	AccordionLayout_footer_layout_id = 5,

	AccordionLayout_header_labels = 6;

	//----------------------------------------------------------------------------------------------

}
