/*
 * Every screen registers itself on the default EventBus between onCreate and onDestroy. onResume
 * and onPause each post a VisibilityEvent, and either post can be left out through its skip flag.
 * A RefreshEvent reaches refresh(), which does nothing here and which subclasses override to
 * reload their views.
 */
package genius.mohammad.floating.stickies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's screens. The floating notes hide while one is in front, unless skipHide, and show again
 * when it is left, unless skipShow. A RefreshEvent reloads the screen.
 */
public class BaseActivity extends AppCompatActivity {
    public boolean skipShow;
    public boolean skipHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets RefreshEvents reach the screen. onDestroy unregisters it so the
        // bus holds no destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!skipHide)
            EventBus.getDefault().post(new VisibilityEvent(false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!skipShow)
            EventBus.getDefault().post(new VisibilityEvent(true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because refresh() touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        refresh();
    }

    protected void refresh() {
    }

    public void getPro() {
        startActivity(new Intent(this, ProActivity.class));
    }
}
