/*
 * Extends SmartListView with a single footer that shows either a progress bar or an error text
 * with a refresh button, chosen by FooterEnum. Each constructor inflates the footer and attaches
 * it at once, so the list starts with the footer showing even though footerState is NONE.
 * hasCleverFooter records whether the footer is attached, so setFooterState adds or removes the
 * same view at most once per change. State changes are posted to the UI thread through the hosting
 * Activity, and getFooterState reports the last state applied there.
 */
package com.calvifen.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.common.R;
import com.calvifen.common.smart.SmartListView;

/**
 * ListView with a footer showing loading and error states.
 */
public class CleverListView extends SmartListView {
    /**
     * The one inflated footer, kept so it can be detached for NONE and re-attached later with its
     * child views and listener intact.
     */
    private View footerViewClever;
    private TextView errorTextClever;
    private ProgressBar progressBarClever;
    private Button buttonRefreshClever;

    private FooterEnum footerState = FooterEnum.NONE;
    /**
     * True while the footer is attached; it stops the footer being added twice or removed when it
     * is not there.
     */
    private boolean hasCleverFooter = false;

    public enum FooterEnum {
        NONE,
        LOADING_CONTENTS,
        ERROR_NO_CONNECTION,
        ERROR_LOADING_NEXT
    }

    public CleverListView(final Context context) {
        super(context);
        addFooterView();
    }

    public CleverListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        addFooterView();
    }

    public CleverListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        addFooterView();
    }

    /**
     * Called from every constructor; with a null context nothing is inflated and all footer fields
     * stay null, which is why later code checks each one.
     */
    private void addFooterView(){
        Context context = getContext();
        if (context != null) {
            View viewInflated = inflateFooter(context);
            addFooterView(viewInflated);
            hasCleverFooter = true;
        }
    }

    private View inflateFooter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the view is attached only when the caller passes it to
        // addFooterView.
        footerViewClever = inflater.inflate(R.layout.clever_list_view_footer, null);
        if(footerViewClever != null) {
            errorTextClever = (TextView) footerViewClever.findViewById(R.id.text_error_clever);
            progressBarClever = (ProgressBar) footerViewClever.findViewById(R.id.progressbar_clever);
            buttonRefreshClever = (Button) footerViewClever.findViewById(R.id.button_refresh_clever);
        }
        return footerViewClever;
    }

    /**
     * @param onClickListener called by refresh button.
     */
    public void setCleverListViewRefreshButton(View.OnClickListener onClickListener) {
        if (buttonRefreshClever != null) {
            buttonRefreshClever.setOnClickListener(onClickListener);
        }
    }

    /**
     * Updates the footer View of CleverListView on the UI Thread.
     * @param footerState the new state of the footer. It's NONE by default.
     */
    public void setFooterState(final FooterEnum footerState) {

        Context context = getContext();
        // With a non-Activity context, for example an application context, the call does nothing
        // and the stored state stays as it was.
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // The state is stored inside the runnable, so getFooterState returns the new
                    // value only after this has run on the UI thread.
                    CleverListView.this.footerState = footerState;

                    switch (footerState) {
                        case NONE:
                            // Detaching leaves the child visibilities as they were; each visible
                            // state below sets all three again.
                            if (hasCleverFooter) {
                                CleverListView.this.removeFooterView(footerViewClever);
                                hasCleverFooter = false;
                            }
                            break;
                        case LOADING_CONTENTS:
                            // Example: NONE followed by LOADING_CONTENTS re-attaches the footer,
                            // shows the progress bar and hides the error text and refresh button.
                            if (!hasCleverFooter) {
                                CleverListView.this.addFooterView(footerViewClever);
                                hasCleverFooter = true;
                            }
                            if (errorTextClever != null) errorTextClever.setVisibility(GONE);
                            if (progressBarClever != null) progressBarClever.setVisibility(VISIBLE);
                            if (buttonRefreshClever != null) buttonRefreshClever.setVisibility(GONE);
                            break;
                        // The two error states differ only in the message string; both hide the
                        // progress bar and show the refresh button.
                        case ERROR_NO_CONNECTION:
                            if (!hasCleverFooter) {
                                CleverListView.this.addFooterView(footerViewClever);
                                hasCleverFooter = true;
                            }
                            if (errorTextClever != null) {
                                errorTextClever.setText(R.string.error_no_internet_connection);
                                errorTextClever.setVisibility(VISIBLE);
                            }
                            if (progressBarClever != null) progressBarClever.setVisibility(GONE);
                            if (buttonRefreshClever != null) buttonRefreshClever.setVisibility(VISIBLE);
                            break;
                        case ERROR_LOADING_NEXT:
                            if (!hasCleverFooter) {
                                CleverListView.this.addFooterView(footerViewClever);
                                hasCleverFooter = true;
                            }
                            if (errorTextClever != null) {
                                errorTextClever.setText(R.string.error_loading_contents_next);
                                errorTextClever.setVisibility(VISIBLE);
                            }
                            if (progressBarClever != null) progressBarClever.setVisibility(GONE);
                            if (buttonRefreshClever != null) buttonRefreshClever.setVisibility(VISIBLE);
                            break;
                    }
                }
            });
        }
    }

    /**
     * @return the current footer state.
     */
    public FooterEnum getFooterState() {
        // Can lag behind a setFooterState call whose runnable has not yet run.
        return this.footerState;
    }
}
