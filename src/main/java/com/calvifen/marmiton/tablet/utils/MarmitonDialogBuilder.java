/*
 * Builds alert dialogs from a custom inflated layout: setters write straight into the layout's
 * title, message and icon views and return the builder for chaining. show() hides the top panel
 * when the title is empty, creates the dialog once and restyles its two buttons, and on later
 * calls reuses that same dialog.
 */
package com.calvifen.marmiton.tablet.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.R;

public class MarmitonDialogBuilder extends AlertDialog.Builder {

	// ============================================================================================
	// Attributes
	// ============================================================================================

	private View mDialogView;
	private TextView mTitle;
	private TextView mMessage;
	private ImageView mIcon;
    private View mDivider;
	private AlertDialog alertDialog;

	// ============================================================================================
	// Constructors
	// ============================================================================================

	public MarmitonDialogBuilder(Context context) {
		super(context);
		// The layout must be inflated and passed to setView before the lookups below, and must
		// contain alertTitle, message, icon and titleDivider views or the calls that follow fail
		// on null.
		mDialogView = View.inflate(context, R.layout.custom_dialog_layout, null);
		setView(mDialogView);
		mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
		mDivider = mDialogView.findViewById(R.id.titleDivider);
		
		mTitle.setTextColor(context.getResources().getColor(R.color.marmiton_text_color));
        mDivider.setBackgroundColor(context.getResources().getColor(R.color.marmiton_text_color));
		mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
	}
	
	// ============================================================================================
	// Settings methods
	// ============================================================================================
	
	/**
	 * Sets the color for the divider.
	 */
	public MarmitonDialogBuilder setDividerColor(String colorString) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on an unknown string.
        mDivider.setBackgroundColor(Color.parseColor(colorString));
        return this;
	}

	/**
	* Sets the title for the dialog. 
	*/
	@Override
	public MarmitonDialogBuilder setTitle(CharSequence text) {
		mTitle.setText(text);
		return this;
	}

	/**
	 * Sets the color for the title.
	 */
	public MarmitonDialogBuilder setTitleColor(String colorString) {
		mTitle.setTextColor(Color.parseColor(colorString));
		return this;
	}


	@Override
	public MarmitonDialogBuilder setMessage(int textResId) {
		mMessage.setText(textResId);
		return this;
	}

	@Override
	public MarmitonDialogBuilder setMessage(CharSequence text) {
		mMessage.setText(text);
		return this;
	}

	public MarmitonDialogBuilder setTitleTypeface(Typeface typeface) {
		mTitle.setTypeface(typeface);
		return this;
	}
	 
	@Override
	public MarmitonDialogBuilder setIcon(int drawableResId) {
		mIcon.setImageResource(drawableResId);
		return this;
	}
	
	@Override
	public MarmitonDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}



    public MarmitonDialogBuilder setCustomView(int resId, Context context) {
        View customView = View.inflate(context, resId, null);
        ((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(customView);
        return this;
    }

	@Override
	public AlertDialog show() {

		// Checked on every show, so emptying the title before a later show also hides the top
		// panel; nothing here makes it visible again.
		if(mTitle.getText().equals("")) {
			mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
		}
		// Later calls reuse the first dialog, so builder settings applied only when super.show()
		// builds a dialog do not reach it, while changes to the shared layout views do.
		if(alertDialog != null) {
			alertDialog.cancel();
			alertDialog.show();
		} else {
			alertDialog = super.show();
			// getButton returns null for a button that was never set, so both a positive and a
			// negative button must be configured before the first show.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_selector_holo_light));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_selector_holo_light));
		}
		return alertDialog;
	}

    /**
     * Requires a prior show(), since alertDialog stays null until then.
     */
    public void cancel() {
        alertDialog.cancel();
    }

    public View getCustomView() {
        // Returns the whole inflated dialog layout, not only the view added by setCustomView.
        return mDialogView;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }



}
