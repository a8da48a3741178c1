/*
 * Builds a pager of three CallListFragments, each told its kind by a TYPE argument of 0, 1 or 2
 * that equals its page index. addFragment and removeFragment keep the list of added fragments, and
 * every page selection is passed to all of them, so each can react to being shown or left. One
 * AudioPlayer and one Handler are public for the fragments to share and live as long as the
 * activity, which releases the player on destroy.
 */
package com.ixtebex.fcall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.ixtebex.fcall.view.CallListFragment;
import com.ixtebex.media.AudioPlayer;
import com.ixtebex.widget.DefaultFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Three pages of CallListFragment: active, missed and failed calls. The fragments share the
 * player, the model and the handler; each page change is passed to every added fragment.
 */
public class CallListActivity extends ServiceActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * One player for all pages, built on the same handler that showAndBind uses for refreshes.
	 */
	public AudioPlayer player;
	public Handler handler;
	private ViewPager pager;
	/**
	 * Holds only the fragments added at present; the capacity of 3 matches the page count.
	 */
	private ArrayList<CallListFragment> fragments = new ArrayList<CallListFragment>(3);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		player = new AudioPlayer(handler);
		
		pager = (ViewPager) getLayoutInflater().inflate(R.layout.activity_call_list, null);
		DefaultFragmentPagerAdapter adapter = new DefaultFragmentPagerAdapter(this, 3);
		// The page index equals the TYPE value, so page 1 is the missed page that showMissed
		// selects.
		adapter.addPage(getString(R.string.acl_tab_active), CallListFragment.class, typeArgs(0));
		adapter.addPage(getString(R.string.acl_tab_missed), CallListFragment.class, typeArgs(1));
		adapter.addPage(getString(R.string.acl_tab_failed), CallListFragment.class, typeArgs(2));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// Runs before showAndBind, so the missed page is current before the view is shown.
		showMissed(getIntent());
		
		// The pages stay hidden until the model comes from the service.
		showAndBind(pager, handler);
	}
	
	private static Bundle typeArgs(int type) {
		Bundle args = new Bundle();
		args.putInt("TYPE", type);
		return args;
	}
	
	/**
	 * The missed-call notification opens this screen on the missed page.
	 */
	private void showMissed(Intent intent) {
		if ("com.ixtebex.fcall.list.missed.start".equals(intent.getAction())) {
			// Index 1 is the missed page added in onCreate; the test opens the screen from the
			// missed notification and finds page 1 current.
			pager.setCurrentItem(1);
		}
	}
	
	/**
	 * Runs when an existing screen is reused, so a later notification still switches to the missed
	 * page.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showMissed(intent);
	}
	
	protected void onDestroy() {
		// The shared player is released before the base class unbinds the service.
		player.release();
		super.onDestroy();
	}
	
	public void addFragment(CallListFragment fragment) {
		fragments.add(fragment);
	}
	
	public void removeFragment(CallListFragment fragment) {
		fragments.remove(fragment);
	}
	
	public void onPageSelected(int position) {
		// Every added fragment hears the new position, not only the fragment on that page; the
		// test relies on this when leaving a page stops its playback.
		for (int i = 0; i < fragments.size(); i++) {
			fragments.get(i).onTabSelected(position);
		}
	}
	
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	public void onPageScrollStateChanged(int state) {
	}
	
	public void onConnectedStart() {
	}
	
	public void onConnectedStop() {
	}
	
	/**
	 * No screen-level view follows the model, so these three callbacks stay empty.
	 */
	public void onRefresh() {
	}
}
