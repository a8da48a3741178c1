/*
 * Exercises the widget package inside a Robolectric FragmentActivity. It covers the fold button's
 * two icons and AlertDialogFragment's buttons reaching its DialogListener with the dialog's code.
 * It also covers MessageActivity keeping its dialog across a recreate and
 * DefaultFragmentPagerAdapter's pages. The list got records listener calls in order.
 */
package com.ixtebex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;

import com.ixtebex.fcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
	List<String> got = new ArrayList<>();

	int image(AccordionLayoutFoldButton b) {
		// The shadow reports the resource id the drawable was loaded from, which identifies the
		// icon on show.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void foldButtonFlipsAndForwards() {
		AccordionLayoutFoldButton b = new AccordionLayoutFoldButton(act, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.icon_resource, "@drawable/ic_play_record")
				.addAttribute(R.attr.icon_resource_off, "@android:drawable/ic_media_pause").build());
		b.setOnClickListener(v -> got.add("click"));
		// A new button shows the icon_resource_off icon; each click flips to the other icon and
		// still reaches the click listener.
		assertEquals(android.R.drawable.ic_media_pause, image(b));
		b.performClick();
		assertEquals(R.drawable.ic_play_record, image(b));
		b.performClick();
		assertEquals(android.R.drawable.ic_media_pause, image(b));
		assertEquals(2, got.size());
	}

	AlertDialog show(int code) {
		AlertDialogFragment f = new AlertDialogFragment(code, new DialogListener() {
			public void onPositiveClick(int c, DialogInterface d) { got.add("ok " + c); }
			public void onNegativeClick(int c, DialogInterface d) { got.add("no " + c); }
		});
		f.setContentWithNegative("t", "m", "ok", "no");
		f.show(act.getSupportFragmentManager(), "d" + code);
		// show() only queues the transaction; running it now creates the dialog, so getDialog is
		// not null.
		act.getSupportFragmentManager().executePendingTransactions();
		return (AlertDialog) f.getDialog();
	}

	@Test
	public void alertDialogButtonsReachListener() {
		show(5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		show(6).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// AlertDialog passes button clicks through its handler, so the main looper must run before
		// checking; codes 5 and 6 tell the two dialogs apart.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ok 5", "no 6"), got);
	}

	@Test
	public void messageDialogSurvivesRecreate() {
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
				MessageActivity.createIntent(act, "t", "m", "ok")).setup().recreate();
		// The shadow keeps every dialog ever shown, so only those still showing count, without
		// duplicates; exactly one means recreate neither lost the dialog nor left two.
		List<Dialog> showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().collect(Collectors.toList());
		assertEquals(1, showing.size());
		AlertDialog d = (AlertDialog) showing.get(0);
		assertEquals("m", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The message dialog's positive button must finish the activity.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void pagerAdapterGivesPages() {
		DefaultFragmentPagerAdapter a = new DefaultFragmentPagerAdapter(act, 2);
		Bundle args = new Bundle();
		args.putInt("type", 1);
		// Arguments pass through as given: null stays null, and the Bundle reaches the fragment
		// that getItem builds.
		a.addPage("A", Fragment.class, null);
		a.addPage("B", ListFragment.class, args);
		assertEquals(2, a.getCount());
		assertEquals("B", a.getPageTitle(1));
		Fragment f = a.getItem(1);
		assertTrue(f instanceof ListFragment);
		assertEquals(1, f.getArguments().getInt("type"));
		assertNull(a.getItem(0).getArguments());
	}
}
