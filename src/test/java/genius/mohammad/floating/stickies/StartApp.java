/*
 * The loop follows the launch chain: each activity is built from the intent the previous one
 * started, and the main looper is idled after each so posted work runs. It stops at the first
 * activity that does not finish, or at one that finished without starting another. print then
 * walks that activity's decor view depth first.
 */
package genius.mohammad.floating.stickies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as its host: the manifest's Application and
 * launcher activity, following each activity that finishes and starts another. Then it prints the
 * visible views of the screen, one a line. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The class named by the intent's component is loaded and built as an activity with
            // that intent.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // A finishing activity hands over to the next activity it started. One that stays
            // open, or that started none, ends the loop.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not shown, or has no visible area on screen, is skipped together with its
        // whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        // Groups only recurse, in child order; only leaf views are printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else {
            System.out.println(view.getClass().getSimpleName()
                    + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        }
    }
}
