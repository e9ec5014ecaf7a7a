/*
 * Tests of the floating note windows. Each test seeds note JSON through the app and opens windows
 * with showNote or StandOutWindow intents. runServices lets the FloatingSticky service handle
 * them. The test then acts on the window's views and checks both the window and the stored note.
 */
package genius.mohammad.floating.stickies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class FloatingNoteTest extends AppTestBase {

    private void closeAll() {
        app().startService(StandOutWindow.getCloseAllIntent(app(), FloatingSticky.class));
        runServices();
    }

    /**
     * Stores note id with text and title, then asks for its window at x 30, y 40, 200 by 180. It
     * returns null if the service made no window.
     */
    private Window showStoredNote(int id) throws Exception {
        app().setData(new JSONObject().put("id", id).put("text", "milk").put("title", "Shop"));
        app().showNote(id, 30, 40, 200, 180);
        runServices();
        return window(id);
    }

    @Test
    public void showNoteOpensTheNoteAtItsPlaceAndADragMovesIt() throws Exception {
        Window window = showStoredNote(1);
        assertEquals("milk", window.getText());
        assertEquals("Shop", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals(Color.WHITE, ((EditText) window.findViewById(R.id.editText)).getCurrentTextColor());
        assertEquals(30, window.getLayoutParams().x);
        assertEquals(40, window.getLayoutParams().y);
        assertEquals(200, window.getWidth());
        assertEquals(180, window.getHeight());

        // Dragging the title bar by (25, 15) from (30, 40) should end at (55, 55) in both the
        // window and the stored note, and should mark the note floating.
        drag(window.findViewById(R.id.titlebar), 10, 10, 25, 15);
        assertEquals(55, window.getLayoutParams().x);
        assertEquals(55, note(1).optInt("x"));
        assertEquals(55, note(1).optInt("y"));
        assertTrue(note(1).optBoolean("floating"));
    }

    @Test
    public void losingFocusStoresTheTypedText() throws Exception {
        Window first = showStoredNote(0);
        ((EditText) first.findViewById(R.id.editText)).setText("eggs");
        long time = SystemClock.uptimeMillis();
        // A touch outside the window is expected to store the typed text and make the window not
        // focusable.
        first.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals("eggs", note(0).optString("text"));
        assertTrue((first.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        // Another window taking focus takes it from the first one.
        ((EditText) first.findViewById(R.id.editText)).setText("bread");
        // The down touch gives the first window focus again before the second window opens.
        first.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        showStoredNote(1);
        assertEquals("bread", note(0).optString("text"));
    }

    @Test
    public void closeButtonKeepsANoteWithTextAndDropsAnEmptyOne() throws Exception {
        Window full = showStoredNote(0);
        full.findViewById(R.id.close).performClick();
        // After the close, the window is gone and the floating key is removed, but the note keeps
        // its text.
        runServices();
        assertNull(window(0));
        assertFalse(note(0).has("floating"));
        assertEquals("milk", note(0).optString("text"));

        // A note from addNewNote has no text, so its close button deletes the note on the click
        // itself, with no runServices.
        app().addNewNote();
        runServices();
        window(1).findViewById(R.id.close).performClick();
        assertNull(note(1));
    }

    @Test
    public void addButtonOpensANewNoteUpToFiveWindows() throws Exception {
        Window window = showStoredNote(0);
        // Window 0 plus four more makes five. The sixth click must leave both the window count and
        // the stored notes at five.
        for (int i = 1; i < 5; i++) {
            window.findViewById(R.id.add).performClick();
            runServices();
            assertNotNull(window(i));
        }
        window.findViewById(R.id.add).performClick();
        runServices();
        assertEquals(5, service(FloatingSticky.class).getExistingIds().size());
        assertEquals(5, app().getData().size());
    }

    @Test
    public void fullScreenOpensTheEditorOnTheNote() throws Exception {
        showStoredNote(2).findViewById(R.id.maximize).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", -1));
    }

    @Test
    public void aDropAtTheLeftEdgeDocksTheNoteAndATapOnThePreviewUndocksIt() throws Exception {
        Window window = showStoredNote(0);
        // A drag 100 px left from x 30 goes past the left edge. The test expects the note to dock:
        // 40 dp wide, preview shown, docked flag set, full width 200 still stored.
        drag(window.findViewById(R.id.titlebar), 10, 10, -100, 0);
        int side = app().pxFromDp(40);
        assertFalse(window.fullSize);
        assertEquals(side, window.getWidth());
        assertEquals(View.VISIBLE, window.findViewById(R.id.preview).getVisibility());
        assertTrue(note(0).optBoolean("docked"));
        assertEquals(200, note(0).optInt("w"));

        // Closed all and shown again, a docked note shows docked.
        closeAll();
        // Reopened by id alone, the window must take its docked size from the stored note.
        StandOutWindow.show(app(), FloatingSticky.class, 0);
        runServices();
        window = window(0);
        assertFalse(window.fullSize);
        assertEquals(side, window.getLayoutParams().width);

        // Tapping the preview restores the stored 200 px width and clears the docked flag.
        window.findViewById(R.id.preview).performClick();
        assertTrue(window.fullSize);
        assertEquals(200, window.getWidth());
        assertFalse(note(0).optBoolean("docked"));
        assertEquals(200, note(0).optInt("w"));
    }

    @Test
    public void showNoteOnADockedNoteGivesItBackItsFullSizeAtThePlace() throws Exception {
        Window window = showStoredNote(0);
        drag(window.findViewById(R.id.titlebar), 10, 10, -100, 0);
        // showNote on a docked note must undock the window it already has, at the new place and
        // size, instead of opening another.
        app().showNote(0, 50, 60, 220, 190);
        runServices();
        assertTrue(window.fullSize);
        assertEquals(View.GONE, window.findViewById(R.id.preview).getVisibility());
        assertEquals(50, window.getLayoutParams().x);
        assertEquals(220, window.getWidth());
    }

    @Test
    public void theCornerResizesNoSmallerThanTheMinimum() throws Exception {
        Window window = showStoredNote(0);
        View corner = window.findViewById(R.id.corner);
        // A corner drag by (40, 30) grows 200 by 180 to 240 by 210. A drag by (-500, -500) stops
        // both sides at 120 dp.
        drag(corner, 0, 0, 40, 30);
        assertEquals(240, window.getWidth());
        assertEquals(240, note(0).optInt("w"));
        assertEquals(210, note(0).optInt("h"));
        drag(corner, 0, 0, -500, -500);
        assertEquals(app().pxFromDp(120), window.getWidth());
        assertEquals(app().pxFromDp(120), note(0).optInt("h"));
    }

    @Test
    public void theAppsScreensHideTheWindowsWhileInFront() throws Exception {
        Window window = showStoredNote(0);
        // tutorialDone keeps MainActivity from finishing into the splash. Its resume then hides
        // the window, and its pause shows it again.
        app().tutorialDone();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, window.getVisibility());
        main.pause();
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    @Test
    public void closeAllKeepsTheNotesFloatingAndTheyReopen() throws Exception {
        showStoredNote(0);
        showStoredNote(1);
        // Sending the foreground notification's contentIntent should close every window and stop
        // the service. The notes must stay marked floating, and the reopen flag must be cleared so
        // openSavedNotes works again.
        shadowOf(service(FloatingSticky.class)).getLastForegroundNotification().contentIntent.send();
        runServices();
        assertNull(service(FloatingSticky.class));
        assertTrue(note(0).optBoolean("floating"));
        assertFalse(app().didOpenPreviousNotes());

        app().openSavedNotes();
        runServices();
        assertNotNull(window(0));
        assertNotNull(window(1));

        closeAll();
        // After every window is closed, a boot broadcast is expected to reopen the floating notes.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        runServices();
        assertNotNull(window(1));
    }

    @Test
    public void theLimitBarShowsAtTheBottomAndOpensPro() throws Exception {
        // Five non-floating notes reach the free limit, so addNewNote opens LimitWindow instead of
        // a sixth note.
        for (int i = 0; i < 5; i++)
            app().addNewNoteNonFloating();
        app().addNewNote();
        runServices();
        assertEquals(5, app().getData().size());
        LimitWindow limit = service(LimitWindow.class);
        Window bar = limit.getWindow(1);
        // The bar's y plus its height must equal the screen height, placing its bottom edge at the
        // bottom of the screen.
        assertEquals(app().getResources().getDisplayMetrics().heightPixels, bar.getLayoutParams().y + bar.getHeight());

        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent tap = shadowOf(shadowOf(limit).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        long time = SystemClock.uptimeMillis();
        // A touch outside dismisses the bar. The next addNewNote brings it back, and its pro
        // button must start ProActivity and stop the service.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNull(limit.getWindow(1));

        app().addNewNote();
        runServices();
        service(LimitWindow.class).getWindow(1).findViewById(R.id.pro).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(service(LimitWindow.class));
    }
}
