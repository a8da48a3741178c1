/*
 * Builds an AlertDialog from a title, a message and up to two button labels, and routes button
 * clicks through PositiveClickListener and NegativeClickListener to a DialogListener together with
 * requestCode. The texts and request code survive recreation through the saved-state bundle. The
 * listener is not saved and is looked up again in onCreate. Content must be set before the dialog
 * is shown, since onCreateDialog reads the fields at that point.
 */
package com.ixtebex.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Stays -1 when the fragment is built through the no-argument constructor and no saved state
     * restores it.
     */
    int requestCode = -1;
    DialogListener listener;
    private View customView;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;

    /**
     * Used when the framework recreates the fragment; onCreate restores the texts, and the
     * listener is the target fragment or else the activity.
     */
    public AlertDialogFragment() {
        // nothing to do
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.requestCode = savedInstanceState.getInt("requestCode");
            this.title = savedInstanceState.getCharSequence("title");
            this.message = savedInstanceState.getCharSequence("message");
            this.positiveText = savedInstanceState.getCharSequence("positiveText");
            this.negativeText = savedInstanceState.getCharSequence("negativeText");
            // The listener held by the lost instance is gone, so the target fragment, or else the
            // hosting activity, takes its place when it implements DialogListener; otherwise
            // clicks reach no one.
            Object owner = (getTargetFragment() != null) ? getTargetFragment() : getActivity();
            if (owner instanceof DialogListener) {
                this.listener = (DialogListener) owner;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("requestCode", this.requestCode);
        outState.putCharSequence("title", this.title);
        outState.putCharSequence("message", this.message);
        outState.putCharSequence("positiveText", this.positiveText);
        outState.putCharSequence("negativeText", this.negativeText);
    }

    /**
     * The listener passed here lives only as long as this instance; after recreation onCreate
     * finds a new one.
     */
    public AlertDialogFragment(int requestCode, DialogListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void setContent(CharSequence title, CharSequence message, CharSequence positiveText) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        // Clearing the negative text means reusing a fragment through this method drops a negative
        // button that was set earlier.
        this.negativeText = null;
    }

    public void setContentWithNegative(CharSequence title,
                                       CharSequence message, CharSequence positiveText,
                                       CharSequence negativeText) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(this.title);
        // A custom view replaces the message; the title is set either way.
        if (this.customView != null) {
            builder.setView(this.customView);
        } else {
            builder.setMessage(this.message);
        }
        // A button is added only for a non-null label, so setContent yields a dialog with a single
        // button.
        if (this.positiveText != null) {
            builder.setPositiveButton(this.positiveText, new PositiveClickListener(this));
        }
        if (this.negativeText != null) {
            builder.setNegativeButton(this.negativeText, new NegativeClickListener(this));
        }
        return builder.create();
    }
}
