/*
 * Shows a full-width panel that slides up from the bottom of the screen and offers the Pro screen.
 * Tapping the pro button opens ProActivity and closes the panel, and touching outside the panel
 * also closes it. The window never takes focus, and its persistent notification opens MainActivity
 * in a fresh task.
 */
package genius.mohammad.floating.stickies;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class LimitWindow extends StandOutWindow {

    @Override
    public String getAppName() {
        return "Floating Stickies";
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_notif;
    }

    @Override
    public void createAndAttachView(final int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates straight into the frame passed in, so the returned view is the frame and
        // findViewById searches the inflated layout.
        View view = inflater.inflate(R.layout.window_limit, frame, true);
        view.findViewById(R.id.pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LimitWindow.this, ProActivity.class);
                // A new-task flag is required because the activity is started from a service.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Closes only this panel's id, after the activity has been started.
                LimitWindow.this.close(id);
            }
        });
    }

    @Override
    public boolean onShow(int id, Window window) {
        return super.onShow(id, window);
    }

    @Override
    public Animation getShowAnimation(final int id) {
        return AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
    }

    @Override
    public Animation getCloseAnimation(final int id) {
        return AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Full width, wrapped height, anchored at the bottom left
        return new StandOutLayoutParams(id, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.WRAP_CONTENT
                , 0,Integer.MAX_VALUE, 100, 100);
    }

    private float pxFromDp(float dp){
        return dp* FloatingStickiesApp.getInstance().density;
    }

    @Override
    public int getFlags(int id) {
        // Keeps the base flags and adds focus-disabled, so the panel never takes input focus away
        // from other windows. Edge limits are added as well.
        return super.getFlags(id)|StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE|
                StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        // ACTION_OUTSIDE arrives for touches beyond the panel's bounds. Closing here dismisses the
        // panel, and the event is still passed on to super.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
            close(id);
        return super.onTouchBody(id, window, view, event);
    }

    @Override
    public String getPersistentNotificationTitle(int id) {
        return getString(R.string.app_name);
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Tap for details";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        Intent intent=new Intent(FloatingStickiesApp.getInstance(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK together with CLEAR_TASK starts MainActivity on a fresh task, replacing any of
        // the app's activities already open.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
