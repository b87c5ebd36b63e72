/*
 * Builds the account screen: a profile header whose avatar opens a photo-source picker, a balance
 * card with top-up, rows that each route to another screen, a confirmed logout and a link opened
 * in the in-app web screen. Between onResume and onStop the fragment is registered on AppBus and
 * reacts to ResultEvent (sign-out and avatar upload results) and PermissionEvent (camera or
 * storage grants). The avatar and permission paths meet: a choice first checks the permission,
 * requests it if it is missing, and the later grant event calls the same method again so the flow
 * continues. Logout shows a progress dialog that only the sign-out ResultEvent dismisses.
 */
package sugar.dropfood.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.PermissionEvent;
import sugar.dropfood.controller.event.ResultEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.PermissionUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.BaseFragment;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.component.HomeBalanceView;
import sugar.dropfood.view.component.SettingButtonView;
import sugar.dropfood.view.component.UserHeaderView;
import sugar.dropfood.view.dialog.FilterListDialog;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

public class AccountFragment extends BaseFragment {

    private static final String TAG = AccountFragment.class.getSimpleName();

    public AccountFragment() {
        // Sets the inherited fragment type in the constructor, so it is in place before any
        // lifecycle callback runs.
        mFragmentType = FragmentType.AccountFragment;
    }

    private UserHeaderView mUserHeaderView;
    private HomeBalanceView mBalanceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from BaseFragment's onCreateView, and every findViewById below expects
        // an id from that layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mUserHeaderView = view.findViewById(R.id.account_profile);
        mUserHeaderView.setListener(new UserHeaderView.OnHeaderListener() {
            @Override
            public void onAvatarTapped() {
                FilterListDialog.Builder builder = new FilterListDialog.Builder(getContext());
                builder.setTitle(R.string.dialog_avatar_options_title)
                        .setData(FilterData.createAvatarOptions(mContext))
                        .setSingleChoice(true)
                        .setHideAllButtons(true)
                        .setListener((dialog1, selectedFilters) -> {
                            // A null selection does nothing. Only the first selected filter acts,
                            // and the break stops the loop there even when its key is neither
                            // "take_photo" nor "photo_gallery".
                            if (selectedFilters != null) {
                                for (FilterData filter : selectedFilters) {
                                    if (filter.isSelected()) {
                                        if (filter.isSame("take_photo")) {
                                            didSelectTakePhoto();
                                        } else if (filter.isSame("photo_gallery")) {
                                            didSelectOpenGallery();
                                        }
                                        break;
                                    }
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onDetailTapped() {
                AppRoute.openMyProfileActivity(mContext);
            }
        });

        mBalanceView = view.findViewById(R.id.account_balance);
        // The cast means a top-up tap only works when the host activity is a MainActivity; any
        // other host throws ClassCastException.
        mBalanceView.setTopupAction(view1 -> ((MainActivity)mContext).doBalanceTopup());

        SettingButtonView button = view.findViewById(R.id.account_setting);
        button.setOnRippleCompleteListener(view1 -> AppRoute.openDeviceSettingActivity(mContext));

        button = view.findViewById(R.id.account_promotion);
        button.setOnRippleCompleteListener(view1 -> AppRoute.openMyCouponsActivity(mContext));

        button = view.findViewById(R.id.account_feedback);
        button.setOnRippleCompleteListener(view1 -> {

        });
        button.setVisibility(View.GONE);

        button = view.findViewById(R.id.account_support);
        button.setOnRippleCompleteListener(view1 -> AppRoute.openSupportActivity(mContext));

        button = view.findViewById(R.id.account_invite_friend);
        button.setOnRippleCompleteListener(view1 -> AppRoute.openInviteFriendActivity(mContext));

        button = view.findViewById(R.id.account_app_info);
        button.setOnRippleCompleteListener(view1 -> AppRoute.openAppInfoActivity(mContext));

        button = view.findViewById(R.id.account_logout);
        // Confirm first, then show the progress dialog and start the sign-out request;
        // onReceiveLogout closes the dialog when the result event arrives.
        button.setOnRippleCompleteListener(view1 -> SimpleConfirmationDialog.show(mContext, R.string.app_name, R.string.logout_confirm_message, () -> {
            ((BaseActivity)mContext).displayProgressDialog();
            NetworkRequest.startSignOut(mContext);
        }));

        View govMarked = view.findViewById(R.id.ivGovMarked);
        govMarked.setOnClickListener(v -> {
            // The link is read from NetworkRequest on each tap, not cached when the view is built.
            String link = NetworkRequest.getGovMarkedLink();
            String title = getString(R.string.app_info_title);
            AppRoute.openWebActivity(mContext, title, link);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onStop limits event delivery to that window; any
        // result posted outside it is not handled by this fragment.
        AppBus.register(this);
        // Redrawn on every resume so profile or balance changes made on other screens show when
        // the user returns.
        displayUserInfo();
    }

    @Override
    public void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onReceiveLogout(ResultEvent event) {
        // The sign-out branch never checks isSuccess: any sign-out result closes the progress
        // dialog, clears local session data through AppPref and switches to the login screen.
        if (event.isSignOut()) {
            // Dismiss dialog and jump to Login
            ((BaseActivity)mContext).dismissProgressDialog();
            AppPref.localSignOut();
            AppRoute.switchLogin(mContext);
        } else if (event.isUploadAvatar()) {
            // Update owner info
            if (event.isSuccess()) {
                // On upload success the header reloads owner info; both outcomes show a toast.
                if (mUserHeaderView != null) {
                    mUserHeaderView.displayOwnerInfo();
                }
                ViewUtils.toast(mContext, R.string.message_upload_avatar_success, ViewUtils.ToastType.SUCCESS);
            } else {
                ViewUtils.toast(mContext, R.string.message_upload_avatar_failure, ViewUtils.ToastType.FAILURE);
            }
        }
    }

    @Subscribe
    public void onReceivePermission(PermissionEvent event) {
        // Re-enters the avatar flow after a grant. Camera is tested first, so an event reporting
        // both grants only opens the camera.
        if (event.isCameraGranted()) {
            didSelectTakePhoto();
        } else if (event.isStorageGranted()) {
            didSelectOpenGallery();
        }
    }

    private void displayUserInfo() {
        mUserHeaderView.displayOwnerInfo();
        mBalanceView.displayOwnerBalance();
    }

    // MARK: Handle Avatar

    private void didSelectTakePhoto() {
        // When the camera permission is missing, the request is made and nothing else happens
        // here; the grant comes back through onReceivePermission, which calls this method again.
        boolean isAllow = PermissionUtils.checkCamera(mContext);
        if (isAllow) {
            AppRoute.openCamera(mContext);
        } else {
            PermissionUtils.requestCamera(mContext);
        }
    }

    private void didSelectOpenGallery() {
        // Same check-then-request pattern as the camera path, using the storage permission before
        // opening the gallery with a titled chooser.
        boolean isAllow = PermissionUtils.checkStorage(mContext);
        if (isAllow) {
            String title = mContext.getString(R.string.choose_avatar_title);
            AppRoute.openGallery(mContext, title);
        } else {
            PermissionUtils.requestStorage(mContext);
        }
    }
}
