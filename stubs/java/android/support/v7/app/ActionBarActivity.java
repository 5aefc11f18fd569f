/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves as a jar: the app's
 * code uses nothing of appcompat beyond support-v4's FragmentActivity and the platform action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
