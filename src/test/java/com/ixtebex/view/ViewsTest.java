/*
 * Renders CalendarView, TextFitter and ProgressContainer with Robolectric's native graphics, so
 * pixels and text bounds are real. The calendar test reads colours at fixed points of a 358 x 380
 * layout, then taps cells and checks the dates reported to the listener with its id. The other
 * tests check that fitted text fits and that the container shows either its progress view or its
 * content.
 */
package com.ixtebex.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.ixtebex.res.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	Context ctx = RuntimeEnvironment.getApplication();

	// 358 x 380: header 0-50, weekdays 50-80, six rows of 50 from 80; columns 51 wide
	@Test
	public void calendarDrawsChangesMonthAndSelects() {
		CalendarView v = new CalendarView(ctx);
		v.measure(MeasureSpec.makeMeasureSpec(358, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(380, MeasureSpec.EXACTLY));
		v.layout(0, 0, 358, 380);
		// January 2020 starts on a Wednesday, so with Sunday first, row 0 begins on 29 Dec and 15
		// Jan sits in row 2, column 3: x 153-204, y 180-230.
		v.setCurrentMonth(new GregorianCalendar(2020, 0, 1));
		v.setSelectDate(new GregorianCalendar(2020, 0, 15));
		Bitmap b = Bitmap.createBitmap(358, 380, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		assertEquals(0xFF1565C0, b.getPixel(2, 2)); // header
		assertEquals(0xFFFFCDD2, b.getPixel(3, 52)); // sunday label
		assertEquals(0xFFE0E0E0, b.getPixel(3, 82)); // Dec 29, other month
		assertEquals(0xFF2E7D32, b.getPixel(156, 182)); // Jan 15, selected
		assertEquals(0xFFFFFFFF, b.getPixel(207, 182)); // Jan 16
		List<String> got = new ArrayList<>();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		v.setOnSelectListener(7, (id, date) -> got.add(id + " " + f.format(date.getTime())));
		// February 2020 starts on a Saturday, so row 0 runs from 26 Jan and row 2, column 3 is 12
		// Feb.
		tap(v, 300, 20); // next month: Feb 2020
		tap(v, 175, 205); // row 2, column 3
		// A date of another month is selected and its month shown, which is why the next header
		// tap leads from January to December 2019.
		tap(v, 10, 90); // row 0, column 0: Jan 26, the month before
		tap(v, 10, 20); // previous month: Dec 2019
		tap(v, 10, 140); // row 1, column 0
		tap(v, 357, 140); // row 1, in the pixel past seven 51-wide columns: the last column
		// Header taps only change the month, so six taps give four selections.
		assertEquals(List.of("7 2020-02-12", "7 2020-01-26", "7 2019-12-08", "7 2019-12-14"), got);
		assertEquals("2019-12-14", f.format(v.getSelectDate().getTime()));
	}

	@Test
	public void textFitterShrinksPastASmallOverflow() {
		Paint p = new Paint();
		p.setTextSize(40);
		Rect r = new Rect();
		p.getTextBounds("Wednesday", 0, 9, r);
		// A width 3 px below the measured text at size 40 forces the fitter to shrink even for
		// this small overflow.
		TextMetrics m = TextFitter.fitText("Wednesday", p, r.width() - 3, 40);
		assertTrue(m.textWidth <= r.width() - 3);
	}

	static void tap(View v, float x, float y) {
		// A tap is a single ACTION_DOWN with no ACTION_UP, and the calendar is expected to act on
		// it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void progressContainerShowsOneOfTwo() {
		ProgressContainer c = new ProgressContainer(ctx);
		// The progress view is the first child; content views are added after it.
		View progress = c.getChildAt(0);
		assertTrue(c.findViewById(IdRes.progressLabel) instanceof TextView);
		TextView first = new TextView(ctx), second = new TextView(ctx);
		c.setContentView(first);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, first.getVisibility());
		c.setInProgress(true);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, first.getVisibility());
		// A second content view replaces the first, so there are still two children, and it takes
		// on the in-progress state by starting hidden.
		c.setContentView(second);
		assertEquals(2, c.getChildCount());
		assertEquals(View.GONE, second.getVisibility());
		c.setInProgress(false);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
	}
}
