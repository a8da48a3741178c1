/*
 * Shows one tab's call records from a CursorLoader in a list, plays a record when its row is
 * tapped, and lets rows be checked for bulk deletion through an action mode. callType, read from
 * the TYPE argument, picks the selection the loader queries, and each loaded cursor is swapped
 * into a SimpleCursorAdapter whose rows are bound by setViewValue. AudioPlayer callbacks store the
 * playing id and position and post run(), which rebinds the rows so the playing one shows its
 * remaining time. selectedIds keeps the checked ids across rebinding and drives checkbox state,
 * the action mode and deletion. activity is set in onCreateView and cleared in onDestroyView, and
 * row binding and the playback refresh are skipped while it is null.
 */
package com.ixtebex.fcall.view;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtebex.fcall.AppConstants;
import com.ixtebex.fcall.CallHelper;
import com.ixtebex.fcall.CallListActivity;
import com.ixtebex.fcall.R;
import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.media.PlaybackListener;
import com.ixtebex.widget.AlertDialogFragment;
import com.ixtebex.widget.DialogListener;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class CallListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
	SimpleCursorAdapter.ViewBinder, CompoundButton.OnCheckedChangeListener, ActionMode.Callback,
	PlaybackListener, DialogListener, Runnable {
	
	/**
	 * Source of player, model and handler; null after onDestroyView, so every use outside binding
	 * and callbacks assumes the view exists.
	 */
	protected CallListActivity activity;
	protected SimpleCursorAdapter cursorAdapter;
	/**
	 * 0 selects active calls, 1 missed, any other value failed; also compared with the tab index
	 * in onTabSelected.
	 */
	protected int callType;
	/**
	 * Non-null only while the edit bar is shown; onDestroyActionMode sets it back to null.
	 */
	private ActionMode actionMode;
	
	/**
	 * One reusable record, reloaded from the cursor on each row bind and click, so it only holds
	 * the most recently read row.
	 */
	private CallRecord callRecord = new CallRecord();
	/**
	 * Ids of checked rows; survives rebinding and tab switches, and is emptied by delete or
	 * unselect all.
	 */
	private HashSet<Long> selectedIds = new HashSet<Long>(16);
	
	/**
	 * -1 means nothing is playing.
	 */
	private long playingId = -1; //id of the record playing
	private int playPosition; //position in the record playing

	/**
	 * swapCursor leaves closing the old cursor to the loader.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		swapCursor(loader, cursor);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Only one column is mapped, to the row container, so setViewValue runs once per row with
		// the container as its root and fills every field itself.
		cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.fragment_call_list_item, null, 
				new String[]{CallRecord.FCallColumns.CALL_AUDIO}, new int[]{R.id.cliContainer}, 0);
		cursorAdapter.setViewBinder(this);
		setListAdapter(cursorAdapter);
		getLoaderManager().initLoader(0, null, this);		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (CallListActivity) getActivity();
		activity.addFragment(this);
		// Arguments must be set; a missing TYPE reads as 0, the active selection.
		callType = getArguments().getInt("TYPE");
		return inflater.inflate(R.layout.fragment_call_list, container, false);
	}

	public void onDestroyView() {
		// Unregisters while activity is still set, before it is cleared.
		activity.removeFragment(this);
		activity = null;
		super.onDestroyView();
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the adapter's cursor moved to this row.
		Cursor cursor = (Cursor) cursorAdapter.getItem(position);
		callRecord.loadFromCursor(cursor);
		// The player stops any current playback before starting this one, and reports back through
		// the PlaybackListener methods below.
		activity.player.play(callRecord.recordId, activity.model.settings.audioOutputStream, callRecord.callAudio, this);
	}
	
	/**
	 * These callbacks come from the player's thread, so the adapter refresh is posted to the
	 * activity's handler instead of run here.
	 */
	public void onPlaybackStart(long id, int currentPosition) {
		playingId = id;
		playPosition = currentPosition;
		if (activity != null) activity.handler.post(this);
	}

	public void onPlaybackProgress(long id, int currentPosition) {
		playingId = id;
		playPosition = currentPosition;
		if (activity != null) activity.handler.post(this);
	}

	/**
	 * A stop for another id leaves the playing state alone but still refreshes.
	 */
	public void onPlaybackStop(long id, int currentPosition) {
		if (playingId == id) {
			playingId = -1; 
			playPosition = 0;
		}
		if (activity != null) activity.handler.post(this);
	}

	/**
	 * Rebinding recomputes each row, which moves the remaining time and the play icon.
	 */
	public void run() {
		cursorAdapter.notifyDataSetChanged();
	}
	
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// For example callType 2 gives failedSelection; rows sort ascending by scheduled start
		// time.
		String selection = callType == 0 ? CallRecord.activeSelection :
			(callType == 1 ? CallRecord.missedSelection:CallRecord.failedSelection);
		return new CursorLoader(getActivity(), CallRecord.CONTENT_URI, null,
				selection, null, CallRecord.FCallColumns.CALL_SCH_INIT_TIME + " " + CallRecord.FCallColumns.ORDER_ASCENDING);
	}

	public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
		cursorAdapter.swapCursor(cursor);
	}
	
	public void onLoaderReset(Loader<Cursor> loader) {
		cursorAdapter.swapCursor(null);
	}
	
	/**
	 * Always returns true so the adapter does no default binding; with activity null the row is
	 * left unchanged.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if (activity != null) {
			callRecord.loadFromCursor(cursor);
			//CheckBox
			CheckBox cb = (CheckBox) view.findViewById(R.id.cliCheckBox);
			// The listener is detached before setChecked so restoring state on a recycled row does
			// not fire onCheckedChanged and alter selectedIds or start the bar.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(selectedIds.contains(callRecord.recordId));
			// The tag carries the record id to onCheckedChanged.
			cb.setTag(Long.valueOf(callRecord.recordId));
			cb.setOnCheckedChangeListener(this);
			//Title and description
			if ((activity.model != null) && activity.model.settings.enableSpeechToText && !TextUtils.isEmpty(callRecord.callContent)) {
				((TextView) view.findViewById(R.id.cliTitle)).setText(callRecord.callContent);
				((TextView) view.findViewById(R.id.cliDesc)).setText(
					AppConstants.dateTimeFormat.format(new Date(callRecord.callSchInitTime)));
			} else {
				((TextView) view.findViewById(R.id.cliTitle)).setText(
					AppConstants.dateTimeFormat.format(new Date(callRecord.callSchInitTime)));
				((TextView) view.findViewById(R.id.cliDesc)).setText(
					CallHelper.getRelativeDay(getActivity(), callRecord.callSchInitTime));
			}
			//Duration
			TextView durationView = (TextView) view.findViewById(R.id.cliDuration);
			// The playing row shows callDuration minus playPosition, e.g. 90000 and 30000 give
			// 60000 remaining.
			if (playingId == callRecord.recordId) { //playing
				durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_record, 0, 0, 0);
				durationView.setText(CallHelper.formatDuration(callRecord.callDuration - playPosition));
			} else {
				durationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				durationView.setText(CallHelper.formatDuration(callRecord.callDuration));
			}
			//File size
			((TextView) view.findViewById(R.id.cliFileSize)).setText(Formatter.formatFileSize(activity, callRecord.fileSize));
		}
		return true;
	}
	
	//checking rows to delete them
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Tag set in setViewValue.
		long id = (Long) buttonView.getTag();
		if (isChecked) {
			selectedIds.add(id);
			// The first check starts the bar; later checks reuse it.
			if (actionMode == null) {
				actionMode = getSherlockActivity().startActionMode(this);
			}
		} else {
			selectedIds.remove(id);
			// Unchecking the last row ends the bar.
			if ((selectedIds.size() == 0) && (actionMode != null)) {
				actionMode.finish();
			}
		}
	}

	/**
	 * index is compared with callType, so tab order must match the type values.
	 */
	public void onTabSelected(int index) { 
		if (callType == index) {//this tab: show the edit bar if rows are checked
			if ((selectedIds.size() > 0) && (actionMode == null)) {
				actionMode = getSherlockActivity().startActionMode(this);
			}
		} else { //another tab: hide the edit bar and stop playing
			// Leaving the tab stops this list's playback, but only if the player still plays that
			// id.
			if (playingId != -1) {
				activity.player.stopIfCurrent(playingId);
			}
			if (actionMode != null) {
				actionMode.finish();
			}
		}
	}
	
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.fragment_call_list, menu);
		return true;
	}

	/**
	 * False: the menu needs no update.
	 */
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
	
	public void onDestroyActionMode(ActionMode mode) {
		actionMode = null;
	}

	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
		boolean processed = true;
        switch (item.getItemId()) {
			// Takes ids from the current cursor; the rebind then checks boxes without firing the
			// listener.
			case R.id.menu_select_all: { //select all
				selectedIds.clear();
				int count = cursorAdapter.getCount();
				for (int i=0; i<count; i++) {
					selectedIds.add(cursorAdapter.getItemId(i));
				}
				cursorAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.menu_unselect_all: { //unselect all
				selectedIds.clear();
				cursorAdapter.notifyDataSetChanged();
				// The selection is already empty, so the bar is ended here.
				mode.finish();
				break;
			}
			case R.id.menu_delete: { //delete
				// Request code 0 with this fragment as listener; the positive button leads to
				// onPositiveClick.
				AlertDialogFragment dialog = new AlertDialogFragment(0, this);
				dialog.setTargetFragment(this, 0);
				dialog.setContentWithNegative(
					getString(R.string.acl_dialog_delete_cfm_title),
					getString(R.string.acl_dialog_delete_cfm_message, selectedIds.size()),
					getString(R.string.acl_dialog_delete_cfm_positive),
					getString(R.string.acl_dialog_delete_cfm_negative));
				dialog.show(getFragmentManager(), "page0");
				break;
			}
			default:
				processed = false;
				break;
        }
		return processed;
	}
	
	/**
	 * Deletes every selected record through the content resolver, stopping its playback first if
	 * it is the one playing.
	 */
	public void onPositiveClick(int requestCode, DialogInterface dialog) {
		Iterator<Long> iter = selectedIds.iterator();
		ContentResolver cr = getActivity().getContentResolver();
		while (iter.hasNext()) {
			long id = iter.next();
			if (playingId == id) {
				activity.player.stopIfCurrent(id);
			}
			CallRecord.deleteRecord(cr, id);
		}
		// The checkboxes reset on the next bind because selectedIds is empty, and the bar ends.
		selectedIds.clear();
		// Rows still on screen uncheck at once rather than waiting for the loader.
		cursorAdapter.notifyDataSetChanged();
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Cancel keeps the selection and the bar.
	 */
	public void onNegativeClick(int requestCode, DialogInterface dialog) {
		//do nothing
	}
}
