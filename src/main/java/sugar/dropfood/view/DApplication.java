/*
 * Application object that keeps the currently resumed activity, listens on AppBus, and gives
 * static access to the application context, top activity, system language and network state.
 * onCreate registers with the bus, stores itself statically, records the system language, clears
 * three cached preferences and registers for lifecycle callbacks. Order-state socket messages
 * become toasts over the resumed activity and are saved through AppPref. Lifecycle callbacks also
 * detect when VNP_AuthenticationActivity comes back to the front, so the activity beneath it can
 * be told.
 */
package sugar.dropfood.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.brarador.authentication.VNP_AuthenticationActivity;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.NetworkMonitorEvent;
import sugar.dropfood.controller.event.SocketMessage;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;

public class DApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private final static String TAG = DApplication.class.getSimpleName();
    /**
     * Set in onCreate; the static getters dereference it, so they throw a NullPointerException if
     * called before then.
     */
    private static DApplication mApplication;
    private static String systemLanguage;
    /**
     * The resumed activity, or null after it pauses, stops or is destroyed.
     */
    private Activity mActivity;
    private Activity previousActivity;
    /**
     * True from the first resume of VNP_AuthenticationActivity until another activity resumes or
     * it is destroyed.
     */
    private boolean isDisplayVNPayView = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppBus.register(DApplication.this);
        mApplication = DApplication.this;
        systemLanguage = Locale.getDefault().getLanguage();
        LogUtils.d(TAG, "language[system] " + systemLanguage);
        AppPref.clearLoadedNewestPromotion();
        AppPref.clearShowedPromotion();
        AppPref.clearBasketCache();
        DApplication.this.registerActivityLifecycleCallbacks(this);
    }

    @Subscribe
    public void onReceiveNetworkChange(NetworkMonitorEvent event) {
        LogUtils.d(TAG, "application:network[" + event.isConnected() + "]");
    }

    @Subscribe
    public void onReceivedSocket(SocketMessage socketMessage) {
        // Acts only for a logged-in user, with an activity on screen, on a message reporting an
        // order state change.
        if (AppPref.isLoggedIn() && mActivity != null && socketMessage != null && socketMessage.isOrderStateChanged()) {
            DeliveryOrderData orderInfo = socketMessage.getOrderShortInfo();
            LogUtils.d(TAG, "application:socket[order:" + orderInfo.orderState + "]");
            // Zero means no toast, so a state outside the four handled ones is still saved but not
            // shown.
            int stringId = 0;
            if (orderInfo.isConfirmed()) {
                stringId = R.string.socket_delivery_confirmed;
            } else if (orderInfo.isDelivering()) {
                stringId = R.string.socket_delivery_delivering;
            } else if (orderInfo.isCompleted()) {
                stringId = R.string.socket_delivery_completed;
            } else if (orderInfo.isCancelled()) {
                stringId = R.string.socket_delivery_cancelled;
            }
            if (stringId > 0) {
                ViewUtils.toast(mActivity, stringId, ViewUtils.ToastType.NORMAL);
            }
            AppPref.updateDeliveryOrder(orderInfo);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Every activity is locked to portrait when created.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.d(TAG, "cache[activity] " + activity.getClass().getSimpleName());
        mActivity = activity;
        if (activity instanceof VNP_AuthenticationActivity) {
            // The first resume only sets the flag. A later resume while it holds notifies the
            // parent activity, or else the last other resumed activity, if that one is a
            // BaseActivity.
            if (isDisplayVNPayView) {
                LogUtils.i(TAG, "App become in VNPay view");
                Activity parentActivity = activity.getParent();
                if (parentActivity == null) {
                    parentActivity = previousActivity;
                }
                if (parentActivity != null && parentActivity instanceof BaseActivity) {
                    ((BaseActivity) parentActivity).appBecomeInVNPayView();
                }
            } else {
                isDisplayVNPayView = true;
            }
        } else {
            isDisplayVNPayView = false;
            previousActivity = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        clearActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        clearActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof VNP_AuthenticationActivity) {
            LogUtils.i(TAG, "VNPay view was destroyed");
            isDisplayVNPayView = false;
        }
        clearActivity(activity);
    }

    private void clearActivity(Activity activity) {
        // Clears only when the leaving activity is the cached one, so a late pause or stop of the
        // old activity does not wipe the newly resumed one.
        if (mActivity != null && mActivity == activity) {
            LogUtils.d(TAG, "clear[activity] " + activity.getClass().getSimpleName());
            mActivity = null;
        }
    }

    public static Context getContext() {
        return mApplication.getApplicationContext();
    }

    public static Activity getTopActivity() {
        return mApplication.mActivity;
    }

    public static boolean isSystemVietnamese() {
        // Uses the language captured at startup, so a change after launch is not seen.
        return "vi".equals(systemLanguage);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

}
