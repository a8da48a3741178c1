/*
 * Image button with a checked state that picks between two drawables read from layout attributes.
 * Clicks pass through FoldClickListener, which flips the shared checked flag and redraws before
 * the caller's listener runs. setState sets the flag directly and calls no listener.
 */
package com.ixtebex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixtebex.res.StyleableRes;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccordionLayoutFoldButton extends ImageView {
    private int checkedImageRes;
    private int uncheckedImageRes;

    /**
     * Package-visible so FoldClickListener can flip it; it starts unchecked, matching the initial
     * image.
     */
    AtomicBoolean checked = new AtomicBoolean(false);

    public AccordionLayoutFoldButton(Context context, AttributeSet attribs) {
        super(context, attribs);

        if (attribs != null) {
            TypedArray a = context.obtainStyledAttributes(attribs, StyleableRes.AccordionLayout_LabeledButton, 0, 0);
            // A missing attribute yields resource id 0.
            this.checkedImageRes = a.getResourceId(StyleableRes.AccordionLayout_LabeledButton_icon_resource, 0);
            this.uncheckedImageRes = a.getResourceId(StyleableRes.AccordionLayout_LabeledButton_icon_resource_off, 0);
            a.recycle();
            // initially draw with proper drawable
            this.setImageResource(uncheckedImageRes);
        }
    }

    final void updateImage(boolean isChecked) {
        if (isChecked) {
            this.setImageResource(this.checkedImageRes);
        } else {
            this.setImageResource(this.uncheckedImageRes);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Every listener is wrapped, so each click toggles the state even though the caller
        // supplies only its own action.
        super.setOnClickListener(new FoldClickListener(this, listener));
    }

    public void setState(boolean isChecked) {
        this.checked.set(isChecked);
        this.updateImage(this.checked.get());
    }
}
