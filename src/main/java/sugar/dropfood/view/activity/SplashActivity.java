package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.controller.event.AuthEvent;
import sugar.dropfood.controller.event.ResultEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;

/**
 * Decides the app's first screen. On create it applies the saved language, or the system's
 * language when none is saved. On each resume it signs in silently if the device is online and a
 * phone and PIN are stored; otherwise it routes after one second. A successful sign-in, or the
 * sign-out sent after a failed one, leads to moveNextScreen. That method picks the walkthrough,
 * home or login screen and finishes the splash.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    // Holds the delayed routing, so that it is cancelled when the splash pauses.
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SplashActivity() {
        mActivityType = ActivityType.SplashActivity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(TAG, "splash:create");

        this.trackViewName("splash");
        this.trackEventOpen("intro_firstscreen");

        detectLanguage();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);

        final String phone = AppPref.getUserPhone();
        final String pass = AppPref.getLocalPIN();
        if (!DApplication.isNetworkConnected() || TextUtils.isEmpty(phone) || TextUtils.isEmpty(pass)) {
            // This delayed routing is cancelled in onPause, so leaving the splash during the
            // second never opens a screen.
            mHandler.postDelayed(() -> moveNextScreen(), 1000);
        }
        else {
            NetworkRequest.startSignIn(this, phone, pass);
        }
    }

    @Override
    protected void onPause() {
        // The next resume posts the routing again.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onReceiveLogin(final AuthEvent event) {
        if (event.isSuccess()) {
            moveNextScreen();
            return;
        }

        // A failed sign-in does not route at once; routing waits for the ResultEvent that reports
        // the sign-out.
        NetworkRequest.startSignOut(this);
    }

    @Subscribe
    public void onReceiveSignOut(final ResultEvent event) {
        if (event.isSignOut()) {
            // The local sign-out runs before routing, so moveNextScreen reads the signed-out
            // preferences.
            AppPref.localSignOut();
            moveNextScreen();
        }
    }

    private void moveNextScreen() {
        // Unregistering first keeps a late bus event from routing a second time.
        AppBus.unregister(this);

        // Push token registration runs before routing, whichever screen is chosen.
        if (AppPref.isLoggedIn() && AppPref.isNeedsRegisterPushToken() && AppPref.isEnablePushNotification()) {
            LogUtils.d(TAG, "message:register[token]");
            NetworkRequest.startRegisterDeviceToken(SplashActivity.this);
        }

        // The walkthrough takes priority over the login state.
        if (!AppPref.isShowedWalkthrough()) {
            AppRoute.switchWalkthroughView(SplashActivity.this);
        }
        else if (AppPref.isLoggedIn()) {
            AppRoute.switchHomeView(SplashActivity.this);
        }
        else {
            AppRoute.switchLogin(SplashActivity.this);
        }

        finish();
    }

    private void detectLanguage() {
        final String language = AppPref.getSettingsLang();
        if (TextUtils.isEmpty(language)) {
            if (DApplication.isSystemVietnamese()) {
                this.setLanguage("vi");
                // The stored setting code is "vn", while the locale passed to setLanguage is "vi".
                // Later launches compare against "vn", and any other stored value falls back to
                // English.
                AppPref.saveSettingsLang("vn");
            }
            else {
                this.setLanguage("en");
                AppPref.saveSettingsLang("en");
            }
        }
        else if (language.equals("vn")) {
            this.setLanguage("vi");
        }
        else {
            this.setLanguage("en");
        }

        // The default time locale is set only after the language has been applied.
        TimeUtils.setDefaultLocale();
        LogUtils.d(TAG, "language[detect] " + AppPref.getSettingsLang());
    }
}
