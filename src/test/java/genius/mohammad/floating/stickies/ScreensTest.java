/*
 * Tests of the app's activities: tutorial, list, editor, shortcut, pro screen and stored notes.
 * openList marks the tutorial done, builds MainActivity and idles the looper. list() forces a
 * layout so rows exist to inspect, and nextActivity pops the next activity started on the app.
 */
package genius.mohammad.floating.stickies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;
import wei.mark.standout.StandOutWindow;

public class ScreensTest extends AppTestBase {

    private String nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private MainActivity openList() {
        app().tutorialDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        // Without a measure and layout pass, the RecyclerView has no child rows. A 2000 px height
        // fits every note these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private void addNotes(int count) throws Exception {
        // Gives ids 0 to count-1, with text "note i" and title "title i".
        for (int i = 0; i < count; i++)
            app().setData(new JSONObject().put("id", i).put("text", "note " + i).put("title", "title " + i));
    }

    @Test
    public void theTutorialWalksItsPagesAsksForTheOverlayAndShowsTheDemo() throws Exception {
        // With no tutorial seen, MainActivity finishes at once and starts SplashActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextActivity());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CustomViewPager pager = splash.findViewById(R.id.content);
        View next = splash.findViewById(R.id.next);
        // The pro button on the third page starts ProActivity while the pager stays on page 0.
        View pro = pager.getChildAt(2).findViewById(R.id.pro);
        assertEquals(View.VISIBLE, pro.getVisibility());
        pro.performClick();
        assertEquals(ProActivity.class.getName(), nextActivity());
        // Next turns pages 0 through 3. On page 3 it asks for the overlay permission instead of
        // turning, and it asks again on every tap.
        for (int page = 1; page <= 3; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        next.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
        // Back from settings without the permission, the user taps again.
        next.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());

        // The screen polls for the permission from a second on, once however often it was asked.
        ShadowSettings.setCanDrawOverlays(true);
        // After the grant, the poll fires within the idle. SplashActivity must restart exactly
        // once, the pager must stay on page 3 even under a swipe, and demo note 0 must float at
        // the placeholder's x.
        idle();
        runServices();
        assertEquals(SplashActivity.class.getName(), nextActivity());
        assertNull(nextActivity());
        assertEquals(3, pager.getCurrentItem());
        drag(pager, 160, 100, 150, 0);
        assertEquals(3, pager.getCurrentItem());
        assertNotNull(window(0));
        int[] place = new int[2];
        splash.findViewById(R.id.placeholder).getLocationInWindow(place);
        assertEquals(place[0], window(0).getLayoutParams().x);
        assertEquals("Look, a Floating Sticky!", ((TextView) pager.getChildAt(3).findViewById(R.id.title)).getText().toString());

        // Next on the demo page ends the tutorial, so a later MainActivity no longer finishes on
        // launch.
        next.performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(app().seenTutorial());
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aSwipeChangesThePageOnlyWhilePagingIsEnabled() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CustomViewPager pager = splash.findViewById(R.id.content);
        pager.setPagingEnabled(false);
        // A 150 px leftward swipe from x 160 turns one page forward only while paging is on.
        drag(pager, 160, 100, -150, 0);
        assertEquals(0, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        drag(pager, 160, 100, -150, 0);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theListShowsEveryNoteSortedAndReopensTheFloatingOnesOnce() throws Exception {
        // Ids stored as 2 then 1 must list as 1 then 2. Only note 2 is floating, so only it gets a
        // window once services run.
        app().setData(new JSONObject().put("id", 2).put("text", "two").put("floating", true));
        app().setData(new JSONObject().put("id", 1).put("text", "one").put("title", "First"));
        RecyclerView list = list(openList());
        assertEquals(2, list.getChildCount());
        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("one", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor());
        assertEquals("two", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());
        runServices();
        assertNotNull(window(2));
        assertNull(window(1));

        // A window closed by the app stays closed when the list opens again.
        StandOutWindow.close(app(), FloatingSticky.class, 2);
        // Reopening saved notes happens once, so this second list open must not bring window 2
        // back.
        openList();
        runServices();
        assertNull(window(2));
    }

    @Test
    public void addFromTheListStopsAtFiveNotesWithoutPro() throws Exception {
        // Four notes plus one added is five. The second add must leave five rows and five stored
        // notes and open the limit bar instead.
        addNotes(4);
        MainActivity main = openList();
        main.findViewById(R.id.add).performClick();
        assertEquals(5, list(main).getChildCount());
        assertEquals("", ((TextView) list(main).getChildAt(4).findViewById(R.id.text)).getText().toString());

        main.findViewById(R.id.add).performClick();
        assertEquals(5, list(main).getChildCount());
        assertEquals(5, app().getData().size());
        runServices();
        assertNotNull(service(LimitWindow.class).getWindow(1));
    }

    @Test
    public void theEditorStoresTheTextAndOffersProForTheTitle() throws Exception {
        addNotes(2);
        MainActivity main = openList();
        // Tapping row 1 starts EditNoteActivity with id 1 as an extra; the editor is then built
        // from that same intent.
        list(main).getChildAt(1).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("id", -1));

        ActivityController<EditNoteActivity> editor =
                Robolectric.buildActivity(EditNoteActivity.class, intent).setup();
        EditText text = editor.get().findViewById(R.id.editText);
        assertEquals("note 1", text.getText().toString());
        assertFalse(editor.get().findViewById(R.id.title).isEnabled());
        text.setText("changed");
        // Pausing the editor stores the text. The title, disabled without pro, must stay as it
        // was.
        editor.pause();
        assertEquals("changed", note(1).optString("text"));
        assertEquals("title 1", note(1).optString("title"));

        editor.resume();
        long time = SystemClock.uptimeMillis();
        // A touch on the pro view brings up a Snackbar. idle runs the posted UI work before its
        // action button is looked up and clicked.
        editor.get().findViewById(R.id.pro).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        editor.get().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(ProActivity.class.getName(), nextActivity());
    }

    @Test
    public void aLongPressFloatsTheNoteAndTheXRemovesOne() throws Exception {
        addNotes(3);
        MainActivity main = openList();
        RecyclerView list = list(main);
        // The X on row 2 deletes note 2 and leaves two rows.
        list.getChildAt(2).findViewById(R.id.closeIV).performClick();
        assertNull(note(2));
        assertEquals(2, list.getAdapter().getItemCount());

        // A long press closes the list and floats note 1 at the row's x, with a width of the row's
        // width plus 5 dp.
        list.getChildAt(1).performLongClick();
        assertTrue(main.isFinishing());
        runServices();
        assertNotNull(window(1));
        assertTrue(note(1).optBoolean("floating"));
        int[] place = new int[2];
        list.getChildAt(1).getLocationInWindow(place);
        assertEquals(place[0], window(1).getLayoutParams().x);
        assertEquals(list.getChildAt(1).getWidth() + app().pxFromDp(5), window(1).getWidth());
    }

    @Test
    public void newNoteAnswersTheShortcutRequestOrAddsAFloatingNote() {
        // For ACTION_CREATE_SHORTCUT, NewNoteActivity returns a named shortcut with an icon and
        // creates no note. Launching the shortcut's own intent then finishes at once and floats a
        // new note 0.
        Activity shortcut = Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        assertEquals(app().getString(R.string.shortcut_label), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertTrue(app().getData().isEmpty());

        assertTrue(Robolectric.buildActivity(NewNoteActivity.class, launch).setup().get().isFinishing());
        runServices();
        assertNotNull(window(0));
    }

    @Test
    public void notesOutliveARestart() throws Exception {
        addNotes(2);
        // Calling onCreate again stands for a restart; the notes must load back from storage.
        app().onCreate();
        assertEquals(2, app().getData().size());
        assertEquals("note 1", note(1).optString("text"));
    }

    @Test
    public void buyingAnswersUnpaidUnlessTheStoreSaysPaid() throws Exception {
        Activity pro = Robolectric.buildActivity(ProActivity.class).setup().get();
        pro.findViewById(R.id.buy).performClick();
        assertFalse(app().isPro());
        assertFalse(((TextView) pro.findViewById(R.id.status)).getText().toString().isEmpty());

        // With the store set to paid, the purchase succeeds. Pro then lifts the limit at five
        // notes and enables the editor's title.
        Billing.setPaid(true);
        pro.findViewById(R.id.buy).performClick();
        assertTrue(app().isPro());
        addNotes(5);
        assertFalse(app().limitReached());
        Activity editor = Robolectric.buildActivity(EditNoteActivity.class, new Intent().putExtra("id", 0)).setup().get();
        assertTrue(editor.findViewById(R.id.title).isEnabled());
    }

    @Test
    public void oldNotesBecomeNotesOnce() throws Exception {
        // A text file in the FloatingStickies folder on external storage must become note 0, its
        // text ending in a newline. A second list open must not import it again.
        File folder = new File(Environment.getExternalStorageDirectory(), "FloatingStickies");
        folder.mkdirs();
        FileWriter writer = new FileWriter(new File(folder, "old.txt"));
        writer.write("from before");
        writer.close();
        openList();
        assertEquals("from before\n", note(0).optString("text"));
        openList();
        assertEquals(1, app().getData().size());
    }

    @Test
    public void theShortcutAndTheTipComeOnce() {
        openList();
        openList();
        int shortcuts = 0;
        // Two list opens must send one INSTALL_SHORTCUT broadcast and show one toast.
        for (Intent intent : shadowOf(app()).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
                shortcuts++;
        assertEquals(1, shortcuts);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
