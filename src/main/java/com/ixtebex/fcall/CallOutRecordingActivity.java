/*
 * Follows model.outgoingRecord through onRefresh. Init before any recording shows dialing;
 * Recording and RecordingFinish show the level bar and the elapsed time; any other state, or Init
 * after a recording, closes the screen. Stop and send only ask the service, and the buttons allow
 * stop only while recording and send only after it. The recorded flag tells the two Init phases
 * apart and lives only as long as this activity.
 */
package com.ixtebex.fcall;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.util.Logger;

import java.util.Date;

/**
 * Shows the outgoing call: dialing, then the input level and elapsed time while recording. Stop
 * ends the recording, send schedules it, and the screen closes once the slot is free again.
 */
public class CallOutRecordingActivity extends ServiceActivity implements View.OnClickListener {
	
	/**
	 * Set once the record has left Init, so that the Init record left after the send closes the
	 * screen while the Init record of the dialing does not.
	 */
	private boolean recorded;
	
	private TextView timeText;
	private TextView stateText;
	private ProgressBar levelBar;
	private TextView elapsedText;
	private Button stopButton;
	private Button sendButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = getLayoutInflater().inflate(R.layout.activity_call_out_recording, null);
		timeText = (TextView) view.findViewById(R.id.ocrTime);
		stateText = (TextView) view.findViewById(R.id.ocrState);
		levelBar = (ProgressBar) view.findViewById(R.id.ocrLevel);
		elapsedText = (TextView) view.findViewById(R.id.ocrElapsed);
		stopButton = (Button) view.findViewById(R.id.ocrStop);
		sendButton = (Button) view.findViewById(R.id.ocrSend);
		stopButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		showAndBind(view, new Handler());
	}
	
	@Override
	public void onClick(View v) {
		try {
			if (v == stopButton) {
				// A click only asks the service; button state is left to onRefresh.
				service.stopRecording();
			} else if (v == sendButton) {
				// The record's own scheduled time is sent back, so the time chosen on the dialing
				// screen is the one sent.
				service.sendCall(model.outgoingRecord.callSchInitTime);
			}
		} catch (RemoteException e) {
			Logger.errorWithException("CallOutRecordingActivity.onClick() error: ", e);
		}
	}
	
	@Override
	public void onConnectedStart() {
		model.outgoingRecord.addObserver(helper);
	}
	
	@Override
	public void onConnectedStop() {
		model.outgoingRecord.removeObserver(helper);
	}
	
	@Override
	public void onRefresh() {
		CallRecord record = model.outgoingRecord;
		switch (record.callState) {
		case CallRecord.State_Init:
			// the Init record left after the send: the slot is free again
			if (recorded) {
				finish();
				return;
			}
			stateText.setText(R.string.ocr_dialing);
			break;
			
		case CallRecord.State_Recording:
			// Set in both recording states, so that a later Init closes the screen.
			recorded = true;
			stateText.setText(R.string.ocr_recording);
			break;
			
		case CallRecord.State_RecordingFinish:
			recorded = true;
			stateText.setText(R.string.ocr_recorded);
			break;
			
		// Any state not listed closes the screen without touching the views.
		default:
			// scheduled by the send
			finish();
			return;
		}
		// Shared by all three shown states; the time shown is the call time chosen on the dialing
		// screen.
		timeText.setText(getString(R.string.noc_recording_message,
				AppConstants.dateTimeFormat.format(new Date(record.callSchInitTime))));
		// inputLevel is used directly as the bar's progress, so it is read on the bar's own scale.
		levelBar.setProgress(record.inputLevel);
		elapsedText.setText(CallHelper.formatDuration(record.callDuration));
		// During the dialing Init both buttons are off.
		stopButton.setEnabled(record.callState == CallRecord.State_Recording);
		sendButton.setEnabled(record.callState == CallRecord.State_RecordingFinish);
	}
	
}
