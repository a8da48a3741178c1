/*
 * Preference screen over the private "settings" file that also handles three clickable entries:
 * buying the pro version through BillingHelper, a Facebook share that earns credits, and opening
 * the store page to rate the app. While resumed it listens for preference changes and rewrites the
 * summaries of the notification, audio output and output path entries. A share runs as a chain:
 * the click opens the active session, call() posts to the feed or first requests publish
 * permission, onActivityResult hands login results back to the session, and onCompleted grants the
 * reward.
 */
package com.ixtebex.fcall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.ixtebex.billing.BillingHelper;
import com.ixtebex.billing.BillingListener;
import com.ixtebex.billing.PurchaseRequest;
import com.ixtebex.billing.PurchaseRecord;
import com.ixtebex.billing.BillingResponse;
import com.ixtebex.billing.PurchaseOrder;
import com.ixtebex.util.Logger;
import com.ixtebex.util.RateAppDialog;
import com.ixtebex.fcall.model.Settings;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SettingsActivity extends SherlockPreferenceActivity 
        implements SharedPreferences.OnSharedPreferenceChangeListener, Request.Callback, 
        Session.StatusCallback, BillingListener {
    private static final List PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    
    private Preference incomingCallPref;
    private Preference audioOutputPref;
    private Preference outputPathPref;
    private Handler handler;
    private BillingHelper billingHelper;
    
    /**
     * Set once publish permission has been asked for, so the next opened-session callback posts
     * instead of asking again; reset on each share click.
     */
    private boolean publishRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PreferenceManager prefManager = getPreferenceManager();
        // Points the preference framework at the same "settings" file that CallHelper.getSettings
        // and the direct reads below use, so edits made here are what they see.
        prefManager.setSharedPreferencesName("settings");
        prefManager.setSharedPreferencesMode(MODE_PRIVATE);
        
        addPreferencesFromResource(R.xml.activity_settings);
        
        incomingCallPref = findPreference("incomingCallNotification");
        audioOutputPref = findPreference("audioOutputStream");
        outputPathPref = findPreference("outputPath");
        
        handler = new Handler();
        // The handler is created on the UI thread and given to BillingHelper along with this
        // activity as its listener.
        billingHelper = new BillingHelper(this, this, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.release();
        handler = null;
        // The active session outlives this screen, so it lets go of this screen as its callback.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(this);
        }
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// Login and permission screens return here, and handing the result to the active
			// session lets it finish and call back call(); any exception, including one from
			// having no active session, is logged rather than raised.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} catch (Exception e) {
			Logger.warnWithException("Facebook.ActiveSession.onActivityResult() error: ", e);
		}
	}
    
    @Override
    protected void onPause() {
		super.onPause();
		
		SharedPreferences pref = getPreferenceManager().getSharedPreferences();
		// The listener is registered only between onResume and onPause, and the updateSummaries
		// call in onResume picks up changes made in the meantime.
		pref.unregisterOnSharedPreferenceChangeListener(this);
	}
    
    @Override
    protected void onResume() {
		super.onResume();

		SharedPreferences pref = getPreferenceManager().getSharedPreferences();
		pref.registerOnSharedPreferenceChangeListener(this);
		
		updateSummaries();
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (exception != null) {
			Logger.errorWithException("Facebook open session error: ", exception);
		}
		
		// Callbacks also arrive for opening and closed states; only an open session goes on.
		if (!session.isOpened()) return;
		
		try {
			// Posts when the permission is held or has already been requested once; otherwise it
			// asks for publish_actions, and the session calls back here again with the outcome.
			if (session.getPermissions().contains("publish_actions") || publishRequested) {
				Bundle params = new Bundle();
				params.putString("name", getString(R.string.app_name));
				params.putString("caption", getString(R.string.app_caption));
				params.putString("description", getString(R.string.app_description));
				params.putString("link", "https://play.google.com/store/apps/details?id=com.ixtebex.fcall");
				params.putString("picture", "https://lh3.ggpht.com/Ltv6n9JVPn1dO5m0l9foxowDLkdHUU-W2xqJJzesb7jifV4Q4GbYKtgVOQJqhkRwmXU=w124");

				// The request reports its result to onCompleted on this activity.
				Request request = new Request(session, "me/feed", params, HttpMethod.POST, this);
				
				// runs async
				new RequestAsyncTask(request).execute();
			} else {
				publishRequested = true;
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						this, PUBLISH_PERMISSIONS));
			}
		} catch (Exception e) {
			Logger.errorWithException("Facebook login callback error: ", e);
		}
	}

	@Override
	public void onCompleted(Response response) {
		FacebookRequestError error = response.getError();
		if (error != null) {
			Toast.makeText(this, getString(R.string.as_share_facebook_error),
					Toast.LENGTH_SHORT).show();
			
			Logger.error("Facebook share err: ["
					+ error.getErrorType() + "][" + error.getErrorCode()
					+ "][" + error.getSubErrorCode() + "] "
					+ error.getErrorMessage());
		} else {
			// A successful post stores its time, which the three-day check in
			// onPreferenceTreeClick reads, and adds 10 credits starting from 30 when none are
			// stored, so a first share leaves 40.
			SharedPreferences prefs = getSharedPreferences("settings",
					MODE_PRIVATE);
			long timestamp = Calendar.getInstance().getTimeInMillis();
			int credits = prefs.getInt("availableCredits",
					30);
			credits += 10;
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("shareFacebookDate", timestamp);
			editor.putInt("availableCredits", credits);
			// commit writes synchronously, so the new credits are stored before the toast shows.
			editor.commit();
			
			Toast.makeText(this, getString(R.string.as_share_facebook_success, 10),
					Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        boolean result = true;
        
        if ("upgradeProVersion".equals(preference.getKey())) {
            // Asks for the "pro_version" in-app item; a false return is only logged as a
            // connection failure.
            if (!billingHelper.requestPurchase(this, "pro_version", "inapp", "")) {
                Logger.warn("requestPurchase(): connect error");
            }
            
        } else if ("shareFacebook".equals(preference.getKey())) {
        	SharedPreferences prefs = getSharedPreferences("settings",
					MODE_PRIVATE);
        	long lastStamp = prefs.getLong("shareFacebookDate", 0);
        	// 259200000 ms is 3 × 24 × 3600 × 1000; with no stored date the stamp is 0, so a first
        	// share passes the check.
        	long now = Calendar.getInstance().getTimeInMillis();
        	// allow one share every three days
        	if (now - lastStamp > 259200000L) {
        		// Clearing the flag makes call() check the granted permissions afresh for this
        		// share.
        		publishRequested = false;
        		Session.openActiveSession(this, true, this);
			} else {
				Toast.makeText(this, getString(R.string.as_share_facebook_too_offen),
						Toast.LENGTH_LONG).show();
			}
            
        } else if ("rateApp".equals(preference.getKey())) {
        	CallHelper.getAppRater(this).saveCount();
            startActivity(RateAppDialog.marketIntent(getPackageName()));
            
        } else {
            // Returning false leaves other keys to the framework's default click handling.
            result = false;
        }

        return result;
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Only these two list entries refresh summaries here; the output path summary is refreshed
		// on resume.
		if ("incomingCallNotification".equals(key)
				|| "audioOutputStream".equals(key)) {
			updateSummaries();
		}
	}

    @Override
    public void onPurchaseStateChange(PurchaseOrder order, int quantity) {
        Logger.warn("onPurchaseStateChange(): order[" + order.orderId
                + "], qty[" + quantity + "]");
    }

    @Override
    public void onRestoreTransactionsResponse(PurchaseRecord record, BillingResponse result) {
        // Do nothing
    }
    
    @Override
    public void onRequestPurchaseResponse(PurchaseRequest request, BillingResponse response) {
        Logger.warn("onRequestPurchaseResponse(): request[" + request.getRequestId()
                + "], response[" + response.name() + "]");
    }
    
    private void updateSummaries() {
		SharedPreferences pref = getSharedPreferences("settings",
				MODE_PRIVATE);

		String val = pref.getString("incomingCallNotification", null);
		// The parsed value picks the entry text: 2 shows entry 1, 3 shows entry 2, and any other
		// result shows entry 0.
		int incomingNoti = Settings.parseIncomingNotification(val);

		String[] entryValues = getResources().getStringArray(
				R.array.as_gc_incoming_call_notification_options);
		switch (incomingNoti) {
		case 2:
			incomingCallPref.setSummary(entryValues[1]);
			break;

		case 3:
			incomingCallPref.setSummary(entryValues[2]);
			break;

		default:
			incomingCallPref.setSummary(entryValues[0]);
			break;
		}

		val = pref.getString("audioOutputStream", null);
		int audioOutput = Settings.parseOutputStream(val);

		entryValues = getResources().getStringArray(R.array.as_gc_audio_output_options);
		// STREAM_VOICE_CALL maps to entry 1 and STREAM_NOTIFICATION to entry 0. Any other value
		// leaves the previous summary unchanged.
		switch (audioOutput) {
		case AudioManager.STREAM_VOICE_CALL:
			audioOutputPref.setSummary(entryValues[1]);
			break;

		case AudioManager.STREAM_NOTIFICATION:
			audioOutputPref.setSummary(entryValues[0]);
			break;
		}

		// The path falls back to the recording folder from AppConstants when unset.
		String path = pref.getString("outputPath", AppConstants.recordingDir);
		outputPathPref.setSummary(path);
	}
}
