/*
 * Exercises the call-record content provider through a ContentResolver. The first test covers
 * insert, query, update and delete by table URI and by row URI. The second covers the upgrade of a
 * version 1 database built by hand. Assertions identify rows by their call_audio values, read back
 * in query order.
 */
package com.ixtebex.fcall;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixtebex.fcall.model.CallRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FutureCallProviderTest {
	ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	Uri table = CallRecord.CONTENT_URI;

	/**
	 * Builds values that hold only the state and audio columns and leaves every other column
	 * unset.
	 */
	ContentValues row(int state, String audio) {
		ContentValues v = new ContentValues();
		v.put("call_state", state);
		v.put("call_audio", audio);
		return v;
	}

	/**
	 * Joins the call_audio of every row the URI matches, separated by spaces; no matching rows
	 * gives an empty string.
	 */
	String audios(Uri uri) {
		StringBuilder s = new StringBuilder();
		try (Cursor c = cr.query(uri, new String[] {"call_audio"}, null, null, null)) {
			while (c.moveToNext()) s.append(c.getString(0)).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void insertQueryUpdateDelete() {
		Uri a = cr.insert(table, row(1, "a.wav"));
		Uri b = cr.insert(table, row(1, "b.wav"));
		cr.insert(table, row(2, "c.wav"));
		// On a fresh database the second insert gets id 2, and insert returns the table URI with
		// that id appended.
		assertEquals(ContentUris.withAppendedId(table, 2), b);
		assertEquals("a.wav b.wav c.wav", audios(table));
		assertEquals("b.wav", audios(b));
		// The row URI and the selection both apply: b has state 1, so selecting state 2 matches
		// nothing and nothing changes.
		assertEquals(0, cr.update(b, row(1, "x"), "call_state=?", new String[] {"2"}));
		assertEquals(1, cr.update(b, row(1, "bb.wav"), "call_state=?", new String[] {"1"}));
		// Both state-1 rows, a and b, match, so the count is 2 and c keeps its audio.
		assertEquals(2, cr.update(table, row(3, "z.wav"), "call_state=?", new String[] {"1"}));
		assertEquals("z.wav z.wav c.wav", audios(table));
		assertEquals(1, cr.delete(a, null, null));
		assertEquals("z.wav c.wav", audios(table));
		assertEquals(2, cr.delete(table, null, null));
		assertEquals("", audios(table));
	}

	@Test
	public void upgradesVersion1() {
		// The version 1 table is written straight into fcall.db before the provider opens it, so
		// the first query triggers the upgrade.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("fcall.db"), null);
		db.execSQL("CREATE TABLE call_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, call_state INTEGER, call_audio TEXT,"
				+ " call_duration INTEGER, file_size INTEGER, call_create_time INTEGER, call_sch_init_time INTEGER,"
				+ " call_sch_next_time INTEGER, miss_count INTEGER, update_date INTEGER)");
		db.execSQL("INSERT INTO call_record (call_state, call_audio) VALUES (1, 'old.wav')");
		db.setVersion(1);
		db.close();
		try (Cursor c = cr.query(table, null, null, null, null)) {
			List<String> cols = Arrays.asList(c.getColumnNames());
			// The upgrade adds these four columns and keeps the old row, whose call_content stays
			// null.
			assertTrue(cols.containsAll(List.of("audio_channel", "audio_sampling", "audio_format", "call_content")));
			assertTrue(c.moveToFirst());
			assertEquals("old.wav", c.getString(c.getColumnIndex("call_audio")));
			assertTrue(c.isNull(c.getColumnIndex("call_content")));
		}
		ContentValues v = row(1, "new.wav");
		v.put("call_content", "hello");
		cr.insert(table, v);
		assertEquals("old.wav new.wav", audios(table));
	}
}
