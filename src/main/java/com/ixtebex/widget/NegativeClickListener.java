/*
 * Forwards a negative-button click to the fragment's current listener with its request code, and
 * does nothing when no listener is set.
 */
package com.ixtebex.widget;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment fragment;

    NegativeClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.fragment.listener != null) {
            this.fragment.listener.onNegativeClick(this.fragment.requestCode, dialog);
        }
    }
}
