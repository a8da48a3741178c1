/*
 * A SimpleCursorAdapter subclass whose no-argument constructor passes null context, layout 0 and
 * null cursor, columns and ids.
 */
package com.ixtebex.fcall.view;

import android.support.v4.widget.SimpleCursorAdapter;

import com.ixtebex.fcall.R;

public class FutureCallListAdapter extends SimpleCursorAdapter {
	private final static String[] columns = {"_id"};
	private final static int[] viewIds = {R.id.cliContainer};
	
	protected FutureCallListAdapter() {
		super(null, 0, null, null, null);
	}
}
