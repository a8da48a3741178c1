/*
 * Brings an existing call database up to date on top of the shared DatabaseHelper base, to which
 * the constructor passes its arguments unchanged.
 */
package com.ixtebex.fcall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtebex.db.DatabaseHelper;
import com.ixtebex.util.Logger;

public class CallDatabaseHelper extends DatabaseHelper {

	public CallDatabaseHelper(Context context, String databaseName,
			int databaseVersion, int minUpgradeVersion) {
		super(context, databaseName, databaseVersion, minUpgradeVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info("Upgrading database from version "
              + oldVersion + " to "
              + newVersion + ", which will destroy all old data");

		// Only a version-1 database is altered: ALTER TABLE adds four columns, three INTEGER audio
		// settings and one TEXT content column, and existing rows get nulls in them.
		if (oldVersion == 1) {
			String sql = "ALTER TABLE call_record ADD COLUMN ";

			db.execSQL(sql + "audio_channel" + " INTEGER;");
			db.execSQL(sql + "audio_sampling" + " INTEGER;");
			db.execSQL(sql + "audio_format" + " INTEGER;");
			db.execSQL(sql + "call_content" + " TEXT;");
		}
	}
}
