/*
 * Shared Robolectric base. runServices drains the service intents the app started and keeps one
 * ServiceController per class name in mServices. It creates a controller on a class's first intent
 * and passes every intent, including that first one, to startCommand. live() retires a controller
 * whose service stopped itself, so the next intent builds a fresh one. The accessors read windows
 * and stored notes through that map, and tearDown destroys every controller and resets sign-in and
 * billing so no state leaks into the next test.
 */
package genius.mohammad.floating.stickies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import billing.Billing;
import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * Runs the app under Robolectric, and hands each service intent that the app started to its
 * service as Android would: one instance a class, created on its first intent and destroyed once
 * it stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Keyed by the class name taken from the intent's component.
     */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

    FloatingStickiesApp app() {
        return FloatingStickiesApp.getInstance();
    }

    void idle() {
        // Advances the main looper by 500 ms, running the work posted or scheduled within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    void runServices() {
        idle();
        Intent intent;
        // Each pass takes one intent. Services started while that intent is handled are queued and
        // picked up by later passes.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = live(name);
            if (controller == null) {
                try {
                    // create() runs onCreate once; onStartCommand then runs below for every
                    // intent, including this one.
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    // A class name that fails to load fails the test instead of skipping the
                    // intent.
                    throw new AssertionError(e);
                }
                mServices.put(name, controller);
            }
            // withIntent makes each command see its own intent, not the one the controller was
            // built with.
            controller.withIntent(intent).startCommand(0, 0);
            // Lets work posted by the command run before the next intent is taken.
            idle();
        }
    }

    /** The running service of the class, or null; one that stopped itself is destroyed. */
    private ServiceController<? extends Service> live(String name) {
        ServiceController<? extends Service> controller = mServices.get(name);
        // A service that called stopSelf is destroyed lazily, on the next lookup, and its entry is
        // removed.
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            mServices.remove(name);
            return null;
        }
        return controller;
    }

    @SuppressWarnings("unchecked")
    <T extends StandOutWindow> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = live(cls.getName());
        // The map key is cls's name, so the controller found holds a T.
        return controller == null ? null : (T) controller.get();
    }

    Window window(int id) {
        FloatingSticky service = service(FloatingSticky.class);
        return service == null ? null : service.getWindow(id);
    }

    JSONObject note(int id) {
        return app().getData().get(id);
    }

    /** A drag from (x, y) by (dx, dy), the event's raw place the same as its place. */
    static void drag(View view, float x, float y, float dx, float dy) {
        // All four events share one down time and are 10 ms apart. Dragging (10, 10) by (25, 15)
        // moves through (22.5, 17.5) to (35, 25), and the up event lands where the last move did.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> controller : mServices.values())
            controller.destroy();
        // Resets the signed-in user and the paid flag so one test's sign-in or purchase does not
        // carry into the next.
        FirebaseAuth.getInstance().setCurrentUser(null);
        Billing.setPaid(false);
    }
}
