/*
 * Counts how often the user performs a named action and, once a threshold set as an integer
 * resource is reached, shows a dialog asking the user to rate the app. checkAppiRater decides
 * whether to prompt, using counters and flags kept in the SharedPreferences file named by
 * Constant.PREFERENCES_KEY_EDITOR. showAppiRater builds the dialog, and its button listeners write
 * the user's answer back to that same file, where the next checkAppiRater call reads it. The
 * static emailText and iconDrawable affect only dialogs shown after they are set.
 */
package com.calvifen.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvifen.common.R;
import com.calvifen.common.enums.BuildEnum;

/**
 * AppiRater AppiRater
 * allows the developper to prompt his users for app rating.
 */
public class AppiRater {

    /**
     * Minimum gap in milliseconds between a "remind me" answer and the next prompt: 432,000,000 ms
     * is 5 × 86,400,000. It is compared against differences of System.currentTimeMillis values.
     */
    private final static long APPIRATER_FREQUENCY = 432000000L; //5 jours

    private static String prefixAmazon = "amzn://apps/android?p=";
    private static String prefixPlayStore = "market://details?id=";
    private static String prefixNokiaStore = "";

    /**
     * When non-null, this replaces the formatted appirater_email_text resource as the feedback
     * email body. Because it is static, it applies to every later prompt.
     */
    public static String emailText = null;
    /**
     * Dialog icon resource id; 0 means none was set, and R.drawable.icon is used instead.
     */
    private static int iconDrawable = 0;

    /**
     * counts the performed action and shows the rating popup once the needed number of actions is reached,
     * unless the user has already answered or asked to be reminded less than APPIRATER_FREQUENCY ago
     *
     * @param context             the current context
     * @param actionPerformed     the parameter name ("set in the android values folder") containing the number of actions needed to prompt the user
     * @param manufacturerClicked the store marker for the url to redirect the user to
     */
    public static void checkAppiRater(Context context, String actionPerformed,
                                      BuildEnum manufacturerClicked) {
        // A null context makes the call a no-op: nothing is counted and nothing is shown.
        if (context != null) {
            //first let's check if the user has already configured the popup
            SharedPreferences sp = context.getSharedPreferences(
                    Constant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
            // Set to true by the positive, negative and never buttons; after that this method
            // neither counts nor prompts again.
            boolean appiraterShowed = sp.getBoolean(
                    Constant.PREFERENCES_KEY_APPIRATER_SHOWED, false);
            if (!appiraterShowed) {
                boolean actionRemindMe = sp.getBoolean(
                        Constant.PREFERENCES_KEY_APPIRATER_REMIND_ME, false);
                long timeCurrentManagedEventMs = System.currentTimeMillis();
                long timeLastShowedManagedEventMs = 0;
                // The last-shown time is read only after a remind-me answer (the neutral button or
                // cancelling the dialog). Otherwise it stays 0, so the gap below equals the
                // current epoch time and passes the check at once.
                if (actionRemindMe) {
                    timeLastShowedManagedEventMs = sp.getLong(Constant.PREFERENCES_KEY_APPIRATER_LAST_SHOWED,
                            0);
                }

                //prevent too much displays, let's check if a minimum time has passed between the next display
                if ((timeCurrentManagedEventMs - timeLastShowedManagedEventMs) > APPIRATER_FREQUENCY) {
                    // The counter is stored under the same key as the integer resource name, so
                    // each action name has its own count. The resource must exist: getIdentifier
                    // returns 0 for an unknown name, and getInteger then throws
                    // Resources.NotFoundException.
                    int actionNumberDone = sp.getInt(actionPerformed, 0);
                    int actionNumberMax = context
                            .getResources()
                            .getInteger(
                                    context.getResources().getIdentifier(
                                            actionPerformed, "integer", context.getPackageName()));

                    // Example: with a resource value of 3 and two stored uses, this call makes 3,
                    // meets the threshold and shows the dialog. The counter is never reset, so
                    // every later call that clears the time gate shows the dialog again until a
                    // final answer is stored.
                    actionNumberDone++;
                    if (actionNumberDone >= actionNumberMax) {
                        showAppiRater(context, manufacturerClicked);
                    }

                    // Saved after showAppiRater, so the new count persists whether or not the
                    // dialog appeared; apply() writes asynchronously.
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putInt(actionPerformed, actionNumberDone);
                    ed.apply();
                }
            }
        }
    }

    /**
     * Builds and shows the dialog from the appirater_layout view, whose four text views act as
     * buttons. Each listener records the user's answer in the preferences that checkAppiRater
     * reads, then dismisses the dialog. If the inflater or the inflated view is null, nothing is
     * shown.
     */
    private static void showAppiRater(final Context context, final BuildEnum manufacturerClicked) {
        final AlertDialog.Builder ad = new AlertDialog.Builder(context);

        // The package name used to build the store URL, captured as final so the click listener
        // can use it.
        final String packageName = context.getApplicationContext().getPackageName();
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            View option = inflater.inflate(R.layout.appirater_layout, null);
            if (option != null) {
                ad.setIcon(iconDrawable != 0 ? iconDrawable : R.drawable.icon);
                ad.setView(option);
                final PackageManager pm = context.getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;
                // If the package lookup fails, the label falls back to "(unknown)", which is also
                // used in the email subject.
                try {
                    ai = pm.getApplicationInfo(context.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    //do nothing
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
                // Color resources read as strings have the form "#AARRGGBB", so substring(3) drops
                // the "#" and the alpha pair; for example "#ff3399cc" becomes "3399cc" for the
                // HTML font tag. The app label is the format argument of the title string.
                ad.setTitle(Html.fromHtml("<font color='#"
                        + context.getResources().getString(R.color.appirater_divider).substring(3)
                        + "'>" + String.format(context.getString(R.string.appirater_title), applicationName) + "</font>"));

                final TextView neutralButton = (TextView) option.findViewById(R.id.appirater_neutral_button);
                final TextView neverButton = (TextView) option.findViewById(R.id.appirater_never_button);
                final TextView positiveButton = (TextView) option.findViewById(R.id.appirater_positive_button);
                final TextView negativeButton = (TextView) option.findViewById(R.id.appirater_negative_button);
                // Cancelling the dialog, for example with the back key, is treated like the
                // neutral choice. It stores the current time and sets the remind flag, so
                // checkAppiRater waits APPIRATER_FREQUENCY before prompting again.
                ad.setCancelable(true);
                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        long timeCurrentEventMs = System.currentTimeMillis();
                        SharedPreferences sp = context.getSharedPreferences(
                                Constant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putLong(Constant.PREFERENCES_KEY_APPIRATER_LAST_SHOWED,
                                timeCurrentEventMs);
                        ed.putBoolean(Constant.PREFERENCES_KEY_APPIRATER_REMIND_ME, true);
                        ed.apply();
                        dialog.dismiss();
                    }
                });
                // show() creates the dialog's views, so it must run before the divider lookups
                // below. The returned dialog is also the one the click listeners dismiss.
                final AlertDialog alert = ad.show();
                // From API 14, the title dividers are tinted and the button texts use the
                // platform's light secondary text color; older versions get white text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //try to change the alertdialog aspect to fit the holo theme
                    try {
                        // getIdentifier returns 0 when the platform has no such id; findViewById
                        // then gives null, and the resulting exception is caught and logged,
                        // leaving the default divider. Each divider has its own try, so a missing
                        // one does not skip the other.
                        int divierId = context.getResources().getIdentifier(
                                "android:id/titleDivider", null, null);
                        View divider = alert.findViewById(divierId);
                        divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        int divierId = context.getResources().getIdentifier(
                                "android:id/titleDividerTop", null, null);
                        View divider = alert.findViewById(divierId);
                        divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Text colors are applied only when all four views were found in the layout.
                    if (neutralButton != null && positiveButton != null && negativeButton != null && neverButton != null) {
                        neutralButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
                        positiveButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
                        negativeButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
                        neverButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
                    }
                } else {
                    if (neutralButton != null && positiveButton != null && negativeButton != null && neverButton != null) {
                        neutralButton.setTextColor(context.getResources().getColor(android.R.color.white));
                        positiveButton.setTextColor(context.getResources().getColor(android.R.color.white));
                        negativeButton.setTextColor(context.getResources().getColor(android.R.color.white));
                        neverButton.setTextColor(context.getResources().getColor(android.R.color.white));
                    }
                }
                // Never: marks the prompt as answered so checkAppiRater never shows it again,
                // without opening anything.
                if (neverButton != null) {
                    neverButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SharedPreferences sp = context.getSharedPreferences(
                                    Constant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putBoolean(Constant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
                            ed.apply();
                            alert.dismiss();
                        }
                    });
                }

                // Neutral: same effect as cancelling; the prompt returns on the next counted
                // action after APPIRATER_FREQUENCY has passed.
                if (neutralButton != null) {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            long timeCurrentNeutralEventMs = System.currentTimeMillis();
                            SharedPreferences sp = context.getSharedPreferences(
                                    Constant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putLong(Constant.PREFERENCES_KEY_APPIRATER_LAST_SHOWED,
                                    timeCurrentNeutralEventMs);
                            ed.putBoolean(Constant.PREFERENCES_KEY_APPIRATER_REMIND_ME, true);
                            ed.apply();
                            alert.dismiss();
                        }
                    });
                }

                // Positive: marks the prompt as answered before launching the store, so the flag
                // is set even when no app can open the URL.
                if (positiveButton != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SharedPreferences sp = context.getSharedPreferences(
                                    Constant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putBoolean(Constant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
                            ed.apply();
                            String url;
                            // Any store value other than the three listed falls back to the Play
                            // Store URL. manufacturerClicked must not be null, because switching
                            // on a null enum throws NullPointerException.
                            switch (manufacturerClicked) {
                                case AMAZON:
                                    url = prefixAmazon + packageName;
                                    break;
                                case NOKIA_STORE:
                                    url = prefixNokiaStore + packageName;
                                    break;
                                case PLAY_STORE:
                                    url = prefixPlayStore + packageName;
                                    break;
                                default:
                                    url = prefixPlayStore + packageName;
                                    break;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            // A device with no app for the store url can't open it; the prompt
                            // still closes.
                            try {
                                context.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            alert.dismiss();
                        }
                    });
                }
                // Negative: marks the prompt as answered and opens an email chooser, so the user
                // can send feedback instead of rating.
                if (negativeButton != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SharedPreferences sp = context.getSharedPreferences(
                                    Constant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putBoolean(Constant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
                            ed.apply();
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("message/rfc822");
                            // Stays "(unknown)" if the package info cannot be read.
                            String versionName = "(unknown)";
                            try {
                                PackageInfo pckInfo = pm.getPackageInfo(context.getPackageName(), 0);
                                versionName = pckInfo.versionName;
                            } catch (final PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            String[] emails = new String[1];
                            emails[0] = context.getString(R.string.appirater_email);
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                    emails);
                            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.appirater_email_subject), applicationName));
                            // The default body takes two format arguments: the device model with
                            // the OS release in parentheses (for example, model "X1" and release
                            // "9" give "X1 (9)"), and the app version name.
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    emailText != null ? emailText
                                            : context
                                            .getString(
                                                    R.string.appirater_email_text,
                                                    (Build.MODEL + " (" + Build.VERSION.RELEASE + ")"),
                                                    versionName));
                            // The chooser lets the user pick any installed app that handles the
                            // message/rfc822 type.
                            context.startActivity(Intent.createChooser(intent,
                                    context.getString(R.string.appirater_email_contact_us)));
                            alert.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the icon for dialogs shown afterwards; passing 0 returns to R.drawable.icon.
     */
    public static void setIconDrawable(int iconDrawable) {
        AppiRater.iconDrawable = iconDrawable;
    }
}
