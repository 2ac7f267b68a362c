/*
 * Frames a screen whose content is loaded. show puts up a progress bar and runs loadData on the
 * shared thread pool, then posts the result back to the main thread. There refresh swaps in the
 * success view or a failed message. Subclasses supply loadData and createSuccessView, and the
 * success view is built once and reused by later successful loads.
 */
package com.synorel.junzhuan.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synorel.junzhuan.R;
import com.synorel.junzhuan.utils.ThreadManager;
import com.synorel.junzhuan.utils.UiUtils;

/**
 * Shows a progress bar while loadData runs off the UI thread, then the success view or a failed
 * message.
 */
public abstract class LoadingView extends FrameLayout {

    public enum LoadingState {
        LOADING, LOAD_FAILED, LOAD_SUCCESS
    }

    private View mSuccessView;

    public LoadingView(Context context) {
        super(context);
    }

    public void show() {
        refresh(LoadingState.LOADING);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                final LoadingState state = loadData();
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(state);
                    }
                });
            }
        });
    }

    private void refresh(LoadingState state) {
        // Clearing first keeps one state's views as the only children. It also takes the reused
        // success view out of this frame, because addView throws for a view that still has a
        // parent.
        removeAllViews();
        if (state == LoadingState.LOAD_SUCCESS) {
            if (mSuccessView == null) {
                mSuccessView = createSuccessView();
            }
            addView(mSuccessView);
        } else if (state == LoadingState.LOAD_FAILED) {
            TextView failed = new TextView(getContext());
            failed.setText(R.string.load_failed);
            addView(failed, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            // LOADING, or any state not handled above, shows a centred spinner.
            addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Runs off the UI thread.
     */
    protected abstract LoadingState loadData();

    protected abstract View createSuccessView();
}
