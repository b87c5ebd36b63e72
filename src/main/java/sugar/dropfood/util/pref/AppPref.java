/*
 * Wraps Android shared preferences for the app's saved state. Every accessor builds a fresh
 * SharedPreferenceHelper on the application context, points it at one of two preference files, and
 * reads or writes one key at a time. APP_PREF holds device-wide values: language, push device
 * token, walkthrough flag, remembered username and the shipment fee table. USER_PREF holds the
 * signed-in session: token, encrypted PIN, profile, pending recharge and delivery results, basket
 * cache, notification toggles and shown-promotion history. localSignOut clears only USER_PREF, so
 * anything meant to outlive a session is kept in APP_PREF. Composite values are stored as JSON
 * strings and parsed back on read, and most parse failures are swallowed into a default.
 */
package sugar.dropfood.util.pref;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sugar.dropfood.data.ContactData;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.CreditRechargeData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.data.ShipmentFeeData;
import sugar.dropfood.data.UserData;
import sugar.dropfood.util.CryptoUtil;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.SocketManager;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.view.DApplication;

/**
 * Stateless: every member is static and no values are cached in fields, so each call goes straight
 * to the preference store and sees whatever any other method last wrote.
 */
public class AppPref {

    /**
     * Log tag shared by every LogUtils call in this class.
     */
    private static final String TAG = AppPref.class.getSimpleName();

    /**
     * Keys in the device-wide APP_PREF file, which localSignOut does not clear; APP_PREF itself is
     * the file name handed to setPreferenceName.
     */
    private static final String APP_PREF = "DF_APP_CONFIG", CMS_DEVICE_TOKEN = "CMS_DEVICE_TOKEN", SHOWED_SPLASH_SCREEN = "SHOWED_SPLASH_SCREEN",
            SETTINGS_LANG = "SETTINGS_LANG";

    /**
     * USER_PREF is the per-session file name that localSignOut passes to
     * clearAllSharedPreferences. USER_PHONE is also reused as a key inside APP_PREF for the
     * remembered username, where it is a separate entry from the profile phone.
     */
    private static final String USER_PREF = "dropfood_pref", USER_TOKEN = "USER_TOKEN", USER_CREDITS = "USER_CREDITS", USER_ROLES = "USER_ROLES",
            USER_FULLNAME = "USER_FULLNAME", USER_PHONE = "USER_PHONE", USER_EMAIL = "USER_EMAIL", USER_GENDER = "USER_GENDER", USER_DOB = "USER_DOB",
            USER_AVATAR = "USER_AVATAR", USER_POINTS = "USER_POINTS", USER_CREDITS_UPDATED_TIME = "USER_CREDITS_UPDATED_TIME", USER_INVITE_CODE = "USER_INVITE_CODE",
            USER_LOCAL_PIN = "USER_LOCAL_PIN", USER_DID_REGISTRY_PUSH_TOKEN = "USER_DID_REGISTRY_PUSH_TOKEN", USER_ENABLE_PUSH_NOTIFICATION = "USER_ENABLE_PUSH_NOTIFICATION",
            USER_INVITE_REF = "USER_INVITE_REF";

    /**
     * Keys for the pending recharge result, which saveRechargeResultInfo always writes or clears
     * as a pair.
     */
    private static final String RECHARGE_RESULT_DATA = "RECHARGE_RESULT_DATA", RECHARGE_RESULT_MESSAGE = "RECHARGE_RESULT_MESSAGE";


    /**
     * Keys for the delivery order in progress; clearDeliveryOrderInfo removes all three in one
     * call.
     */
    private static final String DELIVERY_ORDER_ID = "DELIVERY_ORDER_ID", ORDER_RESULT_DATA = "ORDER_RESULT_DATA", ORDER_RESULT_MESSAGE = "ORDER_RESULT_MESSAGE";

    /**
     * Pointer keys for the single tracked basket: the stored machine code names a further key that
     * holds that machine's product list.
     */
    private static final String DELIVERY_BASKET_MACHINE_CODE = "DELIVERY_BASKET_MACHINE_CODE", DELIVERY_BASKET_MACHINE_DATA = "DELIVERY_BASKET_MACHINE_DATA";

    /**
     * Per-category notification toggles in USER_PREF; each reads as enabled while unset.
     */
    private static final String SETTING_NOTIFICATION_TRANSACTION = "SETTING_NOTIFICATION_TRANSACTION",
            SETTING_NOTIFICATION_PROMOTION = "SETTING_NOTIFICATION_PROMOTION",
            SETTING_NOTIFICATION_NEWS = "SETTING_NOTIFICATION_NEWS";

    /**
     * Shipment fee table as a JSON list plus the plain date it was saved, which drives a
     * once-per-day refetch.
     */
    private static final String DELIVERY_SHIPMENT_DATA = "DELIVERY_SHIPMENT_DATA", DELIVERY_SHIPMENT_TIME = "DELIVERY_SHIPMENT_TIME";

    /**
     * Boolean flag that reads as false while unset.
     */
    private static final String FLAG_NEEDS_RELOAD_NOTIFICATION_LIST = "FLAG_NEEDS_RELOAD_NOTIFICATION_LIST";
    /**
     * The first two are preference keys; the last four are field names inside each JSON object of
     * the SHOWED_PROMOTIONS array, not preference keys.
     */
    private static final String SHOWED_PROMOTIONS = "SHOWED_PROMOTIONS", SHOWED_PROMOTIONS_LAST_LOAD = "SHOWED_PROMOTIONS_LAST_LOAD",
            SHOWED_PROMOTION_ID = "id", SHOWED_PROMOTION_ALERT_TIMES = "alert_count", SHOWED_PROMOTION_DETAIL_TIMES = "detail_count", SHOWED_PROMOTION_TIME = "last_time";


    /**
     * Calling equals on the literal means a null or unset language yields false instead of
     * throwing.
     */
    public static boolean isVietnamese() {
        return "vn".equals(getSettingsLang());
    }

    /**
     * Returns whatever the helper yields for an unset key; isVietnamese tolerates a null from
     * here.
     */
    public static String getSettingsLang() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        return sharedPrefsHelper.getPreference(SETTINGS_LANG, String.class);
    }

    /**
     * The language is stored in APP_PREF, so it survives sign-out.
     */
    public static void saveSettingsLang(String lang) {
        LogUtils.d(TAG, "pref:save[language] " + lang);
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        sharedPrefsHelper.setKey(SETTINGS_LANG);
        sharedPrefsHelper.setValue(lang);
        sharedPrefsHelper.addPreference();
    }


    /*
     * Handle NEW DEVICE TOKEN
     */
    public static String getDeviceToken() {
        // The push device token lives in APP_PREF so it persists across sign-outs;
        // isNeedsRegisterPushToken treats an empty value as nothing to register.
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        return sharedPrefsHelper.getPreference(CMS_DEVICE_TOKEN, String.class);
    }

    /**
     * Does not touch USER_DID_REGISTRY_PUSH_TOKEN, so isNeedsRegisterPushToken keeps reporting the
     * old registration flag until markDidRegistryPushToken changes it.
     */
    public static void saveDeviceToken(String deviceToken) {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        sharedPrefsHelper.setKey(CMS_DEVICE_TOKEN);
        sharedPrefsHelper.setValue(deviceToken);
        sharedPrefsHelper.addPreference();
    }

    /*
     * Handle RECOMMEND USERNAME
     */
    public static String getRecommendUsername() {
        // Reads USER_PHONE from APP_PREF rather than USER_PREF, so this is the username kept after
        // sign-out, not the live profile phone.
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        return sharedPrefsHelper.getPreference(USER_PHONE, String.class);
    }

    /**
     * localSignOut calls this after clearing the user file, so the last signed-in phone stays
     * available from getRecommendUsername.
     */
    public static void setRecommendUsername(String username) {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        sharedPrefsHelper.setKey(USER_PHONE);
        sharedPrefsHelper.setValue(username);
        sharedPrefsHelper.addPreference();
    }

    /*
     * Show Walkthrough
     */
    public static boolean isShowedWalkthrough() {
        // Boxed so a missing value can be detected; both null and any read exception fall back to
        // false, meaning the walkthrough counts as not yet shown.
        Boolean result;
        try {
            SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(APP_PREF);
            result = sharedPrefsHelper.getPreference(SHOWED_SPLASH_SCREEN, Boolean.class);
            if (result == null) {
                result = false;
            }
        } catch (Exception ignored) {
            result = false;
        }
        LogUtils.d(TAG, "pref:walkthrough[showed] " + result);
        return result;
    }

    /**
     * Stored under SHOWED_SPLASH_SCREEN in APP_PREF, the same key isShowedWalkthrough reads.
     */
    public static void markShowedWalkthrough(boolean isShowed) {
        LogUtils.d(TAG, "pref:walkthrough[save] " + isShowed);
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        sharedPrefsHelper.setKey(SHOWED_SPLASH_SCREEN);
        sharedPrefsHelper.setValue(isShowed);
        sharedPrefsHelper.addPreference();
    }

    /*
     * Handle USER's PREFERENCE
     */
    public static boolean isLoggedIn() {
        // A session counts only when both a token and a decrypted local PIN exist; a token saved
        // by saveUserToken before saveLocalPIN runs is not enough.
        return !TextUtils.isEmpty(getUserToken()) && !TextUtils.isEmpty(getLocalPIN());
    }

    public static void localSignOut() {
        Context context = DApplication.getContext();
        // The phone must be read before the clear below, because clearing USER_PREF removes it.
        String username = getUserPhone();
        LogUtils.d(TAG, "pref:logout[" + username + "]");
        SharedPreferenceHelper sharedPrefsHelper = new SharedPreferenceHelper<>(context);
        // Clears the USER_PREF file, which holds the token, PIN, profile, pending results, basket
        // cache, notification toggles and promotion history; APP_PREF entries are not part of this
        // call.
        sharedPrefsHelper.clearAllSharedPreferences(context, USER_PREF);
        // Stops SocketManager as part of ending the session.
        SocketManager.stop();
        // Only a non-empty phone is copied into APP_PREF, so signing out with no stored profile
        // leaves the previously remembered username as it was.
        if (!TextUtils.isEmpty(username)) {
            setRecommendUsername(username);
        }
    }

    /**
     * USER_TOKEN
     */
    public static String getUserToken() {
        // Returns the raw auth token from USER_PREF; isLoggedIn tests it with TextUtils.isEmpty,
        // so null and "" are treated alike.
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_TOKEN, String.class);
    }

    public static void saveUserToken(String token) {
        // Only the fact of a save is logged, never the token value.
        LogUtils.d(TAG, "pref:save[auth-token]");
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        sharedPrefsHelper.setKey(USER_TOKEN);
        sharedPrefsHelper.setValue(token);
        sharedPrefsHelper.addPreference();
    }

    /**
     * LOCAL PIN VALIDATOR
     */
    public static boolean isSameLocalPIN(String pin) {
        // Empty input is rejected up front; otherwise an empty entry would match when no PIN is
        // stored, because getLocalPIN returns "" in that case.
        if (TextUtils.isEmpty(pin)) {
            return false;
        }
        String storedPIN = getLocalPIN();
        LogUtils.d(TAG, "pref:check[PIN]");
        // Compares plain text: getLocalPIN has already decrypted the stored value before this
        // equals check.
        return pin.equals(storedPIN);
    }

    /**
     * The stored value is the output of CryptoUtil.aesEncrypt from saveLocalPIN, so it is passed
     * through CryptoUtil.aesPWToString before use. Returns "" rather than null when nothing is
     * stored.
     */
    public static String getLocalPIN() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        String encryptPin = sharedPrefsHelper.getPreference(USER_LOCAL_PIN, String.class);
        if (!TextUtils.isEmpty(encryptPin)) {
            return CryptoUtil.aesPWToString(encryptPin);
        }
        return "";
    }

    public static void saveLocalPIN(String pin) {
        // Encryption happens before anything is written, so only CryptoUtil.aesEncrypt output
        // reaches storage; getLocalPIN reverses it with aesPWToString.
        String encryptPIN = CryptoUtil.aesEncrypt(pin);
        LogUtils.d(TAG, "pref:save[PIN]");
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        sharedPrefsHelper.setKey(USER_LOCAL_PIN);
        sharedPrefsHelper.setValue(encryptPIN);
        sharedPrefsHelper.addPreference();
    }

    /**
     * PUSH TOKEN & NOTIFICATION SETTING
     */
    public static boolean isNeedsRegisterPushToken() {
        // Without a device token there is nothing to register, so this returns false whatever the
        // flag says.
        String deviceToken = getDeviceToken();
        if (TextUtils.isEmpty(deviceToken)) {
            return false;
        }
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        boolean result = false;
        // If reading or unboxing the flag throws, as happens when a null Boolean is unboxed into
        // the primitive, the catch returns true so registration is attempted.
        try {
            result = sharedPrefsHelper.getPreference(USER_DID_REGISTRY_PUSH_TOKEN, Boolean.class);
        } catch (Exception ignored) {
            // Ignore exception here.
            return true;
        }
        // A stored true means already registered, so the answer is the negation: stored true gives
        // false, stored false gives true.
        return !result;
    }

    /**
     * The flag lives in USER_PREF, so sign-out clears it along with the rest of the session.
     */
    public static void markDidRegistryPushToken(boolean flag) {
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        sharedPrefsHelper.setKey(USER_DID_REGISTRY_PUSH_TOKEN);
        sharedPrefsHelper.setValue(flag);
        sharedPrefsHelper.addPreference();
    }

    // Should return TRUE for first install.
    public static boolean isEnablePushNotification() {
        // result starts true and is overwritten only by a successful read; a failed read or
        // unboxing error leaves it true.
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        boolean result = true;
        try {
            result = sharedPrefsHelper.getPreference(USER_ENABLE_PUSH_NOTIFICATION, Boolean.class);
        } catch (Exception ignored) {
            // Ignore exception here.
        }
        return result;
    }

    /**
     * Same USER_PREF key that isEnablePushNotification reads, so it is reset by sign-out.
     */
    public static void saveSettingPushNotification(boolean isEnabled) {
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        sharedPrefsHelper.setKey(USER_ENABLE_PUSH_NOTIFICATION);
        sharedPrefsHelper.setValue(isEnabled);
        sharedPrefsHelper.addPreference();
    }

    /**
     * USER INFORMATION
     */
    public static void saveUserData(UserData userData) {
        LogUtils.d(TAG, "pref:save[user] " + userData);
        // One raw-typed helper is reused for every field; setKey, setValue and addPreference run
        // as a triple per field because addPreference stores whatever key and value are currently
        // set.
        SharedPreferenceHelper sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);

        // The username goes under USER_PHONE, which getUserPhone and localSignOut read back.
        sharedPrefsHelper.setKey(USER_PHONE);
        sharedPrefsHelper.setValue(userData.getUsername());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_FULLNAME);
        sharedPrefsHelper.setValue(userData.getFullname());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_DOB);
        sharedPrefsHelper.setValue(userData.getBirthday());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_GENDER);
        sharedPrefsHelper.setValue(userData.getGender());
        sharedPrefsHelper.addPreference();

        // Roles are stored as a Gson JSON string, unlike the other fields, which are handed to the
        // helper as their own types.
        String rolesObj = new Gson().toJson(userData.getRoles());
        sharedPrefsHelper.setKey(USER_ROLES);
        sharedPrefsHelper.setValue(rolesObj);
        sharedPrefsHelper.addPreference();

        // Credits and their update time come from the server copy here; updateUserCredits writes
        // the same two keys with a local timestamp.
        sharedPrefsHelper.setKey(USER_CREDITS);
        sharedPrefsHelper.setValue(userData.getCredits());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_CREDITS_UPDATED_TIME);
        sharedPrefsHelper.setValue(userData.getCreditsUpdatedAt());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_POINTS);
        sharedPrefsHelper.setValue(userData.getPoint());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_EMAIL);
        sharedPrefsHelper.setValue(userData.getEmail());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_AVATAR);
        sharedPrefsHelper.setValue(userData.getAvatar());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_INVITE_CODE);
        sharedPrefsHelper.setValue(userData.getInviteCode());
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_INVITE_REF);
        sharedPrefsHelper.setValue(userData.getInviteRef());
        sharedPrefsHelper.addPreference();
    }

    /**
     * Keeps USER_CREDITS and USER_CREDITS_UPDATED_TIME in step: after a local change
     * getCreditsUpdateTime returns the moment of that change, formatted by
     * TimeUtils.nowToServerFormat.
     */
    public static void updateUserCredits(float credits) {
        SharedPreferenceHelper sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        sharedPrefsHelper.setKey(USER_CREDITS);
        sharedPrefsHelper.setValue(credits);
        sharedPrefsHelper.addPreference();

        sharedPrefsHelper.setKey(USER_CREDITS_UPDATED_TIME);
        sharedPrefsHelper.setValue(TimeUtils.nowToServerFormat());
        sharedPrefsHelper.addPreference();
    }

    /**
     * Builds a contact for the signed-in user from the stored phone and full name; both flags are
     * set true unconditionally, and the name and phone may be null if no profile has been saved.
     */
    public static ContactData getUserContact() {
        ContactData contact = new ContactData();
        contact.setPhoneNumber(getUserPhone());
        contact.setName(getUserDisplayName());
        contact.setHasAccount(true);
        contact.setOwner(true);
        return contact;
    }

    /**
     * Reads the full name that saveUserData stores from getFullname.
     */
    public static String getUserDisplayName() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_FULLNAME, String.class);
    }

    public static String getUserPhone() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_PHONE, String.class);
    }

    public static String getUserEmail() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_EMAIL, String.class);
    }

    public static String getUserGender() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_GENDER, String.class);
    }

    public static String getUserBirthday() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_DOB, String.class);
    }

    public static String getUserAvatar() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_AVATAR, String.class);
    }

    public static String getInviteCode() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_INVITE_CODE, String.class);
    }

    /**
     * Reads the Float saved by saveUserData or updateUserCredits and unboxes it to a primitive.
     */
    public static float getCredits() {
        SharedPreferenceHelper<Float> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_CREDITS, Float.class);
    }

    /**
     * Returns the timestamp string stored alongside the credits, either from the server or from
     * updateUserCredits.
     */
    public static String getCreditsUpdateTime() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        return sharedPrefsHelper.getPreference(USER_CREDITS_UPDATED_TIME, String.class);
    }


    /**
     * CREDIT RECHARGE IN PROGRESS
     */
    public static CreditRechargeData getRechargeResultData() {
        // Without an application context the method returns null and does not touch preferences.
        Context context = DApplication.getContext();
        if (context != null) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            try {
                String objJSON = sharedPrefsHelper.getPreference(RECHARGE_RESULT_DATA, String.class);
                // Null comes back for an empty entry, for JSON that Gson cannot map, and for any
                // read failure caught below.
                if (!TextUtils.isEmpty(objJSON)) {
                    return new Gson().fromJson(objJSON, CreditRechargeData.class);
                }
            } catch (Exception ignored) {
                // Ignore Exception here.
            }
        }
        return null;
    }

    /**
     * The message only has meaning together with the data, since saveRechargeResultInfo writes or
     * clears both in one call.
     */
    public static String getRechargeResultMessage() {
        Context context = DApplication.getContext();
        if (context != null) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            return sharedPrefsHelper.getPreference(RECHARGE_RESULT_MESSAGE, String.class);
        }
        return null;
    }

    /**
     * Null data clears both keys by writing null values, whatever message is given; with data, the
     * message is stored as given, even when null.
     */
    public static void saveRechargeResultInfo(CreditRechargeData data, String message) {
        Context context = DApplication.getContext();
        if (context != null) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            if (data != null) {
                // Serialized with Gson, matching the Gson parse in getRechargeResultData.
                String rechargeItem = new Gson().toJson(data);
                sharedPrefsHelper.setKey(RECHARGE_RESULT_DATA);
                sharedPrefsHelper.setValue(rechargeItem);
                sharedPrefsHelper.addPreference();

                sharedPrefsHelper.setKey(RECHARGE_RESULT_MESSAGE);
                sharedPrefsHelper.setValue(message);
                sharedPrefsHelper.addPreference();
            } else {
                sharedPrefsHelper.setKey(RECHARGE_RESULT_DATA);
                sharedPrefsHelper.setValue(null);
                sharedPrefsHelper.addPreference();

                sharedPrefsHelper.setKey(RECHARGE_RESULT_MESSAGE);
                sharedPrefsHelper.setValue(null);
                sharedPrefsHelper.addPreference();
            }
        }
    }

    /**
     * DELIVERY FEES in [Shipment] group
     */

    public static boolean isNeedLoadShipmentFees() {
        // The helper is raw-typed here, hence the String casts on each read.
        SharedPreferenceHelper sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        try {
            String fees = (String) sharedPrefsHelper.getPreference(DELIVERY_SHIPMENT_DATA, String.class);
            String feesTime = (String) sharedPrefsHelper.getPreference(DELIVERY_SHIPMENT_TIME, String.class);
            // Fees count as current only when both entries exist and the saved date equals
            // TimeUtils.todayPlain, the same format saveDeliveryShipmentFees records; fees saved
            // one day and checked the next give differing strings and so true.
            if (!TextUtils.isEmpty(fees) && !TextUtils.isEmpty(feesTime)) {
                return !feesTime.equals(TimeUtils.todayPlain());
            }
        } catch (Exception e) {
            // A failed read clears both entries, so the next check starts empty and again reports
            // that a load is needed.
            saveDeliveryShipmentFees(null);
        }
        return true;
    }

    /**
     * Walks the stored fee tiers in saved order and uses the first whose distance, times 1000, is
     * at least machineData.transportInfo.distance.value; the fee is that value divided by 1000
     * times the tier's fee. Example: with value 2500 and tiers of distance 2 then 5, the limit
     * 2000 fails and the limit 5000 matches. The tiers are not sorted here, so their saved order
     * decides which one applies.
     */
    public static float getDeliveryShipmentFee(MachineDeliveryData machineData) {
        SharedPreferenceHelper sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        String rawData = (String) sharedPrefsHelper.getPreference(DELIVERY_SHIPMENT_DATA, String.class);
        if (!TextUtils.isEmpty(rawData)) {
            try {
                // The TypeToken keeps the element type, so Gson yields ShipmentFeeData objects
                // rather than generic maps.
                ArrayList<ShipmentFeeData> fees = new Gson().fromJson(rawData, new TypeToken<List<ShipmentFeeData>>() {}.getType());
                if (fees != null && !fees.isEmpty()) {
                    for (ShipmentFeeData feeItem : fees) {
                        if (machineData.transportInfo.distance.value <= feeItem.distance * 1000.0F) {
                            return machineData.transportInfo.distance.value / 1000 * feeItem.fee;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the try, including a null machineData or transportInfo, is
                // logged and falls through to the reset below.
                LogUtils.d(TAG, "Parse ShipmentFee cause exception -> " + e.getMessage());
            }
        }
        // Reset saved fees when none of them applies.
        saveDeliveryShipmentFees(null);
        // Zero is returned both when nothing is stored and when no tier covers the distance, and
        // the saved table is cleared in both cases.
        return 0f;
    }

    /**
     * A non-empty list is stored with today's date from TimeUtils.todayPlain; null or empty clears
     * both entries, which makes isNeedLoadShipmentFees report true.
     */
    public static void saveDeliveryShipmentFees(ArrayList<ShipmentFeeData> fees) {
        SharedPreferenceHelper sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(APP_PREF);
        if (fees != null && !fees.isEmpty()) {
            // Serializing with the List TypeToken matches the type used when the list is read
            // back.
            Type listType = new TypeToken<List<ShipmentFeeData>>() {}.getType();
            String rawData = new Gson().toJson(fees, listType);
            sharedPrefsHelper.setKey(DELIVERY_SHIPMENT_DATA);
            sharedPrefsHelper.setValue(rawData);
            sharedPrefsHelper.addPreference();

            sharedPrefsHelper.setKey(DELIVERY_SHIPMENT_TIME);
            sharedPrefsHelper.setValue(TimeUtils.todayPlain());
            sharedPrefsHelper.addPreference();
        } else {
            sharedPrefsHelper.setKey(DELIVERY_SHIPMENT_DATA);
            sharedPrefsHelper.setValue(null);
            sharedPrefsHelper.addPreference();

            sharedPrefsHelper.setKey(DELIVERY_SHIPMENT_TIME);
            sharedPrefsHelper.setValue(null);
            sharedPrefsHelper.addPreference();
        }
    }

    /**
     * DELIVERY ORDER IN PROGRESS
     */

    public static DeliveryOrderData getDeliveryResultData() {
        // Returns null without a context, when nothing is stored, or when the stored JSON cannot
        // be parsed into DeliveryOrderData.
        Context context = DApplication.getContext();
        if (context != null) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            try {
                String objJSON = sharedPrefsHelper.getPreference(ORDER_RESULT_DATA, String.class);
                if (!TextUtils.isEmpty(objJSON)) {
                    return new Gson().fromJson(objJSON, DeliveryOrderData.class);
                }
            } catch (Exception ignored) {
                // Ignore Exception here.
            }
        }
        return null;
    }

    /**
     * Paired with ORDER_RESULT_DATA: saveDeliveryResultInfo writes or clears both together, and
     * clearDeliveryOrderInfo removes both.
     */
    public static String getDeliveryResultMessage() {
        Context context = DApplication.getContext();
        if (context != null) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            return sharedPrefsHelper.getPreference(ORDER_RESULT_MESSAGE, String.class);
        }
        return null;
    }

    /**
     * Null data writes null into both keys and ignores any message passed; the order ID key is not
     * touched here.
     */
    public static void saveDeliveryResultInfo(DeliveryOrderData data, String message) {
        Context context = DApplication.getContext();
        if (context != null) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            if (data != null) {
                String orderItem = new Gson().toJson(data);
                sharedPrefsHelper.setKey(ORDER_RESULT_DATA);
                sharedPrefsHelper.setValue(orderItem);
                sharedPrefsHelper.addPreference();

                sharedPrefsHelper.setKey(ORDER_RESULT_MESSAGE);
                sharedPrefsHelper.setValue(message);
                sharedPrefsHelper.addPreference();
            } else {
                sharedPrefsHelper.setKey(ORDER_RESULT_DATA);
                sharedPrefsHelper.setValue(null);
                sharedPrefsHelper.addPreference();

                sharedPrefsHelper.setKey(ORDER_RESULT_MESSAGE);
                sharedPrefsHelper.setValue(null);
                sharedPrefsHelper.addPreference();
            }
        }
    }

    /**
     * A missing value becomes "", so callers can use TextUtils.isEmpty or equals without a null
     * check.
     */
    public static String getDeliveryOrderID() {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        String result = sharedPrefsHelper.getPreference(DELIVERY_ORDER_ID, String.class);
        return result == null ? "" : result;
    }

    /**
     * Clears the stored ID only when the given order is the tracked one and it has reached a final
     * state. Example: with "A1" stored, an update for "A1" marked completed blanks the ID, while
     * an update for "B2", or for "A1" still open, leaves it alone.
     */
    public static void updateDeliveryOrder(DeliveryOrderData order) {
        String currentOrder = getDeliveryOrderID();
        // The && short-circuits, so with nothing stored the method returns before order.number is
        // read.
        if (!TextUtils.isEmpty(currentOrder) && order.number.equals(currentOrder)) {
            if (order.isCancelled() || order.isCompleted()) {
                SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
                sharedPrefsHelper.setPreferenceName(USER_PREF);
                sharedPrefsHelper.setKey(DELIVERY_ORDER_ID);
                // Writes "" instead of removing the key; getDeliveryOrderID reads both cases the
                // same way.
                sharedPrefsHelper.setValue("");
                sharedPrefsHelper.addPreference();
            }
        }
    }

    /**
     * Replaces any tracked order ID without checking whether another order was in progress.
     */
    public static void saveDeliveryOrderID(String orderID) {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        sharedPrefsHelper.setKey(DELIVERY_ORDER_ID);
        sharedPrefsHelper.setValue(orderID);
        sharedPrefsHelper.addPreference();
    }

    /**
     * Removes the ID and the saved result data and message; any exception is only printed.
     */
    public static void clearDeliveryOrderInfo() {
        // Reset Order info
        try {
            Context context = DApplication.getContext();
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.removePreference(DELIVERY_ORDER_ID);
            sharedPrefsHelper.removePreference(ORDER_RESULT_DATA);
            sharedPrefsHelper.removePreference(ORDER_RESULT_MESSAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * BASKET AS CACHE WHEN BUY ORDER
     */

    public static HashMap<ProductDeliveryData, Integer> getLastBasketProducts() {
        Context context = DApplication.getContext();
        String machineCode = getLastBasketMachineCode();
        HashMap<ProductDeliveryData, Integer> result = new HashMap<>();
        if (context != null && !TextUtils.isEmpty(machineCode)) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            if (sharedPrefsHelper.isContainKey(machineCode)) {
                // Reading as a String works because saveBasketCache stores the array's text.
                String rawData = sharedPrefsHelper.getPreference(machineCode, String.class);
                LogUtils.d(TAG, "cache:load[products] " + rawData);
                try {
                    // The first malformed entry ends parsing: the catch below keeps whatever was
                    // already added and drops the rest.
                    JSONArray basketData = new JSONArray(rawData);
                    for (int i = 0; i < basketData.length(); i++) {
                        JSONObject dataObject = basketData.getJSONObject(i);
                        // getString on the nested object yields its JSON text, which Gson then
                        // maps to ProductDeliveryData; the product was written with Jackson, so
                        // both libraries must use the same JSON field names for the round trip to
                        // hold.
                        String productJSON = dataObject.getString("product");
                        int quantity = dataObject.getInt("quantity");
                        // Standard HashMap put: a product equal to an earlier key replaces that
                        // key's quantity rather than adding a second entry.
                        result.put(new Gson().fromJson(productJSON, ProductDeliveryData.class), quantity);
                    }
                } catch (Exception ignored) {
                    // Ignore exception here.
                }
            }
        }
        return result;
    }

    /**
     * Returns the cached machine only when its stored data still matches the code pointer, checked
     * with isSame; otherwise null.
     */
    public static MachineDeliveryData getLastBasketMachine() {
        Context context = DApplication.getContext();
        String machineCode = getLastBasketMachineCode();
        if (context != null && !TextUtils.isEmpty(machineCode)) {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            if (sharedPrefsHelper.isContainKey(DELIVERY_BASKET_MACHINE_DATA)) {
                String machineJson = sharedPrefsHelper.getPreference(DELIVERY_BASKET_MACHINE_DATA, String.class);
                MachineDeliveryData machineData = new Gson().fromJson(machineJson, MachineDeliveryData.class);
                if (machineData != null && machineData.isSame(machineCode)) {
                    LogUtils.d(TAG, "cache:load[basket] " + machineJson);
                    return machineData;
                }
            }
        }
        return null;
    }

    /**
     * Returns "" when the pointer is absent or the read fails, so basket readers can rely on
     * TextUtils.isEmpty.
     */
    public static String getLastBasketMachineCode() {
        try {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            if (sharedPrefsHelper.isContainKey(DELIVERY_BASKET_MACHINE_CODE)) {
                return sharedPrefsHelper.getPreference(DELIVERY_BASKET_MACHINE_CODE, String.class);
            }
        } catch (Exception ignored) {
            // Ignore exception here.
        }
        return "";
    }

    /**
     * Does nothing when the context, machine or basket is null; an empty basket clears that
     * machine's cache instead of saving an empty array.
     */
    public static void saveBasketCache(MachineDeliveryData machineData, HashMap<ProductDeliveryData, Integer> basketProducts) {
        try {
            Context context = DApplication.getContext();
            if (context != null && machineData != null && basketProducts != null) {
                String machineCode = machineData.getMachineCode();
                if (basketProducts.isEmpty()) {
                    clearBasketCacheForMachine(machineCode);
                } else {
                    JSONArray arrData = new JSONArray();
                    // Each entry becomes an object holding the product's Jackson JSON under
                    // "product" and its count under "quantity"; the product string is reparsed
                    // into a JSONObject so it nests as an object rather than as an escaped string.
                    Iterator<Map.Entry<ProductDeliveryData, Integer>> iterator = basketProducts.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<ProductDeliveryData, Integer> next = iterator.next();
                        ProductDeliveryData prod = next.getKey();

                        String productJsonStr = (new ObjectMapper()).writeValueAsString(prod);
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("product", new JSONObject(productJsonStr));
                        dataObj.put("quantity", next.getValue());

                        arrData.put(dataObj);
                    }

                    // Writes happen only after the whole array is built, so a serialization
                    // failure caught below leaves the previous cache unchanged.
                    SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
                    sharedPrefsHelper.setPreferenceName(USER_PREF);
                    // The machine code itself is the preference key for the product list.
                    sharedPrefsHelper.setKey(machineCode);
                    sharedPrefsHelper.setValue(arrData.toString());
                    sharedPrefsHelper.addPreference();

                    // The pointer and the machine snapshot are overwritten, so only the most
                    // recently saved machine can be reached through getLastBasketProducts and
                    // getLastBasketMachine.
                    sharedPrefsHelper.setKey(DELIVERY_BASKET_MACHINE_CODE);
                    sharedPrefsHelper.setValue(machineCode);
                    sharedPrefsHelper.addPreference();

                    sharedPrefsHelper.setKey(DELIVERY_BASKET_MACHINE_DATA);
                    // Stores the toSimpleJson form, which getLastBasketMachine parses back with
                    // Gson.
                    sharedPrefsHelper.setValue(machineData.toSimpleJson());
                    sharedPrefsHelper.addPreference();

                    LogUtils.d(TAG, "cache:save[basket] " + machineCode);
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Save basket cause exception: " + e.getMessage());
        }
    }

    /**
     * Uses the pointer to find the product-list key; when no pointer is stored, nothing is
     * removed.
     */
    public static void clearBasketCache() {
        try {
            Context context = DApplication.getContext();
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);

            String machineCode = getLastBasketMachineCode();
            if (!TextUtils.isEmpty(machineCode)) {
                sharedPrefsHelper.removePreference(machineCode);
                sharedPrefsHelper.removePreference(DELIVERY_BASKET_MACHINE_CODE);
                sharedPrefsHelper.removePreference(DELIVERY_BASKET_MACHINE_DATA);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null machine data is ignored; otherwise the call is delegated with the machine's code.
     */
    public static void clearBasketCacheForMachine(MachineDeliveryData machineData) {
        if (machineData != null) {
            String machineCode = machineData.getMachineCode();
            clearBasketCacheForMachine(machineCode);
        }
    }

    /**
     * Removes that machine's product list and both pointer keys, whichever machine the pointer
     * currently names.
     */
    public static void clearBasketCacheForMachine(String machineCode) {
        if (!TextUtils.isEmpty(machineCode)) {
            try {
                Context context = DApplication.getContext();
                SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
                sharedPrefsHelper.setPreferenceName(USER_PREF);
                sharedPrefsHelper.removePreference(machineCode);
                sharedPrefsHelper.removePreference(DELIVERY_BASKET_MACHINE_CODE);
                sharedPrefsHelper.removePreference(DELIVERY_BASKET_MACHINE_DATA);
                LogUtils.d(TAG, "cache:clear[basket] " + machineCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * PAYMENT
     */
    public static boolean isEnableVNPay() {
        // Constant: true on every call, with no preference read.
        return true;
    }

    /**
     * ENABLE NOTIFICATION SETTINGS
     */
    public static boolean isEnableTransactionNotification() {
        // A null read, meaning the toggle was never saved, counts as enabled.
        Context context = DApplication.getContext();
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        Boolean result = sharedPrefsHelper.getPreference(SETTING_NOTIFICATION_TRANSACTION, Boolean.class);
        if (result == null) {
            return true;
        }
        return result;
    }

    /**
     * Save failures are logged and swallowed, so the previous value stays in effect.
     */
    public static void saveSettingTransactionNotification(boolean isEnabled) {
        try {
            SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.setKey(SETTING_NOTIFICATION_TRANSACTION);
            sharedPrefsHelper.setValue(isEnabled);
            sharedPrefsHelper.addPreference();
        } catch (Exception ex) {
            LogUtils.d(TAG, "Save Setting Notification Transaction Error -> " + ex.getMessage());
        }
    }

    /**
     * An unset value reads as enabled, the same default as the transaction toggle.
     */
    public static boolean isEnablePromotionNotification() {
        Context context = DApplication.getContext();
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
        sharedPrefsHelper.setPreferenceName(USER_PREF);

        Boolean result = sharedPrefsHelper.getPreference(SETTING_NOTIFICATION_PROMOTION, Boolean.class);
        if (result == null) {
            return true;
        }
        return result;
    }

    /**
     * Same log-and-swallow handling as the transaction toggle.
     */
    public static void saveSettingPromotionNotification(boolean isEnabled) {
        try {
            SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.setKey(SETTING_NOTIFICATION_PROMOTION);
            sharedPrefsHelper.setValue(isEnabled);
            sharedPrefsHelper.addPreference();
        } catch (Exception ex) {
            LogUtils.d(TAG, "Save Setting Notification Promotion Error -> " + ex.getMessage());
        }
    }

    /**
     * Defaults to enabled when the value has never been saved.
     */
    public static boolean isEnableNewsNotification() {
        Context context = DApplication.getContext();
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
        sharedPrefsHelper.setPreferenceName(USER_PREF);

        Boolean result = sharedPrefsHelper.getPreference(SETTING_NOTIFICATION_NEWS, Boolean.class);
        if (result == null) {
            return true;
        }
        return result;
    }

    /**
     * Stored under SETTING_NOTIFICATION_NEWS in USER_PREF, so sign-out clears it along with the
     * session.
     */
    public static void saveSettingNewsNotification(boolean isEnabled) {
        try {
            SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.setKey(SETTING_NOTIFICATION_NEWS);
            sharedPrefsHelper.setValue(isEnabled);
            sharedPrefsHelper.addPreference();
        } catch (Exception ex) {
            LogUtils.d(TAG, "Save Setting Notification News Error -> " + ex.getMessage());
        }
    }

    /*
     * Mark NEEDS RELOAD Notification List
     */
    public static void setNeedsReloadNotificationList(boolean flag) {
        // Write errors are logged with the attempted flag and otherwise ignored.
        try {
            Context context = DApplication.getContext();
            SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.setKey(FLAG_NEEDS_RELOAD_NOTIFICATION_LIST);
            sharedPrefsHelper.setValue(flag);
            sharedPrefsHelper.addPreference();
        } catch (Exception ex) {
            LogUtils.d(TAG, "Mark Reload Notification (" + flag + ") error -> " + ex.getMessage());
        }
    }

    /**
     * Unlike the notification toggles, an unset flag reads as false, so no reload is requested
     * until setNeedsReloadNotificationList(true) runs.
     */
    public static boolean needsReloadNotificationList() {
        Context context = DApplication.getContext();
        SharedPreferenceHelper<Boolean> sharedPrefsHelper = new SharedPreferenceHelper<>(context);
        sharedPrefsHelper.setPreferenceName(USER_PREF);

        Boolean flag = sharedPrefsHelper.getPreference(FLAG_NEEDS_RELOAD_NOTIFICATION_LIST, Boolean.class);
        if (flag == null) {
            return false;
        }
        return flag;
    }

    /**
     * SHOWED PROMOTION STORAGE: TODAY ONLY
     */
    public static boolean needLoadNewestPromotion() {
        // Allows at most one load per day: true when the last-load date is absent or
        // TimeUtils.isTodayDateString rejects it.
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        if (!sharedPrefsHelper.isContainKey(SHOWED_PROMOTIONS_LAST_LOAD)) {
            return true;
        } else {
            String lastLoadDate = sharedPrefsHelper.getPreference(SHOWED_PROMOTIONS_LAST_LOAD, String.class);
            return !TimeUtils.isTodayDateString(lastLoadDate);
        }
    }

    /**
     * Overwrites the date with "" rather than removing the key.
     */
    public static void clearLoadedNewestPromotion() {
        try {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.setKey(SHOWED_PROMOTIONS_LAST_LOAD);
            sharedPrefsHelper.setValue("");
            sharedPrefsHelper.addPreference();
        } catch (Exception ex) {
            LogUtils.d(TAG, "Clear Loaded Newest Promotion Error -> " + ex.getMessage());
        }
    }

    /**
     * Stamps the date from TimeUtils.getCurrentDateString, the same string needLoadNewestPromotion
     * later passes to isTodayDateString.
     */
    public static void markLoadedNewestPromotion() {
        try {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.setKey(SHOWED_PROMOTIONS_LAST_LOAD);
            sharedPrefsHelper.setValue(TimeUtils.getCurrentDateString());
            sharedPrefsHelper.addPreference();
        } catch (Exception ex) {
            LogUtils.d(TAG, "Mark Loaded Newest Promotion Error -> " + ex.getMessage());
        }
    }

    /**
     * A coupon is blocked only when a history entry with its ID records today as last_time; no
     * history, no matching entry or a JSON error all allow showing. Example: shown yesterday gives
     * true, shown earlier today gives false. The alert and detail counts play no part here.
     */
    public static boolean canShowPromotion(CouponData coupon) {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        if (sharedPrefsHelper.isContainKey(SHOWED_PROMOTIONS)) {
            String rawData = sharedPrefsHelper.getPreference(SHOWED_PROMOTIONS, String.class);
            if (!TextUtils.isEmpty(rawData)) {
                try {
                    JSONArray arr = new JSONArray(rawData);
                    JSONObject foundNode = findObjectByID(arr, coupon.getId());
                    if (foundNode != null) {
                        String lastTime = foundNode.getString(SHOWED_PROMOTION_TIME);
                        return !TimeUtils.isTodayDateString(lastTime);
                    }
                } catch (JSONException ignored) {
                    // Ignore error here.
                }
            }
        }
        return true;
    }

    /**
     * Drops the whole shown-promotion history in one removal.
     */
    public static void clearShowedPromotion() {
        try {
            SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
            sharedPrefsHelper.setPreferenceName(USER_PREF);
            sharedPrefsHelper.removePreference(SHOWED_PROMOTIONS);
        } catch (Exception ex) {
            LogUtils.d(TAG, "Clear Showed Promotion Error -> " + ex.getMessage());
        }
    }

    /**
     * Read-modify-write of the whole SHOWED_PROMOTIONS array: load it, update or append this
     * coupon's entry, then store the array text again.
     */
    public static void saveShowedPromotion(CouponData coupon, boolean isDetail) {
        SharedPreferenceHelper<String> sharedPrefsHelper = new SharedPreferenceHelper<>(DApplication.getContext());
        sharedPrefsHelper.setPreferenceName(USER_PREF);
        String rawData = null;
        if (sharedPrefsHelper.isContainKey(SHOWED_PROMOTIONS)) {
            rawData = sharedPrefsHelper.getPreference(SHOWED_PROMOTIONS, String.class);
        }
        JSONArray arr;
        try {
            // Unparseable stored text is replaced by a new empty array, so earlier history is lost
            // at the next write.
            if (!TextUtils.isEmpty(rawData)) {
                arr = new JSONArray(rawData);
            } else {
                arr = new JSONArray();
            }
        } catch (JSONException ignored) {
            arr = new JSONArray();
        }
        // findObjectByID returns the object held inside arr, so edits to foundNode change the
        // array saved below.
        JSONObject foundNode = findObjectByID(arr, coupon.getId());
        if (foundNode != null) {
            int count = 0;
            try {
                // A missing count field leaves count at 0 before the increment. Example: an entry
                // with alert_count 2 shown as an alert becomes 3 and gets today as last_time,
                // while detail_count stays as it was.
                count = isDetail ? foundNode.getInt(SHOWED_PROMOTION_DETAIL_TIMES) : foundNode.getInt(SHOWED_PROMOTION_ALERT_TIMES);
            } catch (JSONException ignored) {
                // Ignore exception here.
            }
            count++;
            try {
                if (isDetail) {
                    foundNode.put(SHOWED_PROMOTION_DETAIL_TIMES, count);
                } else {
                    foundNode.put(SHOWED_PROMOTION_ALERT_TIMES, count);
                }
                foundNode.put(SHOWED_PROMOTION_TIME, TimeUtils.getCurrentDateString());
            } catch (JSONException ex) {
                LogUtils.d(TAG, "Save Showed Promotion Exception (" + coupon.getId() + ") -> " + ex.getMessage());
            }
        } else {
            try {
                // On first sighting the kind being shown starts at 1 and the other count at 0.
                foundNode = new JSONObject();
                foundNode.put(SHOWED_PROMOTION_ID, coupon.getId());
                if (isDetail) {
                    foundNode.put(SHOWED_PROMOTION_ALERT_TIMES, 0);
                    foundNode.put(SHOWED_PROMOTION_DETAIL_TIMES, 1);
                } else {
                    foundNode.put(SHOWED_PROMOTION_ALERT_TIMES, 1);
                    foundNode.put(SHOWED_PROMOTION_DETAIL_TIMES, 0);
                }
                foundNode.put(SHOWED_PROMOTION_TIME, TimeUtils.getCurrentDateString());
                arr.put(foundNode);
            } catch (JSONException ex) {
                LogUtils.d(TAG, "Save Showed Promotion Exception (" + coupon.getId() + ") -> " + ex.getMessage());
            }
        }
        // Runs even when building or updating the node failed, so the array is rewritten without
        // that update.
        try {
            sharedPrefsHelper.setKey(SHOWED_PROMOTIONS);
            sharedPrefsHelper.setValue(arr.toString());
            sharedPrefsHelper.addPreference();
        } catch (Exception ex) {
            LogUtils.d(TAG, "Save Showed Promotion Error -> " + ex.getMessage());
        }
    }

    /**
     * Linear scan returning the first object whose "id" string equals id; entries that are not
     * objects or lack an id are skipped, and null is returned when nothing matches or id is null.
     */
    private static JSONObject findObjectByID(JSONArray arr, String id) {
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject node = arr.getJSONObject(i);
                String value = node.getString(SHOWED_PROMOTION_ID);
                if (value.equals(id)) {
                    return node;
                }
            } catch (JSONException ignored) {
                // Ignore error here.
            }
        }
        return null;
    }

}
