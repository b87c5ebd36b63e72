/*
 * Profile screen that shows the user's name, phone, email, gender and birthday from AppPref and
 * lets the user edit name, birthday and gender. onCreate shows the stored values at once and then
 * requests a fresh profile; edits go through updateUserInfo, which shows a progress dialog and
 * sends one field key and value. Both the refresh and the updates answer with a ProfileEvent on
 * AppBus, handled only between onResume and onStop, and every such event redraws the rows from
 * AppPref.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.ProfileEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.SettingButtonView;
import sugar.dropfood.view.dialog.FilterListDialog;
import sugar.dropfood.view.dialog.InputViewDialog;

/**
 * User profile
 */
public class UserProfileActivity extends BaseActivity {

    private static final String TAG = UserProfileActivity.class.getSimpleName();

    private SettingButtonView mViewName, mViewPhone, mViewEmail, mViewSex, mViewBirthday;

    public UserProfileActivity() {
        mActivityType = ActivityType.UserProfileActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();
        trackViewName("profile");
        trackEventOpen("account_profile");

        // Name
        mViewName = findViewById(R.id.user_profile_name);
        // The dialog's listener sends the entered text under the "full_name" key; the tracking
        // call runs when the dialog is shown, not when a value is saved.
        mViewName.setOnRippleCompleteListener(view -> {
            new InputViewDialog.Builder(this)
                    .setInputType(InputViewDialog.ValueType.NAME)
                    .setListener(value -> updateUserInfo("full_name", value))
                    .show(R.string.user_profile_name_title, R.string.user_profile_name_hint);
            trackEventOpen("account_full_name");
        });

        // Phone
        mViewPhone = findViewById(R.id.user_profile_phone);
        // Phone and email get no handler, so these rows only display values.
        mViewPhone.setOnRippleCompleteListener(null);

        // Email
        mViewEmail = findViewById(R.id.user_profile_email);
        mViewEmail.setOnRippleCompleteListener(null);

        // Sex
        mViewSex = findViewById(R.id.user_profile_gender);
        mViewSex.setOnRippleCompleteListener(view -> showGenderDialog());

        // Birthday
        mViewBirthday = findViewById(R.id.user_profile_dob);
        // Birthday uses the DATE input type and saves under the "dob" key.
        mViewBirthday.setOnRippleCompleteListener(view -> {
            new InputViewDialog.Builder(this)
                    .setInputType(InputViewDialog.ValueType.DATE)
                    .setListener(value -> updateUserInfo("dob", value))
                    .show(R.string.user_profile_birthday_title, R.string.user_profile_birthday_hint);
            trackEventOpen("account_birthday");
        });

        // Display Data
        displayUserData();

        // Update data
        NetworkRequest.startGetMyProfile(this);
    }

    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    /**
     * On Receive Profile Event
     *
     * @param event Profile Event
     */
    @Subscribe
    public void onReceiveMyProfile(final ProfileEvent event) {
        // Only update responses close the progress dialog and show a toast; a plain profile fetch
        // just falls through to the redraw below.
        if (event.isUpdateProfile()) {
            dismissProgressDialog();
            if (event.isSuccess()) {
                ViewUtils.toast(this, R.string.user_profile_update_success, ViewUtils.ToastType.SUCCESS);
            } else {
                ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
            }
        }
        // Redrawing from AppPref also replaces the gender label that the gender dialog set
        // directly with the stored value.
        displayUserData();
    }

    /**
     * Update user info
     *
     * @param type  profile field key
     * @param value new value of the field
     */
    private void updateUserInfo(final String type, final String value) {
        // The dialog stays up until a ProfileEvent flagged as an update arrives in
        // onReceiveMyProfile.
        displayProgressDialog();
        NetworkRequest.startUpdateMyProfile(this, type, value);
    }

    /**
     * Display data user
     */
    private void displayUserData() {
        // Name
        mViewName.setTextSubtleValue(AppPref.getUserDisplayName());

        // Phone
        String phone = AppPref.getUserPhone();
        mViewPhone.setTextSubtleValue(StringUtils.formatPhone(phone));

        // Email
        mViewEmail.setTextSubtleValue(AppPref.getUserEmail());

        // Gender
        String gender = AppPref.getUserGender();
        // Null or empty shows nothing, "female" shows the female label, and any other value, such
        // as "male", shows the male label.
        gender = TextUtils.isEmpty(gender) ? "" : gender.equals("female") ? getString(R.string.user_gender_female) : getString(R.string.user_gender_male);
        mViewSex.setTextSubtleValue(gender);

        // Birthday
        mViewBirthday.setTextSubtleValue(AppPref.getUserBirthday());
    }

    /**
     * Display sex chooser dialog
     */
    private void showGenderDialog() {
        ArrayList<FilterData> data = new ArrayList<>();
        FilterData male = new FilterData(R.drawable.ic_sex_male, getString(R.string.user_gender_male), "male", false);
        FilterData female = new FilterData(R.drawable.ic_sex_female, getString(R.string.user_gender_female), "female", false);
        String gender = AppPref.getUserGender();
        // Checks are written constant-first so a null stored gender matches neither option and
        // nothing is preselected.
        if ("female".equals(gender)) {
            female.setSelected(true);
        } else if ("male".equals(gender)) {
            male.setSelected(true);
        }
        data.add(male);
        data.add(female);

        new FilterListDialog.Builder(this)
                .setTitle(R.string.user_gender_dialog_title)
                .setNegativeTitle(R.string.btn_cancel)
                .setPositiveTitle(R.string.btn_save)
                .setData(data)
                .setSingleChoice(true)
                .setDisableClearAction(true)
                .setListener((dialog1, list) -> {
                    // Only the first selected entry is used: its label is shown on the row right
                    // away and its keyword, "male" or "female", is sent under the "gender" key. A
                    // null list or no selection sends nothing.
                    if (list != null) {
                        for (FilterData data1 : list) {
                            if (data1.isSelected()) {
                                LogUtils.d(TAG, "Selected gender -> " + data1.getFilterTitle());
                                mViewSex.setTextSubtleValue(data1.getFilterTitle());
                                updateUserInfo("gender", data1.getFilterKeyword());
                                break;
                            }
                        }
                    }
                })
                .show();

        // Tracked when the dialog is opened, whether or not a gender is then saved.
        trackEventOpen("account_gender");
    }

}
