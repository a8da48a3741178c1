/*
 * One callback for each picked date; CalendarView is given it with an id through
 * setOnSelectListener.
 */
package com.ixtebex.widget.edit;

import java.util.Calendar;

/**
 * Told when a date is picked; listenerId is the id given with the listener, so one listener can
 * serve several views.
 */
public interface DateSelectListener {
	public void onDateSelected(int listenerId, Calendar date);
}
