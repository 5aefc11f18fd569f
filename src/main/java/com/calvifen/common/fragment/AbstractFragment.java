/*
 * Base fragment that shows one of three exclusive views: a progress bar, an error message or a
 * content view supplied by the subclass. onCreateView inflates a shared layout once, finds the
 * progress bar and error text, and starts in the loading state; subclasses assign contentView and
 * then call loadContentView or loadErrorView as their data arrives. Each state switch is posted
 * through the hosting activity to the UI thread and is skipped while the fragment has no activity;
 * views that are still null are ignored.
 */
package com.calvifen.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.common.R;

public abstract class AbstractFragment extends Fragment implements FragmentContentLoader {
    protected RelativeLayout fragmentAbstractView;
    protected ProgressBar progressBar;
    protected TextView errorView;
    protected View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout is cached in a field, so when the view is recreated the same
        // instance is returned instead of being inflated again, and progressBar and errorView stay
        // bound to it.
        if (fragmentAbstractView == null) {
            fragmentAbstractView = (RelativeLayout) inflater.inflate(R.layout.fragment_abstract_layout, container, false);

            if (fragmentAbstractView == null) {
                loadErrorView();
                return fragmentAbstractView;
            } else {
                progressBar = (ProgressBar) fragmentAbstractView.findViewById(R.id.progressbar_loading);
                errorView = (TextView) fragmentAbstractView.findViewById(R.id.error_message);
                loadLoadingView();
            }
        }
        return fragmentAbstractView;
    }

    /**
     * Shows the error text and hides both the progress bar and the content view.
     */
    protected void loadErrorView() {
        Activity activity = getActivity();
        if (activity != null) {
            // runOnUiThread runs the block at once when already on the main thread and queues it
            // otherwise, so these switches can be called from background loading code.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }

                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    protected void loadLoadingView() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }

                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows contentView and hides the others; contentView must be assigned first, or only the
     * progress and error views get hidden.
     */
    protected void loadContentView() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }

                    if (contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
