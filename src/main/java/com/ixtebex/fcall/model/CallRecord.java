/*
 * Models one recorded call as a row of the call_record table, reached through a content provider,
 * and moves it through a numeric state life cycle. Mutators such as startOutgoingRecording,
 * finishRecording, scheduleIncoming and the mark methods change fields in memory and then call
 * notifyChange. save, updateIncomingCall, updateCallState and updateCallContent write all or part
 * of the row. Static helpers query with the prebuilt selection strings, delete a row together with
 * its audio file, and repair rows after an interruption. A recordId of -1 marks an unsaved record,
 * which save inserts rather than updates.
 */
package com.ixtebex.fcall.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.ixtebex.db.DatabaseBean;
import com.ixtebex.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class CallRecord extends DatabaseBean implements 	Parcelable{
	public static final String tableName = "call_record";
	/**
	 * getUri, save and the update methods append recordId to this URI to address one row.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.ixtebex.FutureCallProvider/"+CallRecord.tableName);	
	
	/**
	 * Columns match FCallColumns one for one; _ID autoincrements, so new rows get their id from
	 * the database.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + tableName + " ("+
		BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
		FCallColumns.CALL_STATE + " INTEGER,"+
		FCallColumns.CALL_AUDIO + " TEXT,"+
		FCallColumns.CALL_DURATION + " INTEGER,"+
		FCallColumns.FILE_SIZE+" INTEGER,"+
		FCallColumns.CALL_CREATE_TIME +" INTEGER,"+
		FCallColumns.CALL_SCH_INIT_TIME +" INTEGER," +
		FCallColumns.CALL_SCH_NEXT_TIME+" INTEGER,"+
		FCallColumns.MISS_COUNT + " INTEGER,"+		
		FCallColumns.UPDATE_DATE+" INTEGER,"+
		
		FCallColumns.AUDIO_CHANNEL + " INTEGER,"+
		FCallColumns.AUDIO_SAMPLING + " INTEGER,"+
		FCallColumns.AUDIO_FORMAT + " INTEGER,"+
		FCallColumns.CALL_CONTENT + " TEXT" +
		");";
	
	/**
	 * Builds call_state in ('202','205'), the Pending and Finished states that repairRecords sets
	 * back to Arrived.
	 */
	public static final String reschedulableSelection = FCallColumns.CALL_STATE + " in (" + "'" 
		+ CallRecord.State_Pending + "'," + "'" 
		+ CallRecord.State_Finished + "'" + ")";
	
	/**
	 * records left in the init or recording states
	 */
	public static final String damagedSelection = FCallColumns.CALL_STATE + " in (" + "'" 
		+ CallRecord.State_Init + "'," + "'" 
		+ CallRecord.State_Recording + "'," + "'" 
		+ CallRecord.State_RecordingFinish + "'" + ")";	

	/**
	 * Used by loadArrivedCall; reads call_state='201'.
	 */
	public static final String arrivedSelection = FCallColumns.CALL_STATE + "='" 
		+ CallRecord.State_Arrived + "'";	
	
	/**
	 * Covers the Schedule, Arrived, Pending and Reschedule states: call_state in
	 * ('199','201','202','204').
	 */
	public static final String activeSelection = FCallColumns.CALL_STATE + " in (" + "'" 
		+ CallRecord.State_Schedule + "'," + "'" 
		+ CallRecord.State_Arrived + "'," + "'" 
		+ CallRecord.State_Pending + "'," + "'"
		+ CallRecord.State_Reschedule + "'" + ")";

	/**
	 * Missed and Reschedule rows count as scheduled here alongside Schedule; markMissed and
	 * markRescheduled both move callSchNextTime forward, and loadScheduledCalls queries with this
	 * selection.
	 */
	public static final String scheduledSelection = FCallColumns.CALL_STATE + " in (" + "'" 
		+ CallRecord.State_Schedule + "'," + "'" 
		+ CallRecord.State_Missed + "'," + "'" 
		+ CallRecord.State_Reschedule  + "'" + ")";
	
	public static final String missedSelection = FCallColumns.CALL_STATE + "='" 
		+ CallRecord.State_Missed + "'";
	
	/**
	 * Matches only State_Failed, written as call_state in ('299').
	 */
	public static final String failedSelection = FCallColumns.CALL_STATE + " in (" + "'" 
		+ CallRecord.State_Failed + "'" + ")";
	
	/**
	 * findEmpty sets recordId to -1, so the first save of a fresh record inserts it.
	 */
	public CallRecord(){
		findEmpty();
	}
	
	/**
	 * Used by the static loaders; the cursor must already sit on a row that has every table
	 * column.
	 */
	private CallRecord(Cursor cursor){
		loadFromCursor(cursor);
	}
	
	/**
	 * States group by phase: 0 to 102 cover creating and recording, 199 to 205 cover scheduling
	 * and delivery, and 299 is failure. repairRecords deletes rows left in the first group.
	 */
	public static final int State_Init = 0;
	public static final int State_Recording = 101;
	public static final int State_RecordingFinish =102;		
	
	public static final int State_Schedule = 199;
	public static final int State_Arrived = 201;
	public static final int State_Pending = 202;
	public static final int State_Missed = 203;
	public static final int State_Reschedule = 204;
	public static final int State_Finished = 205;	
	
	public static final int State_Failed = 299;
	
	/**
	 * -1 until the row exists; save and toContentValues branch on it.
	 */
	public long recordId;
	public int callState;

	public String callAudio;
	public int callDuration;
	public long fileSize;
	public long callCreateTime;
	/**
	 * setSchedule and scheduleIncoming set this and callSchNextTime to the same time; afterwards
	 * only callSchNextTime moves.
	 */
	public long callSchInitTime;
	public long callSchNextTime;
	/**
	 * Raised by markMissed and reset to 0 by startOutgoingRecording.
	 */
	public int missCount;
	/**
	 * save stamps this with the current time just before each write.
	 */
	public long updateDate;
	
	public int audioChannel;
	public int audioSampling;
	public int audioFormat;
	public String callContent;
	
	/**
	 * playPosition and inputLevel travel only in the parcel; the table has no columns for them.
	 */
	public int playPosition;
	public int inputLevel;
	
	/**
	 * Resets every persisted field except updateDate, and stamps callCreateTime with the current
	 * time.
	 */
	public void findEmpty(){
		this.recordId = -1;
		this.callState = State_Init;
		this.callAudio = null;
		this.callDuration = 0;
		this.fileSize =0;
		this.callCreateTime = System.currentTimeMillis();
		this.callSchInitTime = 0;
		this.callSchNextTime = 0;
		this.missCount = 0;
		this.audioChannel = 0;
		this.audioSampling = 0;
		this.audioFormat = 0;
		this.callContent = null;
		this.playPosition = 0;
		this.inputLevel = 0;
	}
	
	public Uri getUri(){
		return ContentUris.withAppendedId(CONTENT_URI, this.recordId);
	}
	
	/**
	 * Sets both schedule times but leaves callState as it is, unlike scheduleIncoming.
	 */
	public void setSchedule(long scheduleTime){
		this.callSchInitTime = scheduleTime;
		this.callSchNextTime = scheduleTime;
		notifyChange(FutureCallModel.modeOutgoing);
	}
	
	/**
	 * Only channel, format and sampling rate are kept from the config, since source, encoder and
	 * outputFormat have no columns. A null filePath is only logged, and the state still becomes
	 * Recording.
	 */
	public void startOutgoingRecording(AudioConfig audioConfig,String filePath){
		this.audioChannel = audioConfig.channelConfig;
		this.audioFormat = audioConfig.format;
		this.audioSampling = audioConfig.samplingRate;	
		this.callAudio = filePath;
						
		this.callDuration =0;
		this.fileSize =0;
		this.missCount=0;
		
		if(callAudio == null){
			Logger.error("startCallOutRecording() error: callAudio is null");
		}
		this.callCreateTime = System.currentTimeMillis();		
		this.callState = State_Recording;			
		notifyChange(FutureCallModel.modeOutgoing);
	}
	
	/**
	 * File.length() returns 0 for a missing file, so fileSize is 0 both when the path is null and
	 * when nothing was written.
	 */
	public void finishRecording(int durationInSecond){
		this.callDuration = durationInSecond;
		
		if(callAudio == null){
			Logger.error("startCallOutScheduling() error: callAudio is null");
			this.fileSize = 0;			
		}else{
			File file = new File(callAudio);			
			this.fileSize = file.length();	
		}
		
		this.callState = State_RecordingFinish;				
		notifyChange(FutureCallModel.modeOutgoing);
	}
	
	public void scheduleIncoming(long scheduleTime){
		this.callSchInitTime= scheduleTime;
		this.callSchNextTime = scheduleTime;
		
		this.callState = State_Schedule;
		notifyChange(FutureCallModel.modeOutgoing);
	}
	
	public void markPending(){
		this.callState = State_Pending;
		notifyChange(FutureCallModel.modeIncoming);
	}
	
	/**
	 * The delay is counted from now, not from the previous schedule time: 5 minutes gives now + 5
	 * * 60 * 1000 = now + 300000 ms. The product is computed as int, so it is exact up to 35791
	 * minutes.
	 */
	public void markMissed(int delayMinutes){
		this.callState = State_Missed;
		this.callSchNextTime = System.currentTimeMillis() + delayMinutes *60 *1000;
		this.missCount+=1;
		notifyChange(FutureCallModel.modeIncoming);
	}
	
	/**
	 * Same time arithmetic as markMissed, but missCount is left unchanged.
	 */
	public void markRescheduled(int delayMinutes){
		this.callState = State_Reschedule;
		this.callSchNextTime = System.currentTimeMillis() + delayMinutes *60 *1000;
		notifyChange(FutureCallModel.modeIncoming);
	}
	
	public void markCompleted(){
		this.callState = State_Finished;
		notifyChange(FutureCallModel.modeIncoming);
	}
	
	public void markFailed(){
		this.callState = State_Failed;
		notifyChange(FutureCallModel.modeIncoming);
	}
	
	/**
	 * Pending counts as finished, as well as Finished.
	 */
	public boolean isFinished(){
		return (this.callState == State_Finished || this.callState == State_Pending);
	}
			
	public boolean isRecording(){
		return (this.callState == State_Recording);
	}

	/**
	 * Reads every column by name, so the cursor's column order does not matter; playPosition and
	 * inputLevel keep their current values.
	 */
	public void loadFromCursor(Cursor cursor){
		this.recordId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));		
		this.callState = cursor.getInt(cursor.getColumnIndex(FCallColumns.CALL_STATE));
		this.callAudio = cursor.getString(cursor.getColumnIndex(FCallColumns.CALL_AUDIO));
		
		this.callDuration = cursor.getInt(cursor.getColumnIndex(FCallColumns.CALL_DURATION));
		this.fileSize = cursor.getLong(cursor.getColumnIndex(FCallColumns.FILE_SIZE));
		
		this.callCreateTime = cursor.getLong(cursor.getColumnIndex(FCallColumns.CALL_CREATE_TIME));
		this.callSchInitTime = cursor.getLong(cursor.getColumnIndex(FCallColumns.CALL_SCH_INIT_TIME));
		this.callSchNextTime = cursor.getLong(cursor.getColumnIndex(FCallColumns.CALL_SCH_NEXT_TIME));
		
		this.missCount = cursor.getInt(cursor.getColumnIndex(FCallColumns.MISS_COUNT));
		this.updateDate = cursor.getLong(cursor.getColumnIndex(FCallColumns.UPDATE_DATE));
		
		this.audioChannel = cursor.getInt(cursor.getColumnIndex(FCallColumns.AUDIO_CHANNEL));
		this.audioSampling = cursor.getInt(cursor.getColumnIndex(FCallColumns.AUDIO_SAMPLING));
		this.audioFormat = cursor.getInt(cursor.getColumnIndex(FCallColumns.AUDIO_FORMAT));
		this.callContent = cursor.getString(cursor.getColumnIndex(FCallColumns.CALL_CONTENT));
	}
	
	/**
	 * _ID is left out while recordId is -1, so the provider assigns one on insert. The capacity of
	 * 9 only sizes the initial map; 13 or 14 values are put.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues(9);
		if(recordId != -1){
			cv.put(BaseColumns._ID, this.recordId);
		}
		cv.put(FCallColumns.CALL_STATE, this.callState);
		cv.put(FCallColumns.CALL_AUDIO, this.callAudio);
		
		cv.put(FCallColumns.CALL_DURATION, this.callDuration);
		cv.put(FCallColumns.FILE_SIZE, this.fileSize);
		
		cv.put(FCallColumns.CALL_CREATE_TIME, this.callCreateTime);
		cv.put(FCallColumns.CALL_SCH_INIT_TIME, this.callSchInitTime);
		cv.put(FCallColumns.CALL_SCH_NEXT_TIME, this.callSchNextTime);
		
		cv.put(FCallColumns.MISS_COUNT, this.missCount);
		cv.put(FCallColumns.UPDATE_DATE, this.updateDate);
		
		cv.put(FCallColumns.AUDIO_CHANNEL, this.audioChannel);
		cv.put(FCallColumns.AUDIO_SAMPLING, this.audioSampling);
		cv.put(FCallColumns.AUDIO_FORMAT, this.audioFormat);
		cv.put(FCallColumns.CALL_CONTENT, this.callContent);
		return cv;
	}

	/*
	 * Parcel methods
	 */
	
	private CallRecord(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them; the audio fields and
		// callContent are not in the parcel and stay 0 or null.
		this.recordId = in.readLong();
		this.callState = in.readInt();
		this.callAudio = in.readString();
		this.callDuration = in.readInt();
		this.fileSize= in.readLong();
		
		this.callCreateTime= in.readLong();
		this.callSchInitTime= in.readLong();
		this.callSchNextTime= in.readLong();
		this.missCount = in.readInt();
		this.updateDate = in.readLong();
		
		this.playPosition = in.readInt();
		this.inputLevel = in.readInt();	
	}
	
	/**
	 * 0: the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any change to this order must be mirrored in the Parcel constructor, or fields will be read
	 * into the wrong places.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.recordId);
		out.writeInt(this.callState);
		out.writeString(this.callAudio);
		out.writeInt(this.callDuration);
		out.writeLong(this.fileSize);
		
		out.writeLong(this.callCreateTime);
		out.writeLong(this.callSchInitTime);
		out.writeLong(this.callSchNextTime);
		out.writeInt(this.missCount);
		out.writeLong(this.updateDate);
		
		out.writeInt(this.playPosition);
		out.writeInt(this.inputLevel);	
	}
	
	/**
	 * Raw Creator; createFromParcel goes through the private Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		
		@Override
		public Object[] newArray(int size) {
			return new CallRecord[size];
		}
		
		@Override
		public Object createFromParcel(Parcel in) {
			return new CallRecord(in);
		}
	};
		
	
	/**
	 * An insert takes the new id from the last path segment of the returned URI, so
	 * .../call_record/42 gives 42. The result is true whatever the update count.
	 */
	public boolean save(ContentResolver contentResolver){
		this.updateDate = System.currentTimeMillis();
		if(this.recordId == -1){
			Uri uri = contentResolver.insert(CONTENT_URI, toContentValues());	
			recordId = Long.parseLong(uri.getLastPathSegment());
			Logger.debug("Insert new CallRecord: uid["+recordId+"]");
		}
		else {
			int count = contentResolver.update(ContentUris.withAppendedId(CONTENT_URI, recordId), toContentValues(), null, null);
			Logger.debug("Update CallRecord: uid["+recordId+"], update-row["+count+"]");
		}
		return true;
	}
	
	/**
	 * The audio path is read before the row is deleted, because only the row knows it; a missing
	 * row or a null path skips the file step.
	 */
	public static void deleteRecord(ContentResolver contentResolver,long recordId){
		String callAudio = null;
		Cursor cursor = contentResolver.query(CallRecord.CONTENT_URI, new String[]{CallRecord.FCallColumns.CALL_AUDIO}, BaseColumns._ID+"="+recordId, null, null);
		try{
			if(cursor.moveToFirst()){
				callAudio = cursor.getString(cursor.getColumnIndex(CallRecord.FCallColumns.CALL_AUDIO));
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		if(callAudio != null){
			try{
				File callAudioFile = new File(callAudio);
				// File.delete reports failure by returning false, which is ignored; only thrown
				// exceptions are logged.
				callAudioFile.delete();
			}catch(Exception e){
				Logger.warn("delete audio file["+callAudio+"] error: "+e.getMessage());
			}
		}
		
		contentResolver.delete(ContentUris.withAppendedId(CallRecord.CONTENT_URI, recordId), null, null);		
	}	
	
	/**
	 * Deletes rows stuck in Init, Recording or RecordingFinish, then sets every Pending or
	 * Finished row back to Arrived. Each reset row goes through save, so all its columns are
	 * rewritten and updateDate is stamped.
	 */
	public static void repairRecords(ContentResolver contentResolver){
		//delete damages record
		int count = contentResolver.delete(CallRecord.CONTENT_URI, CallRecord.damagedSelection, null);		
		if(count > 0)
			Logger.warn("delete ["+count+"] damaged calls.");
		
		//reset schedule states to arrival
		Cursor cursor = contentResolver.query(CallRecord.CONTENT_URI, null, CallRecord.reschedulableSelection, null, null);
		try{
			while(cursor.moveToNext()){		
				CallRecord callRecord = new CallRecord(cursor);
				callRecord.callState = CallRecord.State_Arrived;
				callRecord.save(contentResolver);
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * An empty result leaves the cursor after the last row at once, so the list comes back empty;
	 * 5 is only the initial capacity.
	 */
	public static ArrayList<CallRecord> loadScheduledCalls(ContentResolver contentResolver) {
		Cursor cursor = contentResolver.query(CallRecord.CONTENT_URI, null, CallRecord.scheduledSelection, null, null);
		try{
			ArrayList<CallRecord> arrayList = new ArrayList<CallRecord>(5);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CallRecord item = new CallRecord(cursor);				
				arrayList.add(item);
				
				cursor.moveToNext();
			}
			return arrayList;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Sorting by callSchNextTime ascending makes the earliest arrived call the one loaded; extra
	 * rows only produce a warning. On false, this record's fields are left as they were.
	 */
	public boolean loadArrivedCall(ContentResolver contentResolver){
		Cursor cursor = contentResolver.query(CallRecord.CONTENT_URI, null, CallRecord.arrivedSelection, null, FCallColumns.CALL_SCH_NEXT_TIME+" "+FCallColumns.ORDER_ASCENDING);
		try{
			if(cursor != null && cursor.moveToFirst()){
				if(cursor.getCount() != 1){
					Logger.warn("There are more than one arrival call");
				}
				loadFromCursor(cursor);
				
				return true;
			}else{
				Logger.info("can't find any arrival call");	
				return false;
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}					
		}	
	}
	
	/**
	 * Writes only the state, the next schedule time and the miss count, the fields the mark
	 * methods change; true means exactly one row was updated.
	 */
	public boolean updateIncomingCall(ContentResolver contentResolver){		
		ContentValues cv = new ContentValues(2);
		cv.put(CallRecord.FCallColumns.CALL_STATE, callState);
		cv.put(CallRecord.FCallColumns.CALL_SCH_NEXT_TIME, callSchNextTime);
		cv.put(CallRecord.FCallColumns.MISS_COUNT, missCount);
		int count = contentResolver.update(ContentUris.withAppendedId(CallRecord.CONTENT_URI, recordId), 
				cv, null, null);
		Logger.debug("updateIncomingCall(): uid[" + recordId + "], call-state[" + callState + "]");
		return (count == 1);		
	}
	
	/**
	 * Changes only call_state for the given id and returns true even if no row matched.
	 */
	public static boolean updateCallState(ContentResolver contentResolver,long recordId,int callState){
		ContentValues cv = new ContentValues(1);
		cv.put(CallRecord.FCallColumns.CALL_STATE, callState);		
		contentResolver.update(ContentUris.withAppendedId(CallRecord.CONTENT_URI, recordId), 
					cv, null, null);
		return true;
	}
	
	/**
	 * Picks rows with a positive duration and no call_content yet, newest id first.
	 */
	public static ArrayList<CallRecord> loadRecordsWithoutContent(ContentResolver contentResolver){		
		Cursor cursor = contentResolver.query(CallRecord.CONTENT_URI, null,FCallColumns.CALL_DURATION+" > 0 AND "+FCallColumns.CALL_CONTENT+" ISNULL", null, BaseColumns._ID+" DESC");
		try{
			ArrayList<CallRecord> arrayList = new ArrayList<CallRecord>(3);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CallRecord item = new CallRecord(cursor);				
				arrayList.add(item);				
				cursor.moveToNext();
			}
			return arrayList;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
		
	/**
	 * Writes only call_content; other in-memory changes are not saved by it.
	 */
	public boolean updateCallContent(ContentResolver contentResolver){		
		ContentValues cv = new ContentValues(1);
		cv.put(CallRecord.FCallColumns.CALL_CONTENT, callContent);
		int count = contentResolver.update(ContentUris.withAppendedId(CallRecord.CONTENT_URI, recordId), 
				cv, null, null);
		Logger.debug("Update CallRecord: uid[" + recordId + "], call-content[" + callContent + "]");
		return (count == 1);		
	}
	
	/**
	 * Column names shared by CREATE_TABLE_SQL, the selections, loadFromCursor and toContentValues.
	 */
	public static interface FCallColumns {
		
		public static final String CALL_STATE = "call_state";		
		public static final String CALL_AUDIO = "call_audio";
		public static final String CALL_DURATION = "call_duration";
		
		public static final String FILE_SIZE = "file_size";
		public static final String CALL_CREATE_TIME = "call_create_time";
		public static final String CALL_SCH_INIT_TIME = "call_sch_init_time";
		public static final String CALL_SCH_NEXT_TIME = "call_sch_next_time";		
		public static final String MISS_COUNT = "miss_count";		
		public static final String UPDATE_DATE = "update_date";
		
		public static final String AUDIO_CHANNEL = "audio_channel";
		public static final String AUDIO_SAMPLING = "audio_sampling";
		public static final String AUDIO_FORMAT = "audio_format";
		public static final String CALL_CONTENT = "call_content";				
	
		/**
		 * Sort direction used by loadArrivedCall and the call list.
		 */
		public static final String ORDER_ASCENDING = "ASC";
	}
	

}
