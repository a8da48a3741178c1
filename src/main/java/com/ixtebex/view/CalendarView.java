/*
 * Draws a one-month calendar as three stacked bands: a month-and-year header with previous/next
 * arrows, a row of short weekday names, and a six-row day grid. layoutRects splits the measured
 * size into those bands and the column widths whenever layout changes. onDraw paints the bands in
 * order with the shared fillPaint and textPaint, and each drawing step resets their size and
 * color. monthHelper holds the shown month and drives both drawing and tap hit-testing. A header
 * tap moves it one month, and a grid tap stores selectedDate and reports it to the listener.
 */
package com.ixtebex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import com.ixtebex.res.ColorRes;
import com.ixtebex.widget.edit.DateSelectListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class CalendarView extends View {
    // header / weekday / calendar ratios
    private static final int[] HEADER_RATIOS = {
            5, 3, 30
    };
    /**
     * Short weekday names in Sunday-first order at indexes 0 to 6; drawWeekdays and drawDays treat
     * column 0 as Sunday and column 6 as Saturday.
     */
    public static String[] shortWeekdayNames;
    static {
        // first array slot is empty
        String[] temp = new DateFormatSymbols().getShortWeekdays();
        shortWeekdayNames = new String[7];
        // DateFormatSymbols indexes from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), so each
        // entry moves down one slot to make the array zero-based.
        shortWeekdayNames[0] = temp[1];
        shortWeekdayNames[1] = temp[2];
        shortWeekdayNames[2] = temp[3];
        shortWeekdayNames[3] = temp[4];
        shortWeekdayNames[4] = temp[5];
        shortWeekdayNames[5] = temp[6];
        shortWeekdayNames[6] = temp[7];
    }

    private DateSelectListener selectListener;
    /**
     * Passed back unchanged with each selection so one listener can tell several calendars apart.
     */
    private int listenerId;

    /**
     * Source of the displayed year and month and of the day number in each grid cell; header taps
     * and out-of-month taps move it, and setCurrentMonth replaces it.
     */
    private MonthDisplayHelper monthHelper;
    private Calendar todayCalendar;
    /**
     * Scratch calendar; drawHeader resets it to the helper's year and month before formatting the
     * title.
     */
    private Calendar monthCalendar;
    /**
     * Updated in place and never replaced, so getSelectDate hands out this same instance.
     */
    private Calendar selectedDate;

    private Rect boundsRect;
    private Rect headerRect;
    private Rect weekdayRect;
    private Rect dayGridRect;

    /**
     * Base width of each of the 7 columns; columnRemainder counts the leftover pixels, which
     * getColumnWidth hands one each to the leftmost columns.
     */
    private int columnWidth;
    private int columnRemainder;

    // colors
    private int headerBgColor;
    private int headerBorderColor;
    private int headerFgColor;
    private int weekdayBgColor;
    private int sunHeaderBgColor;
    private int satHeaderBgColor;
    private int weekdayFgColor;
    private int dayBgColor;
    private int todayBgColor;
    private int selectBgColor;
    private int disabledBgColor;
    private int dayFgColor;
    private int sunDayFgColor;
    private int satDayFgColor;
    private int daySelectedTextColor;
    private int dayDisabledTextColor;

    private Paint fillPaint;
    private Paint textPaint;

    public CalendarView(Context context) {
        this(context, null);
        this.init();
    }

    public CalendarView(Context context, AttributeSet attribs) {
        this(context, attribs, 0);
        this.init();
    }

    public CalendarView(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
        this.init();
    }

    /**
     * Rebuilding monthHelper is what changes the drawn month and the tap targets; the day copied
     * into monthCalendar is overwritten by the next drawHeader.
     */
    public void setCurrentMonth(Calendar monthDate) {
        monthCalendar.set(monthDate.get(Calendar.YEAR), monthDate.get(Calendar.MONTH), monthDate.get(Calendar.DAY_OF_MONTH));
        monthHelper = new MonthDisplayHelper(monthDate.get(Calendar.YEAR), monthDate.get(Calendar.MONTH));
        invalidate();
    }

    public void setSelectDate(Calendar date) {
        // Only year, month and day are copied; the time fields keep whatever selectedDate already
        // held.
        this.selectedDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        invalidate();
    }

    public Calendar getSelectDate() {
        return selectedDate;
    }

    public void setOnSelectListener(int listenerId, DateSelectListener listener) {
        this.listenerId = listenerId;
        this.selectListener = listener;
    }

    private void init() {
        todayCalendar = Calendar.getInstance();
        selectedDate = Calendar.getInstance();
        // Epoch time 0 is far from the months normally shown, so no cell appears selected until
        // setSelectDate is called or a day is tapped.
        selectedDate.setTimeInMillis(0);
        monthCalendar = Calendar.getInstance();
        monthHelper = new MonthDisplayHelper(monthCalendar.get(Calendar.YEAR), monthCalendar.get(Calendar.MONTH));
        boundsRect = new Rect();
        headerRect = new Rect();
        weekdayRect = new Rect();
        dayGridRect = new Rect();

        Resources res = getResources();
        headerBgColor = res.getColor(ColorRes.calendar_mn_bg_color);
        headerBorderColor = res.getColor(ColorRes.calendar_mn_border_color);
        headerFgColor = res.getColor(ColorRes.calendar_mn_fg_color);
        sunHeaderBgColor = res.getColor(ColorRes.calendar_dt_bg_sun_color);
        satHeaderBgColor = res.getColor(ColorRes.calendar_dt_bg_sat_color);
        weekdayBgColor = res.getColor(ColorRes.calendar_dt_bg_color);
        weekdayFgColor = res.getColor(ColorRes.calendar_dt_fg_color);
        dayBgColor = res.getColor(ColorRes.calendar_dc_bg_color);
        todayBgColor = res.getColor(ColorRes.calendar_dc_bg_today_color);
        selectBgColor = res.getColor(ColorRes.calendar_dc_bg_select_color);
        disabledBgColor = res.getColor(ColorRes.calendar_dc_bg_disable_color);
        dayFgColor = res.getColor(ColorRes.calendar_dc_fg_color);
        satDayFgColor = res.getColor(ColorRes.calendar_dc_fg_sat_color);
        sunDayFgColor = res.getColor(ColorRes.calendar_dc_fg_sun_color);
        daySelectedTextColor = res.getColor(ColorRes.calendar_dc_fg_select_color);
        dayDisabledTextColor = res.getColor(ColorRes.calendar_dc_fg_disable_color);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rectangles are recomputed only when position or size changed, so onDraw and onTouchEvent
        // read the values from the last real change.
        if (changed) {
            this.layoutRects();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: drawHeader first fills the whole bounds with the border color, and the
        // 1px gaps left between the weekday and day cells let that color show through as grid
        // lines.
        this.drawHeader(canvas);
        this.drawWeekdays(canvas);
        this.drawDays(canvas);
    }

    private void layoutRects() {
        boundsRect.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // For a 300x380 view unit is 10, giving a header at 0-50, a weekday row at 50-80 and a day
        // grid at 80-380; height dropped by the integer division goes to the grid, which always
        // runs to the bottom.
        final int unit = boundsRect.height() / 38;
        // header - 5, weekday - 3, days - 30
        // minimum height for calendar = 38
        headerRect.set(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.top + HEADER_RATIOS[0] * unit);
        weekdayRect.set(boundsRect.left, headerRect.bottom, boundsRect.right, headerRect.bottom + HEADER_RATIOS[1] * unit);
        dayGridRect.set(boundsRect.left, weekdayRect.bottom, boundsRect.right, boundsRect.bottom);

        // we leave a 1px wide gap for borders on every column
        int calendarWidth = (weekdayRect.width() - 8);
        // Example: width 300 leaves 292 for cells, so columnWidth is 41 and columnRemainder is 5;
        // columns 0-4 are 42px and columns 5-6 are 41px, and with 8 gaps the total is 300.
        columnWidth = calendarWidth / 7;
        columnRemainder = calendarWidth - (7 * columnWidth);
    }

    private void drawHeader(Canvas canvas) {
        fillPaint.setColor(headerBorderColor);
        canvas.drawRect(boundsRect, fillPaint);
        fillPaint.setColor(headerBgColor);
        canvas.drawRect(headerRect, fillPaint);
        // fit text to width and height of display area
        int targetFontSize = (int) (headerRect.height() * 0.7f);
        // Only year and month matter for the title; day 10 exists in every month, so this set
        // never rolls over into the next month.
        monthCalendar.set(monthHelper.getYear(), monthHelper.getMonth(), 10);
        CharSequence text = DateFormat.format("MMM yyyy", monthCalendar);
        TextMetrics metrics = TextFitter.fitText(text.toString(), textPaint, headerRect.width(), targetFontSize);
        textPaint.setTextSize(metrics.fontSize);
        textPaint.setColor(headerFgColor);
        // Puts the baseline half the text height below the band's center, which centers the
        // measured text vertically; a 0-50 band with textHeight 24 gives baseline 37.
        int baseline = (metrics.textHeight + (headerRect.bottom + headerRect.top)) / 2;
        int horizontalMiddle = (headerRect.left + headerRect.right) / 2;
        canvas.drawText(text.toString(), horizontalMiddle, baseline, textPaint);
        // draw previous/next month indicators
        int threeQuarterFont = 3 * targetFontSize / 4;
        canvas.drawText("<", headerRect.left + threeQuarterFont, baseline, textPaint);
        canvas.drawText(">", headerRect.right - threeQuarterFont, baseline, textPaint);
    }

    private void drawWeekdays(Canvas canvas) {
        int targetFontSize = (int) (weekdayRect.height() * 0.8f);
        // Sizes the labels from the Thursday name at index 4 and applies that one size to all
        // seven columns.
        TextMetrics metrics = TextFitter.fitText(CalendarView.shortWeekdayNames[4], textPaint, columnWidth, targetFontSize);
        textPaint.setTextSize(metrics.fontSize);
        textPaint.setColor(weekdayFgColor);
        int baseline = (metrics.textHeight + (weekdayRect.top + weekdayRect.bottom)) / 2;
        // Starts 1px in to leave the left border gap; the loop then advances by each column's
        // width plus 1px, the same walk drawDays uses.
        int columnBoundary = weekdayRect.left + 1;
        int columnCenter;

        for (int i = 0, len = CalendarView.shortWeekdayNames.length; i < len; i++) {
            if (i == 0) {
                fillPaint.setColor(sunHeaderBgColor);
            } else if (i == (len - 1)) {
                fillPaint.setColor(satHeaderBgColor);
            } else {
                fillPaint.setColor(weekdayBgColor);
            }
            // After this step columnBoundary is the cell's right edge, so the cell spans from that
            // edge minus the width up to it.
            columnBoundary += getColumnWidth(i);
            canvas.drawRect(columnBoundary - getColumnWidth(i), weekdayRect.top, columnBoundary, weekdayRect.bottom, fillPaint);
            columnCenter = ((columnBoundary - getColumnWidth(i)) + columnBoundary) / 2;
            canvas.drawText(CalendarView.shortWeekdayNames[i], columnCenter, baseline, textPaint);
            columnBoundary += 1;
        }
    }

    private void drawDays(Canvas canvas) {
        // Always six rows of seven from MonthDisplayHelper; pixels left over by the division stay
        // unpainted at the bottom.
        int rowHeight = dayGridRect.height() / 6;
        int targetFontSize = (int) (rowHeight * 0.6f);
        int targetWidth = (int) (columnWidth * 0.6f);

        // Fits the two-digit sample "30" once and reuses that size for every day; a 50px row and a
        // 41px column give targets of 30px height and 24px width.
        TextMetrics metrics = TextFitter.fitText("30", textPaint, targetWidth, targetFontSize);
        textPaint.setTextSize(metrics.fontSize);
        // Offset from the row top to the baseline that centers the measured text vertically in the
        // row.
        int textBottom = ((rowHeight - metrics.textHeight) / 2) + metrics.textHeight;
        int[] days;
        int columnBoundary, rowBoundary;

        for (int i = 0; i < 6; i++) {
            days = monthHelper.getDigitsForRow(i);
            columnBoundary = dayGridRect.left + 1;
            rowBoundary = (dayGridRect.top + i * rowHeight);

            for (int j = 0; j < days.length; j++) {
                boolean inThisMonth = monthHelper.isWithinCurrentMonth(i, j);

                columnBoundary += getColumnWidth(j);
                // Precedence: days outside the month take disabled colors, then the selected day,
                // then today and the weekend text colors, so today's background never shows on the
                // selected day.
                if (!inThisMonth) {
                    // separate colors for days outside of this month
                    fillPaint.setColor(disabledBgColor);
                    textPaint.setColor(dayDisabledTextColor);
                } else if (isSameDay(days[j], this.selectedDate)) {
                    fillPaint.setColor(selectBgColor);
                    textPaint.setColor(daySelectedTextColor);
                } else {
                    // Today changes only the background; the text color still follows the weekday
                    // column.
                    if (isSameDay(days[j], todayCalendar)) {
                        fillPaint.setColor(todayBgColor);
                    } else {
                        fillPaint.setColor(dayBgColor);
                    }
                    if (j == 0) {
                        textPaint.setColor(sunDayFgColor);
                    } else if (j == (days.length) - 1) {
                        textPaint.setColor(satDayFgColor);
                    } else {
                        textPaint.setColor(dayFgColor);
                    }
                }
                // The bottom stops 1px short of the next row, leaving the horizontal grid line.
                canvas.drawRect(columnBoundary - getColumnWidth(j), rowBoundary, columnBoundary, rowBoundary + rowHeight - 1, fillPaint);
                canvas.drawText(Integer.toString(days[j]), (columnBoundary - getColumnWidth(j) + columnBoundary) / 2, rowBoundary + textBottom, textPaint);
                columnBoundary += 1;
            }
        }
    }

    private int getColumnWidth(int column) {
        // we automatically add the pixel remainder to the first few columns
        return columnWidth + ((columnRemainder > column) ? 1 : 0);
    }

    private boolean isSameDay(int day, Calendar date) {
        // Year and month come from monthHelper, so a highlight appears only while its own month is
        // shown; neighbor-month cells never reach this check because drawDays tests
        // isWithinCurrentMonth first.
        return date != null && this.monthHelper.getYear() == date.get(Calendar.YEAR) && this.monthHelper.getMonth() == date.get(Calendar.MONTH) && day == date.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (headerRect.contains(x, y)) {
            // switch to previous or next month depending on tapped half
            if ((headerRect.left + headerRect.right) / 2 > x) {
                monthHelper.previousMonth();
                invalidate();
            } else {
                monthHelper.nextMonth();
                invalidate();
            }
        } else if (dayGridRect.contains(x, y)) {
            // The hit test uses equal width/7 and height/6 cells, not the drawn column widths and
            // gaps; the remainder pixels at the right and bottom edges count as the last cell.
            int col = Math.min(6, (x - dayGridRect.left) / (dayGridRect.width() / 7));
            int row = Math.min(5, (y - dayGridRect.top) / (dayGridRect.height() / 6));
            // adjust for tapping prev/next month
            int dayTapped = monthHelper.getDayAt(row, col);
            if (!monthHelper.isWithinCurrentMonth(row, col)) {
                // Only row 0 can hold days of the previous month, so out-of-month cells in any
                // other row belong to the next month.
                if (row == 0) {
                    monthHelper.previousMonth();
                } else {
                    monthHelper.nextMonth();
                }
            }
            // Uses the helper's month after any switch, so tapping a greyed 30 in row 0 selects
            // the 30th of the previous month, which the view now displays.
            this.selectedDate.set(monthHelper.getYear(), monthHelper.getMonth(), dayTapped);
            invalidate();
            if (selectListener != null) {
                // The listener receives selectedDate itself, not a copy.
                this.selectListener.onDateSelected(listenerId, selectedDate);
            }
        }
        return super.onTouchEvent(event);
    }
}
