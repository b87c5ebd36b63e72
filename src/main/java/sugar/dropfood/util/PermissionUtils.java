/*
 * Decides, for a group of Android runtime permissions keyed by its first entry, whether to launch
 * the system permission prompt or show an in-app dialog that leads to the app's settings screen.
 * requestPermission asks isNeedsShowAppDialog. On API 23 and up, that check combines
 * shouldShowRequestPermissionRationale with a per-permission flag kept in a private
 * SharedPreferences file named after the class; below API 23 it always picks the dialog.
 * onResultPermission is expected to run from the activity's permission-result callback, and on a
 * denial it writes that flag when no rationale is due any more. The flag sends the next request to
 * the custom dialog.
 */
package sugar.dropfood.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import sugar.dropfood.R;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Returns true only when the first result is granted. Only the first permission and first
     * result are looked at, so for the location pair the fine-location result plays no part. An
     * empty grantResults counts as a denial and still goes on to record the flag.
     */
    public static boolean onResultPermission(Activity context, String PERMISSION[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (PERMISSION.length == 0) {
            return false;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtils.i(TAG, "permission:result[" + PERMISSION[0] + ":granted]");
            return true;
        }
        LogUtils.e(TAG, "permission:result[" + PERMISSION[0] + ":denied]");
        saveBlockedFromAskingAgain(context, PERMISSION);
        return false;
    }

    /**
     * Just after a denial, shouldShowRequestPermissionRationale returning false means the system
     * will no longer prompt, so the permission name is stored as true. isBlockedFromAskingAgain
     * reads back the same key from the same file. Exceptions are logged and swallowed, leaving the
     * flag as it was.
     */
    public static void saveBlockedFromAskingAgain(Activity context, String PERMISSION[]) {
        if (PERMISSION.length == 0) {
            return;
        }
        String permission = PERMISSION[0];
        try {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(permission, true);
                editor.apply();
                LogUtils.d(TAG, "permission:save[" + permission + ":never_asked]");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "permission:save[" + permission + ":never_asked] Exception: " + e.getMessage());
        }
    }

    /**
     * Opens the system details screen for this app's own package through a "package:" URI, where
     * the user can grant a permission the system no longer prompts for.
     */
    public static void openSettingsApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Defaults to false when the key is absent or the read throws. A permission with no recorded
     * block therefore takes the system-prompt path on API 23 and up.
     */
    private static boolean isBlockedFromAskingAgain(Activity context, String permission) {
        boolean blockedAsking = false;
        try {
            SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            blockedAsking = pref.getBoolean(permission, false);
            LogUtils.d(TAG, "permission:flag[" + permission + ":never_asked] " + blockedAsking);
        } catch (Exception e) {
            LogUtils.e(TAG, "permission:flag[" + permission + ":never_asked] Exception: " + e.getMessage());
        }
        return blockedAsking;
    }

    /**
     * Example traces: on the first request, rationale is false and the flag is false, so it
     * returns false and the system prompt shows. After a plain denial, rationale is true, so it
     * returns false and the system prompt shows again. After "don't ask again", rationale is false
     * and the flag is true, so it returns true and the custom dialog shows.
     */
    private static boolean isNeedsShowAppDialog(Activity context, String permission) {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                LogUtils.d(TAG, "permission:show[" + permission + ":dialog] 'Default' with not first times");
            }
            else {
                flag = isBlockedFromAskingAgain(context, permission);
                if (flag) {
                    LogUtils.d(TAG, "permission:show[" + permission + ":dialog] 'Custom' with blocked from asking");
                } else {
                    LogUtils.d(TAG, "permission:show[" + permission + ":dialog] 'Default' with first times");
                }
            }
        }
        else {
            LogUtils.d(TAG, "permission:show[" + permission + ":dialog] 'Custom' with under M");
            flag = true;
        }
        return flag;
    }

    /**
     * message is a string resource id. Only the positive button acts: it opens the settings
     * screen. The negative button just closes the dialog.
     */
    public static void showAppMessage(final Activity context, int message) {
        new SimpleConfirmationDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setNegative(R.string.btn_close)
                .setPositive(R.string.btn_ok, () -> {
                    openSettingsApp(context);
                })
                .show();
    }

    /**
     * PermissionChecker can also report a denial by app-op, so any result other than
     * PERMISSION_GRANTED gives false.
     */
    public static boolean checkPermission(Context context, String permission) {
        int permissionCheck = PermissionChecker.checkSelfPermission(context, permission);
        boolean permissionGranted = (permissionCheck == PermissionChecker.PERMISSION_GRANTED);
        LogUtils.i(TAG, "permission:check[" + permission + ":" + permissionGranted + "] " + permissionCheck);
        return permissionGranted;
    }

    /**
     * The dialog decision uses only PERMISSION[0], but the system prompt asks for the whole array.
     * Its result returns to the activity with permissionCode, and that result is where
     * onResultPermission takes the same array.
     */
    public static void requestPermission(Activity context, String[] PERMISSION, int permissionCode, int requestMessage) {
        if (PERMISSION.length == 0) {
            return;
        }
        String permission = PERMISSION[0];
        if (isNeedsShowAppDialog(context, permission)) {
            showAppMessage(context, requestMessage);
        } else {
            ActivityCompat.requestPermissions(context, PERMISSION, permissionCode);
        }
    }

    public static boolean checkLocation(Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestLocation(Activity context) {
        String[] PERMISSION = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        // Request codes 151 to 154 differ per permission group so results can be told apart. The
        // flag, the dialog decision and checkLocation all use coarse location.
        requestPermission(context, PERMISSION, 151, R.string.permission_location_message);
    }

    public static boolean checkCamera(Context context) {
        return checkPermission(context, Manifest.permission.CAMERA);
    }

    public static void requestCamera(Activity context) {
        String[] PERMISSION = {
            Manifest.permission.CAMERA
        };
        requestPermission(context, PERMISSION, 154, R.string.permission_camera_message);
    }

    public static boolean checkContacts(Context context) {
        return checkPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static void requestContacts(Activity context) {
        String[] PERMISSION = {
            Manifest.permission.READ_CONTACTS
        };
        requestPermission(context, PERMISSION, 152, R.string.permission_contacts_message);
    }

    public static boolean checkStorage(Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestStorage(Activity context) {
        String[] PERMISSION = {
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        requestPermission(context, PERMISSION, 153, R.string.permission_storage_message);
    }

}
