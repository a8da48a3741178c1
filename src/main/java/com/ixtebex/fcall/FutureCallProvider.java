/*
 * Exposes the call_record table through a content provider with two URI shapes: one row as
 * "call_record/#" and the whole table as "call_record". Each operation matches the URI first, maps
 * the code to the table and works on the database that onCreate opens through CallDatabaseHelper.
 * Writes notify the content resolver, and query registers its cursor on the URI, so open cursors
 * are told of changes.
 */
package com.ixtebex.fcall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixtebex.util.Logger;
import com.ixtebex.fcall.model.CallRecord;

public class FutureCallProvider extends ContentProvider {
	/**
	 * Codes below 100 mean one row addressed by id, which update and delete detect with code <
	 * 100.
	 */
	private static final int ONE_REC = 1;
	private static final int MANY_REC = 101;

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// call_record/#, 1
		uriMatcher.addURI("com.ixtebex.FutureCallProvider",
				"call_record/#", ONE_REC);
		// call_record, 101
		uriMatcher.addURI("com.ixtebex.FutureCallProvider",
				"call_record", MANY_REC);
	}

	private CallDatabaseHelper dbHelper;

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case ONE_REC:
			return "vnd.android.cursor.item/vnd.jray.fcallcall_record";

		case MANY_REC:
			return "vnd.android.cursor.dir/vnd.jray.fcallcall_record";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		// "fcall.db" is opened at version 2, so a version-1 file goes through
		// CallDatabaseHelper.onUpgrade.
		dbHelper = new CallDatabaseHelper(getContext(),
				"fcall.db",
				2,
				1);

		dbHelper.addTable(CallRecord.tableName,
				CallRecord.CREATE_TABLE_SQL);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case ONE_REC:
			// Path segment 1 is the id from "call_record/#"; the case then falls through to share
			// the table setup with the whole-table case.
			qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
			// continue, add table name below
		case MANY_REC:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		qb.setTables(CallRecord.tableName);

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = BaseColumns._ID + " ASC";
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Validate the requested uri
		int code = uriMatcher.match(uri);
		// getTableForCode throws IllegalArgumentException for an unmatched URI, which is how
		// insert rejects it.
		String table = getTableForCode(code);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id builds the row URI:
		// id 7 appended to the table URI gives ".../call_record/7", and the change on that child
		// URI also reaches observers of the table URI that watch descendants.
		if (id > 0) {
			Uri uriResult = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(uriResult, null);
			return uriResult;
		}
		throw new SQLException("Failed to insert row into: id[" + id
				+ "], uri:[" + uri + "]");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = uriMatcher.match(uri);

		if (code == UriMatcher.NO_MATCH) {
			Logger.error("invalid uri: [" + uri.toString() + "]");
			throw new IllegalArgumentException("invalid uri for update: " + uri);
		}

		String where = selection;
		// For "call_record/5" with selection "status=1" the filter becomes "_id=5 AND (status=1)";
		// with an empty selection it is just "_id=5".
		if (code < 100) {
			where = BaseColumns._ID + "=" + uri.getPathSegments().get(1)
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : "");
		}

		String table = getTableForCode(code);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int affectedRows = db.update(table, values, where, selectionArgs);
		// Observers are notified even when no row was changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return affectedRows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = uriMatcher.match(uri);

		if (code == UriMatcher.NO_MATCH) {
			Logger.error("invalid uri: [" + uri.toString() + "]");
			throw new IllegalArgumentException("invalid uri for delete: " + uri);
		}

		String where = selection;
		// Same id-and-selection composition as in update.
		if (code < 100) {
			where = BaseColumns._ID + "=" + uri.getPathSegments().get(1)
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : "");
		}

		String table = getTableForCode(code);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int affectedRows = db.delete(table, where, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return affectedRows;
	}

	/**
	 * Both codes map to the one table; any other code, NO_MATCH included, is rejected.
	 */
	private String getTableForCode(int code) {
		switch (code) {
		case ONE_REC:
		case MANY_REC:
			return CallRecord.tableName;

		default:
			throw new IllegalArgumentException("invalid URI code: " + code);
		}
	}

}
