/*
 * Callbacks for AlertDialogFragment buttons; requestCode tells apart dialogs that share one
 * listener.
 */
package com.ixtebex.widget;

import android.content.DialogInterface;

public interface DialogListener {
    void onPositiveClick(int requestCode, DialogInterface dialog);

    void onNegativeClick(int requestCode, DialogInterface dialog);
}
