/*
 * Hosts the main bottom-bar screen and swaps one fragment at a time into activity_main_content.
 * Tab taps call the open methods directly. On each resume, reloadViewsAtResume chooses the tab
 * from the inherited mFragmentType, which onCreate restores from the saved tab index. An intent
 * action of "NEW_NOTIFICATION" is handled once, on the first resume. The activity also forwards
 * permission grants to AppBus, starts avatar uploads from gallery or camera results, and dismisses
 * the progress dialog when the upload result event arrives. It also updates the promotion badge
 * from a network count and routes the top-up choices.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.PermissionEvent;
import sugar.dropfood.controller.event.ResultEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.DataNetworkDirectRequest;
import sugar.dropfood.controller.service.UploadAvatarTask;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.BaseFragment;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.component.BottomBarView;
import sugar.dropfood.view.dialog.PictureConfirmationDialog;
import sugar.dropfood.view.dialog.SimpleMessageDialog;
import sugar.dropfood.view.dialog.TopupMethodDialog;
import sugar.dropfood.view.fragment.AccountFragment;
import sugar.dropfood.view.fragment.HistoryFragment;
import sugar.dropfood.view.fragment.HomeFragment;
import sugar.dropfood.view.fragment.PromotionsFragment;
import sugar.dropfood.view.fragment.ScanFragment;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String CURRENT_TAB_SAVE_KEY = "CURRENT_TAB_SAVE_KEY";

    private BottomBarView mBottomBarView;
    /**
     * Cleared after first use, so later resumes restore tabs instead of reopening the notification
     * list.
     */
    private String mAction;

    public MainActivity() {
        mActivityType = ActivityType.MainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");

        // The key is checked first, so the default 0 is not used; the restored fragment type then
        // decides the tab in reloadViewsAtResume.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_TAB_SAVE_KEY)) {
            mFragmentType = BottomBarView.convertIndexToFragmentType(savedInstanceState.getInt(CURRENT_TAB_SAVE_KEY, 0));
        }

        // The intent action is read here. When it is "NEW_NOTIFICATION", the next resume opens the
        // notification list instead of restoring a tab.
        mAction = getIntent().getAction();
        mBottomBarView = findViewById(R.id.bottom_bar);
        // Home passes tabChanged through, so tapping the already active home tab refreshes it
        // instead of rebuilding it; every other tab always creates a new fragment.
        mBottomBarView.setTabSelectedListener((tabType, tabChanged) -> {
            if (tabType == BottomBarView.BottomTabType.HOME) {
                openHome(tabChanged);
            } else if (tabType == BottomBarView.BottomTabType.PROMOTION) {
                openPromotion(true);
            } else if (tabType == BottomBarView.BottomTabType.SCAN) {
                openScan(true);
            } else if (tabType == BottomBarView.BottomTabType.HISTORY) {
                openHistory(true);
            } else if (tabType == BottomBarView.BottomTabType.SETTINGS) {
                openAccountSettings(true);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        AppBus.register(this);
        LogUtils.d(TAG, "resume:action[" + mAction + "]");

        reloadViewsAtResume();
    }

    @Override
    public void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the bar's index, which onCreate converts back through convertIndexToFragmentType
        // after recreation.
        outState.putInt(CURRENT_TAB_SAVE_KEY, mBottomBarView.getCurrentIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onGrantedPermission(int requestCode) {
        super.onGrantedPermission(requestCode);
        // Republishes the granted request code on AppBus so registered subscribers can react to
        // it.
        PermissionEvent event = new PermissionEvent();
        event.setCode(requestCode);
        AppBus.post(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 172: picked from gallery, 173: taken with camera
        if (requestCode == 172) {
            if (resultCode == RESULT_OK) {
                // data is read without a null check, so a RESULT_OK gallery result is expected to
                // carry an intent.
                Uri avatarUri = data.getData();
                if (avatarUri != null) {
                    // A gallery image is confirmed in a dialog before upload, while a camera image
                    // below is uploaded without confirmation.
                    new PictureConfirmationDialog.Builder(MainActivity.this)
                            .setUriData(avatarUri)
                            .setListener((uri) -> {
                                LogUtils.d(TAG, "result:gallery[avatar] " + uri);

                                displayProgressDialog();
                                UploadAvatarTask.startWithUri(uri);
                            })
                            .show();
                }
            }
        } else if (requestCode == 173) {
            if (resultCode == RESULT_OK) {
                // The camera result carries the image as a Bitmap in the extras under the key
                // "data"; getExtras() is expected to be non-null here.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                if (bitmap != null) {
                    LogUtils.d(TAG, "result:camera[avatar]");

                    // The progress dialog stays up until onReceiveUploadAvatar sees the matching
                    // result event.
                    displayProgressDialog();
                    UploadAvatarTask.startWithBitmap(bitmap);
                }
            }
        }
    }

    @Subscribe
    public void onReceiveUploadAvatar(ResultEvent event) {
        // The same event type carries other results, so only avatar-upload results dismiss the
        // dialog.
        if (event.isUploadAvatar()) {
            dismissProgressDialog();
        }
    }

    private void reloadViewsAtResume() {
        // The action is cleared before navigating so returning to this screen restores a tab; the
        // tab bar is not touched on this path, but the promotion check below still runs.
        if ("NEW_NOTIFICATION".equals(mAction)) {
            mAction = null;
            AppRoute.openNotificationListActivity(MainActivity.this);
        } else {
            // A null type, as on a first launch without saved state, falls back to Home.
            if (mFragmentType == null) {
                mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.HOME);
                openHome(true);
            } else if (mFragmentType == BaseFragment.FragmentType.HomeFragment) {
                // Active state is read before setSelectedTab changes it: if Home is already
                // showing, openHome(false) refreshes the current fragment; otherwise a new one is
                // created. History and Account follow the same rule, while Promotions and Scan are
                // always rebuilt.
                boolean isHomeActive = mBottomBarView.isHomeActive();
                mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.HOME);
                openHome(!isHomeActive);
            } else if (mFragmentType == BaseFragment.FragmentType.PromotionsFragment) {
                mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.PROMOTION);
                openPromotion(true);
            } else if (mFragmentType == BaseFragment.FragmentType.HistoryFragment) {
                boolean isHistoryActive = mBottomBarView.isHistoryActive();
                mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.HISTORY);
                openHistory(!isHistoryActive);
            } else if (mFragmentType == BaseFragment.FragmentType.AccountFragment) {
                boolean isAccountActive = mBottomBarView.isSettingsActive();
                mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.SETTINGS);
                openAccountSettings(!isAccountActive);
            } else if (mFragmentType == BaseFragment.FragmentType.ScanFragment) {
                mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.SCAN);
                openScan(true);
            }
        }

        // The badge is only refreshed when the network is connected; offline, the previous badge
        // state remains.
        if (DApplication.isNetworkConnected()) {
            checkPromotionStatus();
        }
    }

    /**
     * Public entry point that selects the Home tab and always builds a new HomeFragment, for
     * example after a language change refresh.
     */
    public void openHome() {
        mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.HOME);
        openHome(true);
    }

    /**
     * true replaces the content and clears the back stack; false refreshes the fragment already in
     * the container. The view name is tracked on both paths, but the open event only on a new
     * instance.
     */
    private void openHome(boolean shouldNewInstance) {
        LogUtils.i(TAG, "open:home[" + shouldNewInstance + "]");
        trackViewName("home");
        if (shouldNewInstance) {
            trackEventOpen("home_main");
            openFragmentAndClearBackstack(new HomeFragment(), R.id.activity_main_content, BaseFragment.FragmentType.HomeFragment);
        } else {
            refreshLastFragment(R.id.activity_main_content);
        }
    }

    private void openPromotion(boolean shouldNewInstance) {
        LogUtils.i(TAG, "open:promotion[" + shouldNewInstance + "]");
        trackViewName("promotions");
        if (shouldNewInstance) {
            trackEventOpen("coupon_list");
            openFragmentAndClearBackstack(new PromotionsFragment(), R.id.activity_main_content, BaseFragment.FragmentType.PromotionsFragment);
        } else {
            refreshLastFragment(R.id.activity_main_content);
        }
    }

    /**
     * Public entry point that selects the Scan tab and always rebuilds ScanFragment;
     * doBalanceTopup uses it for the cash path.
     */
    public void openScan() {
        mBottomBarView.setSelectedTab(BottomBarView.BottomTabType.SCAN);
        openScan(true);
    }

    private void openScan(boolean shouldNewInstance) {
        trackViewName("scan");
        if (shouldNewInstance) {
            trackEventOpen("buy_scan");
            openFragmentAndClearBackstack(new ScanFragment(), R.id.activity_main_content, BaseFragment.FragmentType.ScanFragment);
        } else {
            refreshLastFragment(R.id.activity_main_content);
        }
    }

    /**
     * Unlike the other tabs, opening History records no open event.
     */
    private void openHistory(boolean shouldNewInstance) {
        LogUtils.i(TAG, "open:history[" + shouldNewInstance + "]");
        trackViewName("histories");
        if (shouldNewInstance) {
            openFragmentAndClearBackstack(new HistoryFragment(), R.id.activity_main_content, BaseFragment.FragmentType.HistoryFragment);
        } else {
            refreshLastFragment(R.id.activity_main_content);
        }
    }

    private void openAccountSettings(boolean shouldNewInstance) {
        LogUtils.i(TAG, "open:account[" + shouldNewInstance + "]");
        trackViewName("account");
        if (shouldNewInstance) {
            trackEventOpen("account");
            openFragmentAndClearBackstack(new AccountFragment(), R.id.activity_main_content, BaseFragment.FragmentType.AccountFragment);
        } else {
            refreshLastFragment(R.id.activity_main_content);
        }
    }

    private void checkPromotionStatus() {
        // The listener receives the response as a string, which is parsed as an integer count of
        // unread promotions.
        DataNetworkDirectRequest.requestGet(MainActivity.this, NetworkRequest.getUnreadPromotionList(), "total", new DataNetworkDirectRequest.RequestAPIListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // Integer.valueOf throws NumberFormatException for non-integer text such
                        // as "3.0", which is caught below and leaves the badge as it was.
                        int totalPromotion = Integer.valueOf(response);
                        LogUtils.d(TAG, "promotions:new[" + totalPromotion + "]");

                        // Any nonzero count, negatives included, shows the badge; for example, "0"
                        // clears it and "4" sets it.
                        boolean isNewPromotion = (totalPromotion != 0);
                        // Guards the view reference because this callback runs after the request
                        // completes rather than during onResume.
                        if (mBottomBarView != null) {
                            mBottomBarView.setHasNewPromotion(isNewPromotion);
                        }
                    }
                } catch (NumberFormatException exception) {
                    // unparsable count is ignored
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // errors are ignored
            }
        });
    }

    public void doBalanceTopup() {
        // When the flag is off, there is no method choice and the user goes straight to Scan.
        // Otherwise, the two info types only show explanations, Cash opens Scan, and Card opens
        // the credit top-up activity.
        if (AppPref.isEnableVNPay()) {
            new TopupMethodDialog.Builder(MainActivity.this)
                    .setListener((dialog, type) -> {
                        if (type == TopupMethodDialog.Type.Info_Cash) {
                            new SimpleMessageDialog.Builder(MainActivity.this).setTitle(R.string.dialog_topup_cash_title)
                                    .setMessage(R.string.dialog_topup_cash_message)
                                    .show();
                        } else if (type == TopupMethodDialog.Type.Info_Card) {
                            new SimpleMessageDialog.Builder(MainActivity.this).setTitle(R.string.dialog_topup_gateway_title)
                                    .setMessage(R.string.dialog_topup_gateway_message)
                                    .show();
                        } else if (type == TopupMethodDialog.Type.Cash) {
                            openScan();
                        } else if (type == TopupMethodDialog.Type.Card) {
                            AppRoute.openCreditTopupActivity(MainActivity.this);
                        }
                    })
                    .show();
        } else {
            openScan();
        }
    }
}
