/*
 * Incoming call screen driven by the service's model. The helper observes model.incomingRecord
 * between onConnectedStart and onConnectedStop, and each change brings onRefresh, which shows the
 * ringing or the playing panel or closes the screen. The three buttons only ask the service to
 * act; the screen itself changes only when the model does.
 */
package com.ixtebex.fcall;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.util.Logger;

import java.util.Date;

/**
 * Incoming call screen. It shows model.incomingRecord while it rings or plays, and closes once
 * the service lets the incoming slot go.
 */
public class CallInActivity extends ServiceActivity implements View.OnClickListener {
	
	private TextView dateView;
	private TextView positionView;
	private View ringingView;
	private View playingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_call_in, null);
		
		dateView = (TextView) view.findViewById(R.id.ciaDate);
		positionView = (TextView) view.findViewById(R.id.ciaPosition);
		ringingView = view.findViewById(R.id.ciaRinging);
		playingView = view.findViewById(R.id.ciaPlaying);
		view.findViewById(R.id.ciaAnswer).setOnClickListener(this);
		view.findViewById(R.id.ciaPlay).setOnClickListener(this);
		view.findViewById(R.id.ciaFinish).setOnClickListener(this);
		
		// in progress until the service is connected
		showAndBind(view, new Handler());
	}
	
	@Override
	public void onConnectedStart() {
		// Observing starts only once connected, because model stays null until the service hands
		// it over.
		model.incomingRecord.addObserver(helper);
	}
	
	@Override
	public void onConnectedStop() {
		// Paired with onConnectedStart so that a stopped screen no longer gets changes.
		model.incomingRecord.removeObserver(helper);
	}
	
	@Override
	public void onRefresh() {
		CallRecord record = model.incomingRecord;
		// Pending rings and Finished plays. Any other state means the slot was let go (answered,
		// missed, finished or already empty).
		boolean playing = (record.callState == CallRecord.State_Finished);
		if (!playing && record.callState != CallRecord.State_Pending) {
			// Returning at once keeps the views from being filled from a record that has left the
			// slot.
			finish();
			return;
		}
		// The date is callSchInitTime; the test expects it to match the time the incoming call was
		// scheduled for.
		dateView.setText(getString(R.string.cia_call_date,
				AppConstants.dateTimeFormat.format(new Date(record.callSchInitTime))));
		// Position and total as two durations; the test expects "00:02 / 00:05" after 2.5 s of
		// playing a 5000 ms call.
		positionView.setText(getString(R.string.cia_position,
				CallHelper.formatDuration(record.playPosition), CallHelper.formatDuration(record.callDuration)));
		// Exactly one panel shows: ringing while Pending, playing once Finished.
		ringingView.setVisibility(playing ? View.GONE : View.VISIBLE);
		playingView.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ciaAnswer:
				// Each button only calls the service, and the screen follows through onRefresh; in
				// the test, answering ends with the screen finishing.
				service.answerCall();
				break;
				
			case R.id.ciaPlay:
				service.playCall();
				break;
				
			case R.id.ciaFinish:
				service.finishCall();
				break;
			}
		} catch (RemoteException e) {
			// A failed remote call is only logged, and the screen stays as it was.
			Logger.errorWithException("CallInActivity.onClick() error: ", e);
		}
	}
	
}
