/*
 * Starts the app the way the launcher does and records what a user would see. The test checks the
 * application class, starts the service and opens the activity named by the package's launch
 * intent. It then presses Call to open the recording screen. Each screen's visible texts go to
 * standard output and a drawing of its window goes to a PNG file.
 */
package com.ixtebex.fcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtebex.fcall.service.FutureCallService;
import com.ixtebex.fcall.service.Host;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start: the app as Android launches it; prints the screens' texts, writes target/*.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FutureCallApplication);
		FutureCallService s = Host.service();
		Host.idle(s);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is loaded from the launch intent's component, so the test follows
		// whichever activity the manifest marks as the launcher.
		Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Host.deliver(s);
		Host.idle(s);
		show(a, "launcher");
		// The launcher screen is the dialing screen, with its calendar and Call button visible.
		assertTrue(a.findViewById(R.id.ocdCalendar).isShown());
		assertTrue(a.findViewById(R.id.ocdCall).isShown());
		a.findViewById(R.id.ocdCall).performClick();
		Activity r = Robolectric.buildActivity(CallOutRecordingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Host.idle(s);
		show(r, "recording");
	}

	/**
	 * Draws the whole decor view into an ARGB bitmap of its current size. Native graphics mode
	 * makes the drawing produce real pixels, and the target directory must exist for the file to
	 * open.
	 */
	static void show(Activity a, String name) throws Exception {
		System.out.println("== " + name + " screen:");
		texts(a.getWindow().getDecorView());
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the view tree depth first, skips hidden views and everything under them, and prints
	 * each non-empty text.
	 */
	static void texts(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
	}
}
