/*
 * Builds an AlertDialog whose title slot holds a custom inflated layout with title, message, icon
 * and divider views. The setters here write into those views rather than into the builder's own
 * fields. The button setters record which buttons were added, so show can give only those the list
 * selector background. show creates the dialog once and keeps it; later calls cancel and reshow
 * that same dialog. The context is held weakly and is used only in show, to make the platform's
 * title dividers transparent.
 */
package com.calvifen.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.common.R;

import java.lang.ref.WeakReference;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Root of the inflated layout; setCustomView casts it to LinearLayout, so the layout's root
     * must be one.
     */
    private View mDialogView;
    private AlertDialog alertDialog;
    private TextView mTitle;
    private TextView mMessage;
    /**
     * Held weakly so the builder does not keep the context alive; when it has been cleared, show
     * skips the divider step.
     */
    private WeakReference<Context> weakContext;
    private ImageView mIcon;
    private View mDivider;

    /**
     * Zero means no selector, and show then leaves every button background unchanged.
     */
    private int listSelectorResource = 0;

    /*
    *   These flag can be use to known what button is enable and what button is disable
    * */
    private boolean positiveButtonEnable = false;
    private boolean neutralButtonEnable = false;
    private boolean negativeButtonEnable = false;

    public CustomAlertDialogBuilder(Context context) {
        super(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        if (inflater != null) {
            // Inflated with no parent; setCustomTitle below attaches it to the dialog.
            mDialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
            // The whole layout goes into the title slot, so the message and any added custom views
            // appear there as well, not in the builder's own message area.
            setCustomTitle(mDialogView);
            mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
            mMessage = (TextView) mDialogView.findViewById(R.id.message);
            mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
            mDivider = mDialogView.findViewById(R.id.titleDivider);
        }
        weakContext = context != null ? new WeakReference<>(context) : null;

    }

    /**
     * Set divider's color.
     */
    public CustomAlertDialogBuilder setDividerColor(String colorResource) {
        // Color.parseColor expects a string such as "#RRGGBB" or a color name, not a resource id,
        // and throws IllegalArgumentException for text it cannot parse.
        mDivider.setBackgroundColor(Color.parseColor(colorResource));
        return this;
    }

    /**
     * Set title
     */
    @Override
    @NonNull
    public CustomAlertDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * Set title's color
     */
    public CustomAlertDialogBuilder setTitleColor(String colorResourceId) {
        mTitle.setTextColor(Color.parseColor(colorResourceId));
        return this;
    }

    /**
     * Set message
     */
    @Override
    @NonNull
    public CustomAlertDialogBuilder setMessage(int message) {
        // The int is a string resource id, which the TextView resolves.
        mMessage.setText(message);
        return this;
    }

    /**
     * Set message
     */
    @Override
    @NonNull
    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * Set title's font
     */
    public CustomAlertDialogBuilder setTitleTypeface(Typeface typeface) {
        mTitle.setTypeface(typeface);
        return this;
    }

    /**
     * Set icon by resource
     */
    @Override
    @NonNull
    public CustomAlertDialogBuilder setIcon(int drawableResId) {
        // Takes a drawable resource id.
        mIcon.setImageResource(drawableResId);
        return this;
    }

    /**
     * Set icon by drawable
     */
    @Override
    @NonNull
    public CustomAlertDialogBuilder setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * This is a function to load your custom view in the Dialog
     * @param resId is the resource id of your layout
     */
    @NonNull
    public CustomAlertDialogBuilder setCustomView(int resId, Context context) {
        // Inflate and set the layout for the dialog
        View customView = View.inflate(context, resId, null);
        ((LinearLayout) mDialogView).addView(customView);
        // The inflated view is appended as the last child of the title layout, so each call adds
        // one more view below the existing ones instead of replacing any.
        return this;
    }

    /**
     * This is a function to load your custom view in the Dialog
     */
    @NonNull
    public CustomAlertDialogBuilder setCustomView(View view) {
        ((LinearLayout) mDialogView).addView(view);
        return this;
    }

    public void setListSelectorResource(final int resource) {
        // Takes effect only if set before the first show, because button backgrounds are applied
        // only when the dialog is first created.
        listSelectorResource = resource;
    }

    @Override
    @NonNull
    public AlertDialog show() {
        Context context = null;
        if (weakContext != null) {
            context = weakContext.get();
        }

        // Later calls reshow the cached dialog. Changes made through the base builder after the
        // first show do not reach it, while changes to the title, message and icon views do,
        // because those views live inside it.
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.show();
        } else {
            // The buttons exist only once the dialog has been created, which is why they are
            // looked up after super.show.
            alertDialog = super.show();

            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Example: with a positive and a negative button set and a non-zero selector, both get
            // the background and the neutral button is left unchanged.
            if (button != null && listSelectorResource != 0 && positiveButtonEnable) {
                button.setBackgroundResource(listSelectorResource);
            }

            button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null && listSelectorResource != 0 && negativeButtonEnable) {
                button.setBackgroundResource(listSelectorResource);
            }

            button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (button != null && listSelectorResource != 0 && neutralButtonEnable) {
                button.setBackgroundResource(listSelectorResource);
            }
        }
            /* Color Divider Holo to transparent (Unknow ID) */
        if (context != null) {
            try {
                // When the platform has no such view, the lookup yields null and the resulting
                // exception is caught and printed, so show still returns the dialog.
                int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = alertDialog.findViewById(divierId);
                divider.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Kept in its own try so a missing first divider does not skip this one.
                int divierId = context.getResources().getIdentifier("android:id/titleDividerTop", null, null);
                View divider = alertDialog.findViewById(divierId);
                divider.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alertDialog;
    }

    @Override
    @NonNull
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The flags are set here and never cleared, so a button once added keeps its flag.
        positiveButtonEnable = true;
        return super.setPositiveButton(textId, listener);
    }

    @Override
    @NonNull
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveButtonEnable = true;
        return super.setPositiveButton(text, listener);
    }

    @Override
    @NonNull
    public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        neutralButtonEnable = true;
        return super.setNeutralButton(textId, listener);
    }

    @Override
    @NonNull
    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        neutralButtonEnable = true;
        return super.setNeutralButton(text,listener);
    }

    @Override
    @NonNull
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeButtonEnable = true;
        return super.setNegativeButton(textId,listener);
    }

    @Override
    @NonNull
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeButtonEnable = true;
        return super.setNegativeButton(text,listener);
    }

    public void cancel() {
        // Works only after show has created the dialog; before that alertDialog is null.
        alertDialog.cancel();
    }

    public View getCustomView(){
        // Returns the whole title-slot layout, including the title, message and icon views, not
        // only a view added through setCustomView.
        return mDialogView;
    }
}
