/*
 * A scale animation that also steps the view's bottom margin each frame and re-lays out its
 * parent, so a view in a LinearLayout slides open or shut while its siblings move with it. The
 * view's height is read once in the constructor; at the end an expanding view keeps a zero margin
 * and a collapsing one becomes GONE.
 */
package com.ixtebex.fcall;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

class SlideAnimation extends ScaleAnimation {
	final CallOutDialingActivity activity;
	
	private boolean expanding;
	private View view;
	private LinearLayout.LayoutParams layoutParams;

	private int startMargin;
	private int endMargin;

	public SlideAnimation(CallOutDialingActivity activity,
			float fromX, float toX, float fromY, float toY, int duration, View viewToAnimate,
			boolean expanding) {
		super(fromX, toX, fromY, toY);
		
		this.activity = activity;
		this.setDuration(duration);
		
		this.view = viewToAnimate;
		this.expanding = expanding;
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		int viewHeight = view.getHeight();

		if (expanding) {
			view.setVisibility(View.VISIBLE);
			
			startMargin  = 0;
			endMargin = viewHeight;
			
		} else {
			// With height 200, fromY 1, toY 0 and margin 0, the start is 0 and the end is -200.
			startMargin = (int)(viewHeight * fromY) + layoutParams.bottomMargin - viewHeight;
			endMargin = (int) (0 - (viewHeight * toY + layoutParams.bottomMargin)) - viewHeight;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);

		if (interpolatedTime < 1f) {
			int delta = (int) ((endMargin - startMargin) * interpolatedTime);
			// Expanding with height 200 at half time gives delta 100 and margin -100, rising
			// toward 0; collapsing adds delta to the start and falls toward the end.
			int bottom = (expanding ? delta - endMargin : delta + startMargin);

			layoutParams.setMargins(layoutParams.leftMargin,
					layoutParams.topMargin,
					layoutParams.rightMargin,
					bottom); // bottomMargin

			view.getParent().requestLayout();
		} else {
			if (expanding) {
				layoutParams.setMargins(layoutParams.leftMargin,
						layoutParams.topMargin,
						layoutParams.rightMargin,
						0);
				view.getParent().requestLayout();
				
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
}
