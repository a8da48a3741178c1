/*
 * Lets the user choose a day on the CalendarView and a time on the TimePicker, then asks the
 * service to start a call at that moment and opens the recording screen. While connected, the
 * helper observes the outgoing record and the settings, and onRefresh enables the call button only
 * when both allow a new call. The calendar's selection is the only source of the day: dateText
 * just mirrors it, and tapping it slides the calendar in or out.
 */
package com.ixtebex.fcall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.util.Logger;
import com.ixtebex.view.CalendarView;
import com.ixtebex.widget.edit.DateSelectListener;

import java.util.Calendar;

/**
 * Launcher screen: a day on the calendar and a time of day make the time of the call, and the call
 * button starts it. The calendar slides out once a day is chosen; tapping the date brings it back.
 */
public class CallOutDialingActivity extends ServiceActivity implements DateSelectListener,
	View.OnClickListener {
	
	/**
	 * Mirrors the calendar's selected day and toggles the calendar when tapped.
	 */
	private TextView dateText;
	private CalendarView calendar;
	private TimePicker timePicker;
	private Button callButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = getLayoutInflater().inflate(R.layout.activity_call_out_dialing, null);
		dateText = (TextView) view.findViewById(R.id.ocdDate);
		calendar = (CalendarView) view.findViewById(R.id.ocdCalendar);
		timePicker = (TimePicker) view.findViewById(R.id.ocdTime);
		callButton = (Button) view.findViewById(R.id.ocdCall);
		
		// today is chosen until the user taps another day
		calendar.setSelectDate(Calendar.getInstance());
		// Listener id 0; this is the screen's only date listener, so onDateSelected ignores the
		// id.
		calendar.setOnSelectListener(0, this);
		// The label starts on today, matching the selection set just above.
		dateText.setText(AppConstants.dateFormat.format(calendar.getSelectDate().getTime()));
		dateText.setOnClickListener(this);
		// Follows the device's 12- or 24-hour setting.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
		callButton.setOnClickListener(this);
		
		// progress until the service is connected
		showAndBind(view, new Handler());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_call_out_dialing, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_call_list:
			startActivity(new Intent(this, CallListActivity.class));
			return true;
			
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		// Items not handled here go to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDateSelected(int listenerId, Calendar date) {
		// The label follows the pick and the calendar slides away; the selection itself stays in
		// the calendar for the call button to read.
		dateText.setText(AppConstants.dateFormat.format(date.getTime()));
		slideCalendar(false);
	}
	
	@Override
	public void onClick(View v) {
		if (v == dateText) {
			// Expands when the calendar is hidden and collapses otherwise, so repeated taps
			// alternate.
			slideCalendar(calendar.getVisibility() != View.VISIBLE);
		} else if (v == callButton) {
			// the chosen day at the chosen time of day
			Calendar time = (Calendar) calendar.getSelectDate().clone();
			// time is a clone, so these sets leave the Calendar returned by the view untouched;
			// seconds and milliseconds are zeroed, so a pick of 14:30 gives exactly 14:30:00.000
			// on the chosen day.
			time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
			// If the remote call fails, the error is logged and the recording screen is not
			// opened.
			try {
				service.startCall(time.getTimeInMillis());
			} catch (RemoteException e) {
				Logger.errorWithException("startCall() error: ", e);
				return;
			}
			// From here on the recording screen follows the outgoing record.
			startActivity(new Intent(this, CallOutRecordingActivity.class));
		}
	}
	
	private void slideCalendar(boolean expanding) {
		// One call serves both ways: only the two middle values swap, 0 to 1 when expanding and 1
		// to 0 when collapsing.
		calendar.startAnimation(new SlideAnimation(this, 1.0f, 1.0f, expanding ? 0.0f : 1.0f,
				expanding ? 1.0f : 0.0f, 300, calendar, expanding));
	}
	
	@Override
	public void onConnectedStart() {
		// Settings are observed as well, because onRefresh reads settings.mode.
		model.outgoingRecord.addObserver(helper);
		model.settings.addObserver(helper);
	}
	
	@Override
	public void onConnectedStop() {
		model.outgoingRecord.removeObserver(helper);
		model.settings.removeObserver(helper);
	}
	
	@Override
	public void onRefresh() {
		// a new call can be placed only while the outgoing slot is free and the service works
		callButton.setEnabled(model.outgoingRecord.callState == CallRecord.State_Init
				&& model.settings.mode != -1);
	}
	
}
