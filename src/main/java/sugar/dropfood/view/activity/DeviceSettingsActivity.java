/*
 * Shows the stored language and push-notification settings and lets the user change them. Each
 * change is saved to AppPref first. If a device token exists, the change is then sent to the
 * server under a progress dialog. The outcome comes back as a DeviceSettingsEvent on AppBus while
 * the screen is registered, between onResume and onStop. A successful event redisplays the stored
 * values, and for a language update it applies the new locale and reopens the refreshed home view.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.DeviceSettingsEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.SettingButtonView;
import sugar.dropfood.view.dialog.FilterListDialog;

public class DeviceSettingsActivity extends BaseActivity {

    private static final String TAG = DeviceSettingsActivity.class.getSimpleName();

    /**
     * Kept as fields because displayDeviceSettings and the dialog callback update these rows long
     * after onCreate has bound them.
     */
    private SettingButtonView mLanguageView;
    private SettingButtonView mNotificationView;

    public DeviceSettingsActivity() {
        // Set in the constructor so the value is already in place when the inherited onCreate
        // runs.
        mActivityType = ActivityType.DeviceSettingsActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackViewName("settings");
        trackEventOpen("account_setting");

        addBackButtonEvent();

        SettingButtonView passwordView = findViewById(R.id.setting_change_password);
        passwordView.setOnRippleCompleteListener(rippleView -> {
            LogUtils.d(TAG, "setting:password[tapped]");
            AppRoute.openUpdatePasswordActivity(DeviceSettingsActivity.this);
        });

        mNotificationView = findViewById(R.id.setting_notification);
        // Each switch change goes to submitNotificationSetting, which decides whether the server
        // needs to hear about it.
        mNotificationView.setOnSwitchValueChange((switchView, isChecked) -> {
            LogUtils.d(TAG, "setting:notification[selected:" + isChecked + "]");
            submitNotificationSetting(isChecked);
        });

        mLanguageView = findViewById(R.id.setting_language);
        mLanguageView.setOnTextActionListener(rippleView -> {
            LogUtils.d(TAG, "setting:language[tapped]");
            showChangeLanguageDialog();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before displayDeviceSettings means any result posted while the screen is
        // visible reaches onReceiveDeviceSettings; values are redisplayed on every resume so they
        // match AppPref after returning from other screens.
        AppBus.register(this);
        displayDeviceSettings();
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onReceiveDeviceSettings(DeviceSettingsEvent event) {
        // The progress dialog is dismissed on failure as well, so a failed request does not leave
        // it on screen; on failure the row labels keep whatever the user last picked.
        dismissProgressDialog();
        if (event.isSuccess()) {
            displayDeviceSettings();
            // Only a language result reloads the locale and the home view; a notification result
            // just redisplays the stored values.
            if (event.isUpdateLanguage()) {
                applyNewLanguage();
                AppRoute.openRefreshHomeView(DeviceSettingsActivity.this);
            }
        }
    }

    private void displayDeviceSettings() {
        String language = AppPref.getSettingsLang();
        // The stored code "vn" shows the Vietnamese label, and any other value, including null,
        // shows English.
        if ("vn".equals(language)) {
            mLanguageView.setTextActionValue(getString(R.string.device_language_vi));
        } else {
            mLanguageView.setTextActionValue(getString(R.string.device_language_en));
        }

        boolean isNotifyEnabled = AppPref.isEnablePushNotification();
        mNotificationView.setSwitchActionValue(isNotifyEnabled);
    }

    private void submitNotificationSetting(boolean isEnabled) {
        // The old value must be read before saving, otherwise the comparison below would always
        // see equal values.
        boolean oldEnabled = AppPref.isEnablePushNotification();
        AppPref.saveSettingPushNotification(isEnabled);

        String deviceToken = AppPref.getDeviceToken();
        // Without a device token the setting is only saved locally and no request or progress
        // dialog is started.
        if (!TextUtils.isEmpty(deviceToken)) {
            // A pending token registration takes priority and runs even when the switch value did
            // not change.
            if (AppPref.isNeedsRegisterPushToken()) {
                displayProgressDialog();
                LogUtils.d(TAG, "setting[message:register] " + deviceToken);
                NetworkRequest.startRegisterDeviceToken(DeviceSettingsActivity.this, "POST_REGISTER_DEVICE");
            } else if (oldEnabled != isEnabled) {
                displayProgressDialog();
                LogUtils.d(TAG, "setting[message:enabled] true");
                NetworkRequest.startUpdateDeviceSettings(DeviceSettingsActivity.this, "PUT_UPDATE_NOTIFICATION", deviceToken);
            }
        }
    }

    private void showChangeLanguageDialog() {
        // Single choice with the clear action disabled, so the loop below takes the first selected
        // item as the chosen language.
        new FilterListDialog.Builder(DeviceSettingsActivity.this).setTitle(R.string.device_language_dialog_title)
                .setNegativeTitle(R.string.btn_cancel).setPositiveTitle(R.string.btn_save)
                .setData(FilterData.createLanguageFilters(DeviceSettingsActivity.this))
                .setSingleChoice(true).setDisableClearAction(true)
                .setListener((dialog, data) -> {
                    // A null list or a list with nothing selected leaves the label and the stored
                    // setting untouched.
                    if (data != null) {
                        for (FilterData filterData : data) {
                            if (filterData.isSelected()) {
                                // The label is updated immediately, before any server response.
                                mLanguageView.setTextActionValue(filterData.getFilterTitle());
                                submitLanguageSetting(filterData);
                                return;
                            }
                        }
                    }
                }).show();

        trackEventOpen("account_settinglanguage");
    }

    private void submitLanguageSetting(FilterData filterData) {
        String language = filterData.getFilterKeyword();
        LogUtils.d(TAG, "setting[selected:language] " + language + " - " + filterData.getFilterTitle());

        // Read before saveSettingsLang so the comparison below can detect a real change; the new
        // value is stored even when it is unchanged.
        String currentLanguage = AppPref.getSettingsLang();

        AppPref.saveSettingsLang(language);
        // Choosing the current language again ends here without a request or a refresh; language
        // must be non-null because equals is called on it.
        if (!language.equals(currentLanguage)) {
            String deviceToken = AppPref.getDeviceToken();
            if (!TextUtils.isEmpty(deviceToken)) {
                displayProgressDialog();

                if (AppPref.isNeedsRegisterPushToken()) {
                    LogUtils.d(TAG, "setting[language:" + language + "][message:register] " + deviceToken);
                    NetworkRequest.startRegisterDeviceToken(DeviceSettingsActivity.this, "PUT_UPDATE_LANGUAGE");
                } else {
                    LogUtils.d(TAG, "setting[language:" + language + "]");
                    NetworkRequest.startUpdateDeviceSettings(DeviceSettingsActivity.this, "PUT_UPDATE_LANGUAGE", deviceToken);
                }
            } else {
                // No request is sent on this path, so the locale switch and home refresh happen
                // here instead of in onReceiveDeviceSettings.
                applyNewLanguage();
                AppRoute.openRefreshHomeView(DeviceSettingsActivity.this);
            }
        }
    }

    private void applyNewLanguage() {
        // Maps the stored "vn" to the locale code "vi" and every other value to "en", then calls
        // TimeUtils.setDefaultLocale after the switch.
        String language = AppPref.getSettingsLang();
        if ("vn".equals(language)) {
            setLanguage("vi");
        } else {
            setLanguage("en");
        }

        TimeUtils.setDefaultLocale();
    }
}
