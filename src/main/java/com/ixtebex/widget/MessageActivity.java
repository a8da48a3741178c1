package com.ixtebex.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MessageActivity extends FragmentActivity implements DialogListener {

    /**
     * Returns intent to trigger dialog, not a simple dialog fragment
     */
    public static Intent createIntent(Context context, CharSequence title, CharSequence message,
                                      CharSequence buttonText) {
        Intent intent = new Intent(context, MessageActivity.class);
        // setFlags replaces all flags. Starting this from a non-activity context also needs
        // FLAG_ACTIVITY_NEW_TASK added by the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Button", buttonText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent fullscreen theme leaves only the dialog visible over what was
        // underneath.
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        Intent intent = this.getIntent();

        CharSequence title = intent.getCharSequenceExtra("Title");
        CharSequence message = intent.getCharSequenceExtra("Message");
        CharSequence button = intent.getCharSequenceExtra("Button");

        // Request code 0, with this activity receiving the button callbacks.
        AlertDialogFragment fragment = new AlertDialogFragment(0, this);
        fragment.setContent(title, message, button);
        // Not cancelable, so back and outside taps do nothing. The positive button, which finishes
        // the activity, is the only way out. A recreated activity keeps its restored dialog.
        fragment.setCancelable(false);
        if (savedInstanceState == null) {
            fragment.show(this.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onPositiveClick(int requestCode, DialogInterface dialog) {
        this.finish();
    }

    @Override
    public void onNegativeClick(int requestCode, DialogInterface dialog) {
        // this dialog is just an informational notice
    }
}
