package sugar.dropfood;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.andexert.library.RippleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dropfood.server.StandInServer;
import sugar.dropfood.controller.service.DataNetworkService;
import sugar.dropfood.data.UserData;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.SplashActivity;

/** The host's part that Android plays and Robolectric only records: services, started activities, their lifecycle, frames. */
public final class Host {
    public static final StandInServer SERVER = AppTestRunner.SERVER;
    /** The screens built for the running test, oldest first; AppTest destroys them after it. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Host() {
    }

    private static ShadowApplication app() {
        Application application = RuntimeEnvironment.getApplication();
        return shadowOf(application);
    }

    /** Runs each DataNetworkService intent the app started, as Android would. */
    public static void runServices() {
        Intent intent;
        while ((intent = app().getNextStartedService()) != null) {
            if (DataNetworkService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(DataNetworkService.class, intent).create().handleIntent();
            }
        }
    }

    /** Lets the main looper, the started services and the network run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            step();
        }
        step();
    }

    /** One turn: services, 50 ms of the main looper's clock, a moment for the network. */
    public static void step() {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a screen from scratch, as tapping the app's icon does. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Builds the activity an intent starts, as Android would: the intent crosses to the new screen as a parcel,
     * so that each screen has its own copy of the extras.
     */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(type.getClassLoader());
        ActivityController<T> controller = Robolectric.buildActivity(type, copy);
        OPENED.add(controller);
        controller.setup();
        step();
        return controller;
    }

    /** Waits for the app to start an activity and builds it, as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = app().getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return start(type, found[0]).get();
    }

    /** A returning user: the phone and PIN stored on the device, the app started, Home open once signed in. */
    public static MainActivity signIn(String phone, String pin) {
        AppPref.markShowedWalkthrough(true);
        UserData user = new UserData();
        user.setUsername(phone);
        AppPref.saveUserData(user);
        AppPref.saveLocalPIN(pin);
        launch(SplashActivity.class);
        return next(MainActivity.class);
    }

    /** Another screen covers this one: Android pauses and stops it. */
    public static void leave(Activity activity) {
        controller(activity).pause().stop();
    }

    /** The screen on top has closed: this one restarts and resumes. */
    public static void comeBack(Activity activity) {
        controller(activity).restart().resume();
    }

    /** A finished screen: Android pauses, stops and destroys it. */
    public static void close(Activity activity) {
        controller(activity).close();
    }

    /**
     * The screen on top finished: Android pauses it, hands its result to the screen below if that one started
     * it for a result, brings the screen below back and destroys the one on top.
     */
    public static void back(Activity top, Activity below) {
        assertTrue(top.isFinishing());
        ActivityController<?> under = controller(below);
        if ("RESUMED".equals(state(controller(top)))) {
            controller(top).pause();
        }
        if ("RESUMED".equals(state(under))) {
            under.pause();
        } else if ("STOPPED".equals(state(under))) {
            under.restart();
        }
        Map<Intent.FilterComparison, ?> requests = ReflectionHelpers.getField(
                Shadow.extract(InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap");
        if (requests.containsKey(new Intent.FilterComparison(top.getIntent()))) {
            shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        under.resume();
        controller(top).close();
        step();
    }

    /** Where the screen is in its lifecycle, as its controller has moved it. */
    private static String state(ActivityController<?> controller) {
        Object state = ReflectionHelpers.getField(controller, "currentState");
        return state.toString();
    }

    /** The controller this screen was built with. */
    private static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : OPENED) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " was not built by Host");
    }

    /** The end of the test's process: every screen still there is destroyed, newest first. */
    static void closeAll() {
        List<ActivityController<?>> opened = new ArrayList<>(OPENED);
        OPENED.clear();
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
    }

    /**
     * A finger's tap. A RippleView takes it as touches (it has no click listener) and reports it from draw(),
     * once its animation has run; any other view is clicked.
     */
    public static void tap(View view) {
        assertNotNull(view);
        if (view instanceof RippleView) {
            long now = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            float y = view.getHeight() / 2f;
            assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 60; i++) {
                view.draw(canvas);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } else {
            assertTrue(view.performClick());
        }
        step();
    }

    /** A row of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        step();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Taps a row of a list, once it is scrolled into view. */
    public static void tapRow(RecyclerView list, int position) {
        tap(row(list, position).findViewById(R.id.ripple_view));
    }
}
