/*
 * Click wrapper for AccordionLayoutFoldButton: it flips the button's checked flag and redraws its
 * image, then forwards to the wrapped listener, which therefore sees the new state.
 */
package com.ixtebex.widget;

import android.view.View;

class FoldClickListener implements View.OnClickListener {
    final AccordionLayoutFoldButton button;
    private final View.OnClickListener listener;

    FoldClickListener(AccordionLayoutFoldButton button, View.OnClickListener listener) {
        super();

        this.button = button;
        this.listener = listener;
    }

    @Override
    public void onClick(View upstream) {
        this.button.checked.set(!this.button.checked.get());
        this.button.updateImage(this.button.checked.get());
        // The wrapped listener must be non-null, because it is called without a check.
        this.listener.onClick(upstream);
    }
}
