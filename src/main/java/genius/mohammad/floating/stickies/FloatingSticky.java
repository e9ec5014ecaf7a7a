/*
 * Runs the floating note windows. Each window id is a key into the app's note map, and that id's
 * JSON entry holds the note's text, title, position, size and docked state. getParams sizes a
 * window from its entry, then onShow fills the window's views from the same entry. save, called on
 * every move, writes the window's current position, size and text back into the map. A docked
 * window shows only a small preview square, while dockW and dockH keep its expanded size. EventBus
 * events re-read note text or hide and show all windows.
 */
package genius.mohammad.floating.stickies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatingSticky extends StandOutWindow {

    /**
     * Set before a note is shown from the list so that getShowAnimation returns null. It goes back
     * to false when any window loses focus.
     */
    public static boolean overrideShowAnimation = false;

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {

    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        // Expects the bundle's "data" string to be a JSON object with integer keys x, y, w and h.
        // A malformed string or a missing key throws JSONException, which is printed and leaves
        // the window unchanged.
        super.onReceiveData(id, requestCode, data, fromCls, fromId);
        try {
            JSONObject jsonObject=new JSONObject(data.getString("data"));
            Logger.d("Received data, now setting layout params");
            Window window=getWindow(id);
            if(window!=null) {
                // Switches the window from the docked preview to the full note before moving it.
                // Later calls to save then store the real width and height, not dockW and dockH.
                window.fullSize=true;
                window.findViewById(R.id.preview).setVisibility(View.GONE);
                window.findViewById(R.id.window).setVisibility(View.VISIBLE);
                focus(id);

                window.edit().setPosition(jsonObject.getInt("x"), jsonObject.getInt("y")).setSize(jsonObject.getInt("w"), jsonObject.getInt("h")).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onShow(int id, Window window) {
        // At the limit the method returns true without filling any views and without calling
        // super.
        if(floatingLimitReached())
            return true;
        // A window whose id has no entry in the note map is closed rather than filled with empty
        // text.
        if(FloatingStickiesApp.getInstance().getData().containsKey(id)) {
            JSONObject data = FloatingStickiesApp.getInstance().getData().get(id);
            ((EditText) window.findViewById(R.id.editText)).setText(data.optString("text"));
            ((TextView) window.findViewById(R.id.title)).setText(data.optString("title"));

            // A docked note starts as the preview square. The full note view is made INVISIBLE,
            // not GONE.
            if (data.optBoolean("docked")) {
                window.fullSize=false;
                window.findViewById(R.id.preview).setVisibility(View.VISIBLE);
                window.findViewById(R.id.window).setVisibility(View.INVISIBLE);
            }
            ImageView preview=window.findViewById(R.id.preview);

            EditText editText=window.findViewById(R.id.editText);

            View banner = window.findViewById(R.id.titlebar);
            // The colors array is indexed as 0 for the banner and preview background, 1 for the
            // text background and 2 for the text color. NoteAdapter uses the same layout, so a
            // note looks the same in the list and in its window.
            int[] colors = FloatingStickiesApp.getColorsForID(id);

            banner.setBackgroundResource(colors[0]);
            preview.setBackgroundResource(colors[0]);
            editText.setBackgroundResource(colors[1]);

            editText.setTextColor(colors[2]);

        }else {
            close(id);
        }
        return super.onShow(id, window);
    }

    @Override
    public void onFullScreen(int id) {
        super.onFullScreen(id);
        // The new-task flag is needed because the activity is started from a service context.
        // skipShow false here is the opposite of the list's click path.
        Intent intent=new Intent(this, EditNoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("skipShow", false);
        startActivity(intent);
    }

    @Override
    public Animation getShowAnimation(final int id) {
        return overrideShowAnimation? null:super.getShowAnimation(id);
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        if(FloatingStickiesApp.getInstance().getData().containsKey(id)) {
            JSONObject data = FloatingStickiesApp.getInstance().getData().get(id);
            // Integer.MIN_VALUE is passed through as the position when the entry has no saved x or
            // y.
            int x = data.optInt("x", Integer.MIN_VALUE);
            int y = data.optInt("y", Integer.MIN_VALUE);
            int w = data.optInt("w", (int) pxFromDp(150));
            int h = data.optInt("h", (int) pxFromDp(150));
            // Example at density 2: a docked entry with w 300 and h 400 sets dockW 300 and dockH
            // 400, and the window itself opens at 80 by 80 px.
            if (data.optBoolean("docked")) {
                window.dockW=w;
                window.dockH=h;
                w = (int) pxFromDp(40);
                h = (int) pxFromDp(40);
            }
            // A saved size of zero falls back to 150dp, for example 300 px at density 2. Note that
            // this check runs after the docked branch.
            w = w == 0 ? (int) pxFromDp(150) : w;
            h = h == 0 ? (int) pxFromDp(150) : h;
            Log.d("getParams: ", data.toString());
            int minimumWidth = (int) pxFromDp(120);
            int minimumHeight = (int) pxFromDp(120);
            // Width and height are never allowed below 120dp, so a saved 100dp note opens at
            // 120dp.
            return new StandOutLayoutParams(id, w, h, x, y, minimumWidth, minimumHeight);
        }else{
            return new StandOutLayoutParams(id, (int) pxFromDp(150), (int) pxFromDp(150),Integer.MIN_VALUE,Integer.MIN_VALUE, (int) pxFromDp(120), (int) pxFromDp(120));
        }
    }

    @Override
    public boolean onFocusChange(int id, Window window, boolean focus) {
        if(focus){
            window.setAlpha(1.0f);
            // Clearing FLAG_NOT_FOCUSABLE lets the focused window take keyboard input for its
            // EditText. Losing focus sets the flag again, so touches and keys pass to whatever is
            // underneath.
            window.getLayoutParams().flags&=~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }else {
            overrideShowAnimation=false;
            window.setAlpha(0.5f);
            // Text is pushed into the app data each time a window loses focus, so edits are kept
            // even without a move.
            FloatingStickiesApp.getInstance().setTextForId(id, window.getText(), null);
            window.getLayoutParams().flags|=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Runs for both focus states and sets the note body's background alpha to 20 out of 255.
        window.findViewById(R.id.window).getBackground().setAlpha(20);
        return false;
    }

    private float pxFromDp(float dp){
        // Converts dp to pixels with the app-wide density. For example, 150dp at density 2.0 gives
        // 300 px.
        return dp*FloatingStickiesApp.getInstance().density;
    }

    @Override
    public String getAppName() {
        return "Floating Stickies";
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_notif;
    }

    @Override
    public int getFlags(int id) {
        return StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_DECORATION_SYSTEM | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE;
    }

    @Override
    public String getPersistentNotificationTitle(int id) {
        return getString(R.string.app_name);
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return getString(R.string.tap_to_save);
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification closes every window of this class. That close path
        // leads to onCloseAll.
        return StandOutWindow.getCloseAllIntent(this, getClass());
    }

    @Override
    public void closeFloatingNote(int id) {
        FloatingStickiesApp.getInstance().closeFloatingNote(id);
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        super.onMove(id, window, view, event);
        Logger.enter();
        // Each move event triggers a full save, so the stored position follows the drag.
        save(id);
    }

    @Override
    public void save(int id){
        Logger.enter();
        try {
            Window window= getWindow(id);
            JSONObject data = FloatingStickiesApp.getInstance().getData().get(id);
            // A missing entry or window makes these calls throw. The exception is printed and the
            // save is skipped.
            data.put("id", id);
            data.put("text", window.getText());
            int x=window.getLayoutParams().x;
            int y=window.getLayoutParams().y;
            data.put("x", x);
            data.put("y", y);
            // While the window is docked, its on-screen size is the small preview square. Storing
            // dockW and dockH instead keeps the expanded size, which getParams reads back.
            if (!window.fullSize){
                data.put("w", window.dockW);
                data.put("h", window.dockH);
                data.put("docked", true);
            }else {
                data.put("w", window.getWidth());
                data.put("h", window.getHeight());
                data.put("docked", false);
            }
            // Marks the note as currently floating in the stored entry, whatever its docked state.
            data.put("floating", true);
            FloatingStickiesApp.getInstance().setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCloseAll() {
        FloatingStickiesApp.getInstance().setOpenedClosedNotes(false);
        // Returning false lets the close-all go ahead after the flag is cleared.
        return false;
    }

    @Override
    public Runnable getAddRunnable(int id) {
        return new Runnable() {
            @Override
            public void run() {
                // Without Pro, a sixth window is never added from the add button.
                if(!floatingLimitReached())
                    FloatingStickiesApp.getInstance().addNewNote();
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        // Re-reads text and title for every note that has an open window. Notes without a window
        // are skipped.
        refresh();
    }

    /**
     * Hides the windows while one of the app's screens is in front, and shows them again after.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VisibilityEvent event) {
        for (int id : getExistingIds())
            getWindow(id).setVisibility(event.show ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates only the text and title views. Position, size and colors stay as they were set in
     * getParams and onShow.
     */
    protected void refresh() {
        HashMap<Integer, JSONObject> data= FloatingStickiesApp.getInstance().getData();
        for (int id: data.keySet()) {
            JSONObject object=data.get(id);
            Window window=getWindow(id);
            if(window!=null) {
                ((EditText) window.findViewById(R.id.editText)).setText(object.optString("text"));
                ((TextView) window.findViewById(R.id.title)).setText(object.optString("title"));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration in onCreate and unregistration in onDestroy tie the event subscriptions to
        // the service's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private boolean floatingLimitReached() {
        // The limit counts open windows, not stored notes. Five or more open windows block new
        // ones unless isPro() is true.
        return !FloatingStickiesApp.getInstance().isPro()&&getExistingIds().size()>=5;
    }
}
