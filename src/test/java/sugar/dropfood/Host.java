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

import org.greenrobot.eventbus.Subscribe;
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
import java.util.Random;
import java.util.function.BooleanSupplier;

import dropfood.server.StandInServer;
import sugar.dropfood.controller.event.BaseEvent;
import sugar.dropfood.controller.event.MachineDeliveryEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.DataNetworkDirectRequest;
import sugar.dropfood.controller.service.DataNetworkService;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.data.UserData;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.SplashActivity;

/** The host's part that Android plays and Robolectric only records: services, started activities, their lifecycle, frames. */
public final class Host {
    public static final StandInServer SERVER = AppTestRunner.SERVER;
    /** The screens built for the running test, oldest first; AppTest destroys them after it. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    /** The app's answers on its bus, heard by the Host that request() registers while its request runs. */
    private final List<BaseEvent> mEvents = new ArrayList<>();

    private Host() {
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        mEvents.add(event);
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

    /**
     * A returning user: the phone and PIN stored on the device, the app started, Home open once signed in and its
     * newest-promotion check answered, so that its pop-up never lands on top of a later dialog.
     */
    public static MainActivity signIn(String phone, String pin) {
        AppPref.markShowedWalkthrough(true);
        UserData user = new UserData();
        user.setUsername(phone);
        AppPref.saveUserData(user);
        AppPref.saveLocalPIN(pin);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitFor(() -> !AppPref.needLoadNewestPromotion());
        return main;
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

    /** Runs one of the app's requests and returns the bus event that answers it. */
    public static BaseEvent request(Runnable start, String client) {
        Host answers = new Host();
        AppBus.register(answers);
        BaseEvent[] found = new BaseEvent[1];
        start.run();
        waitFor(() -> {
            for (int i = 0; i < answers.mEvents.size() && found[0] == null; i++) {
                if (client.equals(answers.mEvents.get(i).getClient())) {
                    found[0] = answers.mEvents.get(i);
                }
            }
            return found[0] != null;
        });
        AppBus.unregister(answers);
        return found[0];
    }

    /** A Vietnamese mobile number no account uses yet: +8497 and 7 random digits. */
    public static String freshPhone() {
        return "+8497" + (1000000 + new Random().nextInt(9000000));
    }

    /**
     * A new account, signed up through the app's own requests with the OTP the server sent, so that its balance and
     * coupons start from nothing; with cash, also signed in and topped up by that much at machine A01. Returns its phone.
     */
    public static String newUser(String pin, String name, long cash) {
        Application app = RuntimeEnvironment.getApplication();
        String phone = freshPhone();
        AppPref.saveSettingsLang("en"); // the Splash's part
        List<BaseEvent> answers = new ArrayList<>();
        answers.add(request(() -> NetworkRequest.startRequestSignup(app, phone), "POST_REQUEST_OTP_REGISTER"));
        answers.add(request(() -> NetworkRequest.startVerifyNewAccount(app, phone, SERVER.lastOtp(phone)), "POST_VERIFY_NEW_ACCOUNT"));
        answers.add(request(() -> NetworkRequest.startSignUp(app, phone, pin, name), "POST_SIGN_UP"));
        if (cash > 0) {
            answers.add(request(() -> NetworkRequest.startSignIn(app, phone, pin), "POST_SIGN_IN"));
            answers.add(request(() -> NetworkRequest.startSubmitQRDataService(app, "cash:A01:" + cash + ":" + phone), "POST_SUBMIT_QRCODE"));
        }
        for (BaseEvent answer : answers) {
            assertTrue(answer.getMessage(), answer.isSuccess());
        }
        return phone;
    }

    /**
     * A machine's stock of a product, as the delivery machine list for this position reports it (the server keeps
     * the position as the user's, for the delivery fee).
     */
    public static int stock(String machine, String product, double lat, double lng) {
        MachineDeliveryEvent event = (MachineDeliveryEvent) request(() -> NetworkRequest.startGetDeliveryMachineListService(
                RuntimeEnvironment.getApplication(), Double.toString(lat), Double.toString(lng)), "GET_MACHINE_DELIVERY_LIST");
        for (MachineDeliveryData data : event.getData()) {
            for (ProductDeliveryData item : data.getProducts()) {
                if (machine.equals(data.getMachineCode()) && product.equals(item.getCode())) {
                    return item.getQuantity();
                }
            }
        }
        return 0;
    }

    /** The first page of the signed-in user's transactions, newest first, as the server sends it ("{}" if it refuses). */
    public static String history() {
        String[] body = new String[1];
        DataNetworkDirectRequest.requestGet(RuntimeEnvironment.getApplication(), NetworkRequest.getUserTransactionHistory(null, null, 1),
                new DataNetworkDirectRequest.RequestAPIListener() {
                    @Override
                    public void onSuccess(String response) {
                        body[0] = response;
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        body[0] = "{}";
                    }
                });
        waitFor(() -> body[0] != null);
        return body[0];
    }
}
