/*
 * Launches the app from its launcher entry under Robolectric and follows each activity that the
 * current one starts, for up to ten screens. The base class supplies the stub server and resets
 * the singletons first. For each screen it runs the main looper until the screen starts another or
 * five seconds pass. It then lays the window out at a fixed size and prints the activity's class
 * followed by the text of every visible, non-empty TextView. An intent with no component is
 * printed with "->" and ends the chain, since no class can be built from it.
 */
package com.calvifen.marmiton.tablet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the stand-in services, the application of the manifest, then
 * the launcher activity and each activity that it starts, printing each screen's class and the
 * text that it shows. Run by name: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StubTest {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query is limited to the app's own package and takes the first match; get(0) throws
        // if the manifest declares no launcher activity, which fails the run.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // setClassName makes the intent explicit so its component names the class to load; it
        // changes main itself, which is not used again.
        Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The ten-screen cap stops the walk if screens keep starting one another in a loop.
        for (int screens = 0; next != null && screens < 10; screens++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The five-second deadline is shorter than waitFor's twenty-second timeout, so a
            // screen that starts nothing is still printed instead of failing the test.
            long end = System.currentTimeMillis() + 5000;
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
            View root = activity.getWindow().getDecorView();
            // Without a measure and layout pass, list and grid views have not yet created their
            // rows, so the rows' text would be missing from the output.
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 800);
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("== " + activity.getClass().getName() + text);
            // getNextStartedActivity consumes the recorded intent, and its component chooses the
            // class built on the next pass.
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("-> " + next);
                next = null;
            }
        }
    }

    /**
     * Walks the tree depth first and stops at any view that is not VISIBLE, so a hidden or gone
     * parent also hides all of its children; each text goes on its own line indented by three
     * spaces.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
