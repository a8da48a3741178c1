/*
 * Stacks a fixed progress view, inflated from a layout that holds a progress label, with one
 * replaceable content view, and shows one of the two at a time. setContentView swaps in the
 * content and reapplies the current inProgress state, and setInProgress toggles visibility between
 * the two views.
 */
package com.ixtebex.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtebex.res.IdRes;
import com.ixtebex.res.LayoutRes;

public class ProgressContainer extends FrameLayout {

    protected View progressView;
    protected View contentView;
    protected TextView progressText;

    protected boolean inProgress;

    public ProgressContainer(Context context) {
        super(context);
        this.initViews(context);
    }

    private void initViews(Context context) {
        // default - not in progress
        this.inProgress = false;
        this.progressView = View.inflate(context, LayoutRes.view_in_progress, null);
        this.progressText = ((TextView) this.progressView.findViewById(IdRes.progressLabel));
        this.addView(this.progressView);
    }

    public void setContentView(View view) {
        // Removing the previous content first leaves only one content child next to the progress
        // view.
        if (this.contentView != null) {
            this.removeView(this.contentView);
            this.contentView = null;
        }
        this.contentView = view;
        this.addView(this.contentView);
        // configure visibilities to match current state
        this.setInProgress(this.inProgress);
    }

    /**
     * Requires setContentView to have been called first, because it changes contentView's
     * visibility as well.
     */
    public void setInProgress(boolean inProgress) {
        // set local field for state change
        this.inProgress = inProgress;
        // update view state to match progress
        if (this.inProgress) {
            this.progressView.setVisibility(View.VISIBLE);
            this.contentView.setVisibility(View.GONE);
        } else {
            this.progressView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.VISIBLE);
        }
    }


}
