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
import android.view.View;

import com.andexert.library.RippleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import dropfood.server.StandInServer;
import sugar.dropfood.controller.service.DataNetworkService;
import sugar.dropfood.data.UserData;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.SplashActivity;

/** The host's part that Android plays and Robolectric only records: services, started activities, frames. */
public final class Host {
    public static final StandInServer SERVER = AppTestRunner.SERVER;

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
        T activity = Robolectric.buildActivity(type, found[0]).setup().get();
        step();
        return activity;
    }

    /** Taps a view; a RippleView reports the tap only once its animation has been drawn. */
    public static void tap(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        if (view instanceof RippleView) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 60; i++) {
                view.draw(canvas);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
        step();
    }

    /** A returning user: the phone and PIN stored on the device, the app started, Home open once signed in. */
    public static MainActivity signIn(String phone, String pin) {
        AppPref.markShowedWalkthrough(true);
        UserData user = new UserData();
        user.setUsername(phone);
        AppPref.saveUserData(user);
        AppPref.saveLocalPIN(pin);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(MainActivity.class);
    }
}
