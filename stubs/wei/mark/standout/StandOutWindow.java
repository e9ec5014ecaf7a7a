package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Stand-in for the floating-window library that the app was built on (a modified StandOut, which
 * no registry serves). A Service that shows one Window per id over other apps through the
 * WindowManager, driven by the intents of show, close, sendData and getCloseAllIntent, and kept in
 * the foreground with a persistent notification while any window is open.
 */
public abstract class StandOutWindow extends Service {
    static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";
    static final String CHANNEL = "standout";

    private final LinkedHashMap<Integer, Window> mWindows = new LinkedHashMap<>();
    private WindowManager mWindowManager;
    private Window mFocused, mShowing;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id));
    }

    public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE).putExtra("id", id));
    }

    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
                                Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        context.startService(new Intent(context, toCls).setAction(ACTION_SEND_DATA).putExtra("id", toId)
                .putExtra("requestCode", requestCode).putExtra("data", data)
                .putExtra("fromCls", fromCls).putExtra("fromId", fromId));
    }

    public static Intent getCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
        return new Intent(context, cls).setAction(ACTION_CLOSE_ALL);
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public String getPersistentNotificationTitle(int id) {
        return getAppName();
    }

    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    public Animation getShowAnimation(int id) {
        return null;
    }

    public Animation getCloseAnimation(int id) {
        return null;
    }

    /** Returning true cancels the show. */
    public boolean onShow(int id, Window window) {
        return false;
    }

    /** Returning true cancels closing every window. */
    public boolean onCloseAll() {
        return false;
    }

    public boolean onFocusChange(int id, Window window, boolean focus) {
        return false;
    }

    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        return false;
    }

    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    /** Stores the window's place and size; called once it is shown, and when a move, resize, dock or undock ends. */
    public void save(int id) {
    }

    /** The note of the window is closed for good, before its close button closes the window. */
    public void closeFloatingNote(int id) {
    }

    /** What the add button of the note frame runs. */
    public Runnable getAddRunnable(int id) {
        return null;
    }

    /** The full-screen button of the note frame. */
    public void onFullScreen(int id) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int id = intent == null ? 0 : intent.getIntExtra("id", 0);
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        switch (action) {
            case ACTION_SHOW:
                show(id);
                break;
            case ACTION_CLOSE:
                close(id);
                break;
            case ACTION_CLOSE_ALL:
                closeAll();
                break;
            case ACTION_SEND_DATA:
                @SuppressWarnings("unchecked")
                Class<? extends StandOutWindow> fromCls = (Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls");
                onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"), fromCls,
                        intent.getIntExtra("fromId", 0));
                break;
        }
        if (mWindows.isEmpty())
            stopSelf();
        return START_NOT_STICKY;
    }

    public final void show(int id) {
        if (mWindows.containsKey(id)) {
            bringToFront(id);
            focus(id);
            return;
        }
        Window window = new Window(this, id);
        // onShow may close the window that it is given: that cancels the show too.
        mShowing = window;
        boolean cancelled = onShow(id, window) || mShowing != window;
        mShowing = null;
        if (cancelled)
            return;
        mWindows.put(id, window);
        StandOutLayoutParams params = window.getLayoutParams();
        place(window);
        mWindowManager.addView(window, params);
        Animation animation = getShowAnimation(id);
        if (animation != null)
            window.getChildAt(0).startAnimation(animation);
        startForeground(getClass().getName().hashCode(), getNotification(id));
        focus(id);
        save(id);
    }

    public final void close(int id) {
        if (mShowing != null && mShowing.id == id) {
            mShowing = null;
            return;
        }
        final Window window = mWindows.remove(id);
        if (window == null)
            return;
        if (mFocused == window)
            mFocused = null;
        Animation animation = getCloseAnimation(id);
        long duration = 0;
        if (animation != null) {
            window.getChildAt(0).startAnimation(animation);
            duration = animation.getDuration();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mWindowManager.removeViewImmediate(window);
            }
        }, duration);
        if (mWindows.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }

    public final void closeAll() {
        if (onCloseAll())
            return;
        for (int id : new ArrayList<>(mWindows.keySet()))
            close(id);
    }

    public final Window getWindow(int id) {
        return mWindows.get(id);
    }

    public final Set<Integer> getExistingIds() {
        return mWindows.keySet();
    }

    /** Gives the window focus and takes it from the one that had it; a focusable-disabled window never takes it. */
    public final boolean focus(int id) {
        Window window = mWindows.get(id);
        if (window == null || window.hasFlag(StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE))
            return false;
        if (mFocused != window) {
            if (mFocused != null)
                unfocus(mFocused);
            mFocused = window;
            onFocusChange(id, window, true);
            updateViewLayout(window);
        }
        return true;
    }

    public final void unfocus(Window window) {
        if (mFocused != window)
            return;
        mFocused = null;
        onFocusChange(window.id, window, false);
        updateViewLayout(window);
    }

    /** Adds the window anew above the others. */
    public final void bringToFront(int id) {
        Integer front = null;
        for (Integer key : mWindows.keySet())
            front = key;
        if (front == null || front == id)
            return;
        Window window = mWindows.remove(id);
        if (window == null)
            return;
        mWindows.put(id, window);
        mWindowManager.removeViewImmediate(window);
        mWindowManager.addView(window, window.getLayoutParams());
    }

    /** Applies the window's changed layout params. */
    public final void updateViewLayout(Window window) {
        if (mWindows.get(window.id) != window)
            return;
        place(window);
        mWindowManager.updateViewLayout(window, window.getLayoutParams());
    }

    /**
     * Lays the window out at its size, so that its width and height are known at once; a window
     * with no stored place goes to the middle of the screen, and edge limits keep it on the screen.
     */
    private void place(Window window) {
        StandOutLayoutParams params = window.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        window.measure(FrameLayout.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), 0, params.width),
                FrameLayout.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY), 0, params.height));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        int maxX = metrics.widthPixels - window.getMeasuredWidth();
        int maxY = metrics.heightPixels - window.getMeasuredHeight();
        if (params.x == Integer.MIN_VALUE)
            params.x = maxX / 2;
        if (params.y == Integer.MIN_VALUE)
            params.y = maxY / 2;
        if (window.hasFlag(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
            params.x = Math.max(0, Math.min(params.x, maxX));
            params.y = Math.max(0, Math.min(params.y, maxY));
        }
    }

    private Notification getNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getAppIcon()).setOngoing(true)
                .setContentTitle(getPersistentNotificationTitle(id))
                .setContentText(getPersistentNotificationMessage(id));
        Intent intent = getPersistentNotificationIntent(id);
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            builder.setContentIntent(getPackageManager().resolveService(intent, 0) != null
                    ? PendingIntent.getService(this, 0, intent, flags)
                    : PendingIntent.getActivity(this, 0, intent, flags));
        }
        return builder.build();
    }

    /** The layout of a window: its size and place, with the smallest size that a resize may give it. */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public int minWidth, minHeight;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0)
                flags |= FLAG_NOT_FOCUSABLE;
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
    }
}
