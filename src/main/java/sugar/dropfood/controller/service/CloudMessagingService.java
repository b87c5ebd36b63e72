/*
 * Receives Firebase Cloud Messaging callbacks: a new registration token is saved and, for a
 * logged-in user with push enabled, registered with the backend, while incoming messages are only
 * logged.
 */
package sugar.dropfood.controller.service;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.pref.AppPref;

public class CloudMessagingService extends FirebaseMessagingService {

    private static final String TAG = CloudMessagingService.class.getSimpleName();

    public static final String NEW_NOTIFICATION = "NEW_NOTIFICATION";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // A null or empty token is ignored entirely, so neither the saved token nor the registered
        // flag changes.
        if (!TextUtils.isEmpty(token)) {
            LogUtils.d(TAG, "message:new[token]");

            // The registered flag is cleared right after saving, so the new token counts as
            // unregistered even when the upload below is skipped because the user is logged out or
            // has push turned off.
            AppPref.saveDeviceToken(token);

            // reset status
            AppPref.markDidRegistryPushToken(false);
            if (AppPref.isLoggedIn() && AppPref.isEnablePushNotification()) {
                LogUtils.d(TAG, "message:register[token]");
                NetworkRequest.startRegisterDeviceToken(this);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        LogUtils.d(TAG, "message:receive[from] " + message.getFrom());
        LogUtils.d(TAG, "message:receive[data] " + message.getData());

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            // For a notification payload, only the title and body are logged; nothing here
            // displays or forwards the message.
            String title = message.getNotification().getTitle();
            String body = message.getNotification().getBody();

            LogUtils.i(TAG, "-------------FOREGROUND-NOTIFICATION-------------");
            LogUtils.i(TAG, "message:receive[title] " + title);
            LogUtils.i(TAG, "message:receive[body] " + body);
        }
    }
}
