/*
 * Keeps the registered table names and their CREATE statements in two parallel lists filled by
 * addTable. SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the
 * stored version is older than the given one. An upgrade drops every registered table and then
 * recreates them all.
 */
package com.ixtebex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtebex.util.Logger;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	protected ArrayList<String> tables, createStatements;

	public DatabaseHelper(Context context, String name, int version, int size) {
		super(context, name, null, version);
		// The size only sets the initial capacity, so more tables can still be added.
		tables = new ArrayList<String>(size);
		createStatements = new ArrayList<String>(size);
	}

	public void addTable(String table, String createStatement) {
		tables.add(table);
		createStatements.add(createStatement);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String stat : createStatements) {
			db.execSQL(stat);
		}
	}

	/**
	 * Drops all registered tables and creates them again, so all old data is
	 * lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warn("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

}
