/*
 * Static helpers that each return a new explicit Intent for one of four screens: home, history,
 * search or the cookbook. The activity only supplies the context. No extras or flags are set, and
 * the caller must still start the Intent.
 */
package com.calvifen.marmiton.tablet.common;

import android.app.Activity;
import android.content.Intent;

import com.calvifen.marmiton.tablet.HistoricalActivity;
import com.calvifen.marmiton.tablet.MyCookBookActivity;
import com.calvifen.marmiton.tablet.SearchActivity;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;

public class MIntent  {

    public static Intent goToHome(Activity act) {
        Intent intent = new Intent(act, HomeActivity.class);
        return intent;
    }

    public static Intent goToHistorical(Activity act) {
        Intent intent = new Intent(act, HistoricalActivity.class);
        return intent;
    }

    public static Intent goToSearch(Activity act) {
        Intent intent = new Intent(act, SearchActivity.class);
        return intent;
    }

    public static Intent goToMyCookBook(Activity act) {
        Intent intent = new Intent(act, MyCookBookActivity.class);
        return intent;
    }

}
