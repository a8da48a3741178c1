/*
 * Runs the call service's work on one background HandlerThread: the binder methods and service
 * entry points only post messages, and handleMessage carries them out in order on that thread.
 * Outgoing calls go from start (dialing tone), to onPlaybackComplete starting the recorder, to
 * stop recording, to send, which schedules a later arrival. Incoming calls go from arrive, to
 * retry (load one arrived call, ring, open the screen), to answer, timeout, play or finish, and
 * each of those ends in endCallUi. The model, recorder, encoder and sound player are shared state
 * built by initService, which must be handled before any other message; release tears them down.
 */
package com.ixtebex.fcall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtebex.billing.BillingHelper;
import com.ixtebex.billing.BillingListener;
import com.ixtebex.billing.BillingResponse;
import com.ixtebex.billing.ProductEntry;
import com.ixtebex.billing.PurchaseOrder;
import com.ixtebex.billing.PurchaseRecord;
import com.ixtebex.billing.PurchaseRequest;
import com.ixtebex.storage.MediaListener;
import com.ixtebex.storage.MediaMountReceiver;
import com.ixtebex.util.Logger;
import com.ixtebex.util.SpeechToText;
import com.ixtebex.util.StorageUtils;
import com.ixtebex.fcall.AppConstants;
import com.ixtebex.fcall.CallHelper;
import com.ixtebex.fcall.CallInActivity;
import com.ixtebex.fcall.R;
import com.ixtebex.fcall.model.AudioConfig;
import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.fcall.model.FutureCallModel;
import com.ixtebex.media.AudioRecorder;
import com.ixtebex.media.Encoder;
import com.ixtebex.media.RecorderListener;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The engine is also the binder object the service returns from onBind. It receives the billing,
 * storage, playback and recorder callbacks, and it is the Runnable for the speech-to-text thread.
 */
public class FutureCallEngine extends FutureCallServiceStub implements 
	Handler.Callback, BillingListener, MediaListener, PlaybackListener,
	RecorderListener, Runnable{

	/**
	 * Bound to the looper of the thread that constructs the engine. The service hands it to
	 * BillingHelper, so billing callbacks arrive on that thread rather than on the worker.
	 */
	protected Handler mainHandler;
	private HandlerThread handlerThread;
	/**
	 * Worker handler bound to handlerThread's looper, with this engine as its callback. Every
	 * state change goes through it, so model updates stay serialized on one thread.
	 */
	protected Handler handler;
	private Service service;
	private FutureCallModel model;
	private Encoder encoder;
	private AudioRecorder recorder;
	private SoundPlayer soundPlayer;
	protected BillingHelper billing;
	private MediaMountReceiver mountReceiver;
	/**
	 * Set true when a retry loads an arrived call and false when none is left. endCallUi reads it
	 * to decide whether to look for the next arrived call once the incoming slot is freed.
	 */
	private boolean retryPending;
	
	@Override
	public FutureCallModel getModel() {
		return model;
	}

	@Override
	public void startCall(long toCall) {
		// The time is boxed to a Long and read back as (Long) msg.obj.
		handler.sendMessage(handler.obtainMessage(MSG_OCALL_START, toCall));
	}
	
	@Override
	public void stopRecording() {
		// This check exists only to log the caller's stack. The message is posted either way, and
		// handleMessage repeats the check and drops the request if the record is not recording.
		if (model.outgoingRecord.callState != CallRecord.State_Recording) {
			StringBuilder desc = new StringBuilder();
			try {
				desc.append("[").append(model.outgoingRecord.callState).append("]");
				StackTraceElement[] trace = Thread.currentThread().getStackTrace();
				for (StackTraceElement e : trace) {
					desc.append(e.getClassName()).append(".")
					.append(e.getMethodName()).append(":").append(e.getLineNumber());
				}
			} catch (Exception ex) {}
			Logger.error("invalid call oCallStopRecording(): " + desc.toString());
		}
		handler.sendEmptyMessage(MSG_OCALL_STOP_RECORDING);
	}
	
	@Override
	public void sendCall(long callTime) {
		handler.sendMessage(handler.obtainMessage(MSG_OCALL_SEND, callTime));
	}
	
	@Override
	public void answerCall() {
		handler.sendEmptyMessage(MSG_ICALL_ANSWER);
	}

	@Override
	public void playCall() {
		handler.sendEmptyMessage(MSG_ICALL_PLAY);
	}
	
	@Override
	public void finishCall() {
		handler.sendEmptyMessage(MSG_ICALL_FINISH);
	}

	/**
	 * Builds only the thread and the two handlers. The model, recorder, encoder and player stay
	 * null until the MSG_ASYNC_INIT message is handled.
	 */
	public FutureCallEngine(Service service){
		Logger.info("FutureCallEngine.new(+)");
		this.service = service;
		this.mainHandler = new Handler();
		this.handlerThread = new HandlerThread("fcall.async.handler", Process.THREAD_PRIORITY_DEFAULT);
		this.handlerThread.start();
		this.handler = new Handler(this.handlerThread.getLooper(), this);
	}

	/**
	 * Unregisters the storage receiver before quitting the looper. Once the looper quits, any
	 * messages still queued, such as pending retries or position polls, are never handled.
	 */
	public void release(){
		Logger.info("FutureCallEngine.release(+)");
		if (mountReceiver != null){
			mountReceiver.unregister();
			mountReceiver.stop();
			mountReceiver = null;
		}
		if (handlerThread != null){
			handlerThread.quit();
			handlerThread = null;
		}
		handler = null;
		mainHandler = null;
		recorder = null;
		encoder = null;
		soundPlayer = null;
		model = null;
		service = null;
	}

	protected void scheduleAll() {
		handler.sendEmptyMessage(MSG_ALL_SCHEDULE);
	}
	
	protected void arrive(long recordId) {
		handler.sendMessage(handler.obtainMessage(MSG_ICALL_ARRIVE, recordId));
	}

	/**
	 * Runs on the worker thread. If the saved settings have no working audio setup, each supported
	 * config is probed in order and the first that starts is saved. If none starts, error code 4
	 * is shown, mode becomes -1 and the method returns early, so billing refresh and storage
	 * monitoring never happen.
	 */
	private void initService(){
		Logger.info("FutureCallEngine.initService()...");
		
		//initialize model
		model = new FutureCallModel(service);
		
		//initialize other modules
		recorder = new AudioRecorder(handler);
		recorder.setListener(this);
		encoder = Encoder.getEncoder(1000);
		soundPlayer = new SoundPlayer(this);
		
		//register listeners
		model.registerListener();
		
		//verify audio configuration
		boolean audioOk = model.settings.isAudioConfigured();
		if (!audioOk){
			//try available audio configuration
			for (AudioConfig config : AudioConfig.supportedConfigs()){
				Logger.info("FutureCallEngine.initService(): test audio config[" + config.describe() + "]");
				if (tryAudioConfig(config.source, config.samplingRate, config.channelConfig, config.format)){
					model.settings.setAudioConfig(config);
					model.settings.saveTo(service);
					audioOk = true;
					break;
				}
			}
			if (!audioOk){
				Logger.setParams(4);
				model.settings.setMode(-1);
				CallHelper.showError(service);
				return;
			}
		}
		
		//repair call records
		CallRecord.repairRecords(service.getContentResolver());
		
		//refresh pro version state from in-app billing
		if (model.settings.billingInitialized){
			// Cleared first, so a missing pro_version entry or one with a zero count leaves it
			// false.
			model.settings.proVersion = false;
			if (billing != null){
				for (ProductEntry entry : billing.getPurchases()){
					if ("pro_version".equals(entry.productId)){
						if (entry.count > 0){
							model.settings.proVersion = true;
						}
						break;
					}
				}
			}else{
				Logger.error("null BillingHelper");
			}
			model.settings.saveTo(service);
		}else{
			// billingInitialized becomes true only after a successful restore in
			// onRestoreTransactionsResponse; until then, only billing support is checked here.
			if (!billing.isSupported()){
				Logger.setParams(5);
				CallHelper.showError(service);
			}
		}

		//monitor external storage
		mountReceiver = new MediaMountReceiver(service,this);
		mountReceiver.register();
		// Evaluates the current storage state at once, so the mode is set at startup instead of
		// waiting for the receiver to report a change.
		onMediaStateChanged(Environment.getExternalStorageState());
	}
	
	/**
	 * Probes a config by starting the recorder and always stopping it in finally. The recorder is
	 * idle afterwards whether start returned true, returned false or threw; an exception still
	 * propagates to initService.
	 */
	private boolean tryAudioConfig(int audioSource, int sampleRate, int channelConfig, int sampleFormat){
		try {
			return recorder.start(audioSource, sampleRate, channelConfig, sampleFormat, 250);
		} finally {
			recorder.stop();
		}
	}
	
	private void startAlerting(){
		// Posts the ringing notification, starts sound and/or vibration according to the mode, and
		// schedules the answer timeout after callInRingMs. With any other mode value, only the
		// notification and the timeout happen.
		CallHelper.notifyRinging(service,model.incomingRecord.callCreateTime);
		int mode = model.settings.incomingCallNotification;
		// 1: sound, 2: vibrate, 3: sound and vibrate
		if (mode == 1 || mode == 3) {
			soundPlayer.playCallingIn(service, AudioManager.STREAM_RING);
		}
		if (mode == 2 || mode == 3) {
			Vibrator vibrator = (Vibrator)service.getSystemService(Context.VIBRATOR_SERVICE);
			// A repeat index of 0 loops the pattern until endCallUi cancels the vibrator.
			vibrator.vibrate(AppConstants.pattern, 0);
		}
		// If nothing answers first, this message fires MSG_ICALL_ANSWER_TIMEOUT. When ended is
		// false, endCallUi removes it.
		handler.sendEmptyMessageDelayed(MSG_ICALL_ANSWER_TIMEOUT, model.settings.callInRingMs);
	}
	
	/**
	 * Callers pass (true,true,true) for timeout, (false,true,true) for answer, (false,false,false)
	 * for play and (false,false,true) for finish. The timeout message is left alone only when
	 * ended is true, because that message is the one being handled.
	 */
	private void endCallUi(boolean ended, boolean rescheduled, boolean findEmpty){
		// cancel the ringing notification
		CallHelper.cancelNotification(service,1);
		// stop sound player and vibrator, whatever states
		soundPlayer.stop();
		Vibrator vibrator = (Vibrator)service.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
		// call ended, not answered in time, show missed call 
		if (ended){
			CallHelper.notifyMissed(service, model.incomingRecord.callCreateTime);
		}else{
			handler.removeMessages(MSG_ICALL_ANSWER_TIMEOUT);
		}
		// reschedule the call
		if (rescheduled){
			CallHelper.scheduleCallIn(service,model.incomingRecord.getUri(),model.incomingRecord.callSchNextTime);
		}
		// find next caller
		if (findEmpty){
			// Frees the incoming slot. The pending retry then picks up the next arrived call, if
			// one is queued.
			model.incomingRecord.findEmpty();
			if (retryPending){
				handler.sendEmptyMessage(MSG_ICALL_RETRY);
			}
		}
	}

	@Override
	public void onPurchaseStateChange(PurchaseOrder order, int state) {
		Logger.info("onPurchaseStateChange(" + order.productId + ":" + state + ")");
		if ("pro_version".equals(order.productId)){
			if (state > 0){
				model.settings.proVersion = true;
			}else{
				model.settings.proVersion = false;
			}
			model.settings.saveTo(service);	
		}
	}

	@Override
	public void onRequestPurchaseResponse(PurchaseRequest request,
			BillingResponse rspcode) {
		Logger.info("onRequestPurchaseResponse(" + request.getProductId() + "," + rspcode.name() + ")");
	}

	@Override
	public void onRestoreTransactionsResponse(PurchaseRecord plan,
			BillingResponse rspcode) {
		if (rspcode == BillingResponse.RESULT_OK){
			model.settings.billingInitialized = true;
			model.settings.saveTo(service);	
		}else{
			Logger.warn("onRestoreTransactionsResponse() error: " + rspcode);
		}
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if (!model.settings.enableSpeechToText){
			return;
		}
		
		ArrayList<CallRecord> records = CallRecord.loadRecordsWithoutContent(service.getContentResolver());
		for (CallRecord record : records){
			try {
				record.callContent = SpeechToText.recognize(record.audioSampling, 10000, new FileInputStream(record.callAudio));
				Logger.info("Call content: " + record.callContent);
				// Only non-empty results are written back, so a record with an empty result stays
				// in the no-content set for the next pass.
				if (!TextUtils.isEmpty(record.callContent)){
					record.updateCallContent(service.getContentResolver());				
				}
			} catch (Exception e) {
				Logger.errorWithException("Perform speech-to-text error: ", e);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.info("FutureCallEngine.handleMessage[" + msg.what + "]");
		switch (msg.what) {
		case MSG_ASYNC_INIT:{
			initService();
			return true;
		}
		
		case MSG_OCALL_START:{
			// Records the schedule and starts the dialing tone. Recording only begins when that
			// tone completes, in onPlaybackComplete with STATE_DIALING.
			model.outgoingRecord.setSchedule((Long) msg.obj);
			// Indicate that we're now dialing
			soundPlayer.playCallingOut(service, model.settings.audioOutputStream);
			return true;				
		}
		
		case MSG_OCALL_STOP_RECORDING:{
			if (model.outgoingRecord.callState != CallRecord.State_Recording){
				Logger.error("invalid call 'MSG_OCALL_STOP_RECORDING', state[" + model.outgoingRecord.callState + "]");
				return true;
			}
			// Stops capture first, then cancels the recording notification (id 0) and the storage
			// monitor. The elapsed time is read from the stopped recorder before the record is
			// saved.
			recorder.stop();
			CallHelper.cancelNotification(service,0);
			mountReceiver.stop();
			model.outgoingRecord.finishRecording(recorder.getElapsedTime());
			//save the final recording result
			model.outgoingRecord.save(service.getContentResolver());
			return true;
		}
		
		case MSG_OCALL_SEND:{
			//exceed free limit, don't send call for non pro version
			if (!model.settings.proVersion){
				// Non-pro sends are dropped without notice once usedCredits reaches availableCredits. With
				// a limit of 3, the fourth send is not scheduled or saved.
				if (model.settings.usedCredits >= model.settings.availableCredits){
					return true;
				}
			}
			// Reached by pro users, or by non-pro users while usedCredits is still below
			// availableCredits.
			long callInTime = (Long)msg.obj;
			CallHelper.scheduleCallIn(service, model.outgoingRecord.getUri(), callInTime);
			model.outgoingRecord.scheduleIncoming(callInTime);
			//save the final recording result
			model.outgoingRecord.save(service.getContentResolver());
			
			//notify user
			Toast.makeText(service, R.string.toast_call_sent, Toast.LENGTH_LONG).show();
			// Clears the outgoing record for the next call. The credit is counted only on this
			// successful path.
			model.outgoingRecord.findEmpty();
			//increase sent count
			model.settings.usedCredits++;
			model.settings.saveTo(service);
			//perform speech-to-text in the background
			if (model.settings.enableSpeechToText){
				new Thread(this).start();
			}
			return true;
		}
		
		case MSG_ALL_SCHEDULE:{
			// Schedules an arrival again for every scheduled record at its callSchNextTime.
			ArrayList<CallRecord> records = CallRecord.loadScheduledCalls(service.getContentResolver());
			for (CallRecord call : records){
				CallHelper.scheduleCallIn(service, call.getUri(), call.callSchNextTime);
			}
			return true;
		}
			
		case MSG_ICALL_ARRIVE:{
			//update record
			CallRecord.updateCallState(service.getContentResolver(), (Long) msg.obj, CallRecord.State_Arrived);
			handler.sendEmptyMessage(MSG_ICALL_RETRY);	
			return true;
		}

		case MSG_ICALL_RETRY:{
			// While the incoming record reports isFinished or an outgoing recording is running,
			// the check is repeated every 30000 ms (30 s) instead of showing a second call.
			if (model.incomingRecord.isFinished() || model.outgoingRecord.isRecording()) {
				handler.sendEmptyMessageDelayed(MSG_ICALL_RETRY, 30000);
			}else{
				boolean loaded = model.incomingRecord.loadArrivedCall(service.getContentResolver());
				if (loaded){
					retryPending = true;
					//update record
					model.incomingRecord.markPending();
					model.incomingRecord.updateIncomingCall(service.getContentResolver());
					//start 'alerting' procedure
					startAlerting();
					//launch screen
					Intent ui = new Intent(service,CallInActivity.class);
					// NEW_TASK is needed to start an activity from a Service context. CLEAR_TASK
					// replaces any task already showing the call screen.
					ui.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					service.startActivity(ui);
				}else{
					// No arrived call was found, so the chain of retries started by endCallUi
					// stops here.
					retryPending = false;
				}				
			}
			return true;
		}
		
		case MSG_ICALL_ANSWER_TIMEOUT:{
			// Records the miss, then ends the call UI with the missed notification, a reschedule
			// and a freed slot.
			model.incomingRecord.markMissed(10);
			model.incomingRecord.updateIncomingCall(service.getContentResolver());
			
			endCallUi(true,true,true);
			return true;
		}
		
		case MSG_ICALL_ANSWER:{
			model.incomingRecord.markRescheduled(model.settings.callDelayMinute);
			model.incomingRecord.updateIncomingCall(service.getContentResolver());
			
			// Answering does not play here. It pushes the call back by callDelayMinute and frees
			// the slot.
			endCallUi(false,true,true);
			return true;
		}
		
		case MSG_ICALL_PLAY:{
			// The call is marked completed, but the slot is not freed and nothing is rescheduled,
			// because the record stays loaded while its audio plays. Position polling starts right
			// after.
			model.incomingRecord.markCompleted();
			model.incomingRecord.updateIncomingCall(service.getContentResolver());
			
			endCallUi(false,false,false);
			CallHelper.notifyPlaying(service, model.incomingRecord.callCreateTime);
			soundPlayer.playRecording(service, model.incomingRecord.callAudio, model.settings.audioOutputStream);
			handler.sendEmptyMessage(MSG_ICALL_POSITION);	
			return true;
		}
		
		case MSG_ICALL_POSITION:{
			// update media play position and notify change
			model.incomingRecord.playPosition = soundPlayer.getPosition();
			model.incomingRecord.notifyChange(FutureCallModel.modeIncoming);
			handler.sendEmptyMessageDelayed(MSG_ICALL_POSITION, 600);	
			return true;
		}
		
		case MSG_ICALL_FINISH:{
			// Stops polling and cancels the playing notification (id 2). endCallUi then stops the
			// looping playback and frees the slot.
			handler.removeMessages(MSG_ICALL_POSITION);
			CallHelper.cancelNotification(service,2);

			model.incomingRecord.markFailed();
			model.incomingRecord.updateIncomingCall(service.getContentResolver());
			
			endCallUi(false,false,true);
			return true;
		}
		
		}
		
		return false;
	}

	@Override
	public void onPlaybackComplete(int oldState) {
		// Only the dialing tone is handled: ringing and recording playback loop, so they do not
		// complete on their own.
		switch (oldState) {
		case SoundPlayer.STATE_DIALING:
			AudioConfig config = model.settings.audioConfig;
			String filePath = CallHelper.buildRecordingPath(
					CallHelper.formatTimestamp(System.currentTimeMillis()),	encoder);
			// Converts megabytes to bytes in long arithmetic, so that large values do not overflow
			// int; for example, 50 becomes 52,428,800.
			mountReceiver.start(model.settings.storageRemindMb * 1024L * 1024L,
					1000L, handler);
			CallHelper.notifyRecording(service,model.outgoingRecord.callSchInitTime);
			// startEncoding runs only if start succeeds. Either failure is only logged, and the
			// record is still moved to recording and saved below.
			if (!recorder.start(config.source,config.samplingRate,
						config.channelConfig,config.format,250) 
					|| !recorder.startEncoding(encoder, filePath)){
				String errData = (Logger.params != null) ? Logger.params[0].toString() : "";
				Logger.error("AudioRecorder prepare / start error: code[" 
						+ Logger.level + "], data[" + errData + "]");							
			}
			model.outgoingRecord.startOutgoingRecording(config,filePath);
			model.outgoingRecord.save(service.getContentResolver());
			break;
		}
	}

	@Override
	public void onLevelChanged(int level) {
		// Recorder callbacks copy the input level and the encoded position into the outgoing
		// record and notify observers.
		model.outgoingRecord.inputLevel = level;
		model.outgoingRecord.notifyChange(FutureCallModel.modeOutgoing);
	}

	@Override
	public void onEncodedProgress(long pcmFileSize, int pcmFilePosInMs) {
		model.outgoingRecord.callDuration = pcmFilePosInMs;
		model.outgoingRecord.notifyChange(FutureCallModel.modeOutgoing);
	}

	@Override
	public void onMediaStateChanged(String newState) {
		// Called by initService and by the mount receiver. A mounted medium with a writable
		// recording directory sets mode 1; every other state shows error 1 with the directory and
		// sets mode -1.
		if (newState.equals(Environment.MEDIA_MOUNTED)){
			//make sure recording directory exists
			if (StorageUtils.makeWritableDirectory(AppConstants.recordingDir)){
				model.settings.setMode(1);
				return;
			}
		}
		//error
		Logger.warn("FutureCallEngine: storage is not ready");
		Logger.setParams(1,AppConstants.recordingDir);
		CallHelper.showError(service);
		model.settings.setMode(-1);
	}

	@Override
	public void onLowSpace(long availableBytes) {
		Logger.setParams(2,availableBytes);
		CallHelper.showError(service);
	}
	
    /**
     * Package-private because FutureCallService posts it. Codes in the 10s drive outgoing calls,
     * and codes in the 20s drive incoming calls.
     */
    static final int MSG_ASYNC_INIT = 1;
    private static final int MSG_OCALL_START = 11;
    private static final int MSG_OCALL_STOP_RECORDING = 12;
    private static final int MSG_OCALL_SEND = 13;
    private static final int MSG_ALL_SCHEDULE = 14;
    private static final int MSG_ICALL_ARRIVE = 21;
    private static final int MSG_ICALL_RETRY = 22;
    private static final int MSG_ICALL_ANSWER_TIMEOUT = 23;
    private static final int MSG_ICALL_ANSWER = 24;
    private static final int MSG_ICALL_PLAY = 25;
    private static final int MSG_ICALL_POSITION = 26;
    private static final int MSG_ICALL_FINISH = 27;
    
}
