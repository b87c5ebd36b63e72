/*
 * Lists notifications under a segment control. The segment index goes straight into the list
 * request. For indexes 1 to 3 the index is also tied to a preference flag, and while that flag is
 * off a DisableSettingView replaces the list. loadNotificationAtPage captures the segment when it
 * sends a request and drops the answer if the user has switched segments since. Tapping a row
 * marks it read, then hands it to one handler by kind. Transfer approval, coupon lookup and
 * mark-as-read run through NetworkRequest service calls whose results come back as AppBus events,
 * which are received only between onResume and onStop.
 */
package sugar.dropfood.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.event.CouponDetailEvent;
import sugar.dropfood.controller.event.NotificationEvent;
import sugar.dropfood.controller.event.TransferCreditEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.DataNetworkDirectRequest;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.NotificationData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.EndlessScrollingListener;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;
import sugar.dropfood.view.adapter.NotificationAdapter;
import sugar.dropfood.view.component.DisableSettingView;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.component.SegmentView;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.dialog.MessageTransferDialog;
import sugar.dropfood.view.dialog.NotificationSettingsDialog;
import sugar.dropfood.view.dialog.SimpleMessageDialog;

public class NotificationListActivity extends BaseActivity {

    private static final String TAG = NotificationListActivity.class.getSimpleName();

    private SegmentView mSegmentView;
    private DisableSettingView mSettingView;
    private RecycleViewWithNoData mListView;

    /**
     * Holds the transfer being approved or declined until its TransferCreditEvent arrives. It is
     * cleared when that event is handled and when the segment changes.
     */
    private CreditTransferData mCreditTransferData;
    private NotificationAdapter mAdapter;

    public NotificationListActivity() {
        mActivityType = ActivityType.NotificationListActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();
        trackViewName("notifications");
        trackEventOpen("home_notification");

        // -- toolbar
        ToolbarView toolbarView = findViewById(R.id.toolbar);
        toolbarView.setActionRightSecond(v -> {
            NotificationSettingsDialog.Builder builder = new NotificationSettingsDialog.Builder(this);
            // When the settings dialog reports a change, the current segment's flag is checked
            // again to choose between the list and the setting view.
            builder.setListener(() -> didChangeSetting()).show();
        });

        // -- segment
        mSegmentView = findViewById(R.id.notification_segment);
        mSegmentView.setSelectedIndex(0);
        mSegmentView.setListener((s, s1, i, b) -> didSelectSegment());

        // -- setting
        mSettingView = findViewById(R.id.notification_settings);
        mSettingView.setEnableAction(v -> makeEnableSetting());
        mSettingView.setLaterAction(v -> mSettingView.setVisibility(View.GONE));
        mSettingView.setVisibility(View.GONE);

        // -- recycle
        mListView = findViewById(R.id.notification_list);
        mListView.hideEmptyAction(true);
        mListView.hideEmptyImage(true);
        setEmptyMessage();
        mListView.setLoadMoreListener(new EndlessScrollingListener(mListView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                LogUtils.d(TAG, "Load more -> " + page);
                loadNotificationAtPage(page);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens here and unregistration in onStop, so bus events posted while the
        // activity is stopped are not delivered to it.
        AppBus.register(this);
        getNotificationListAtResume();
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    /* Event handler */
    @Subscribe
    public void onReceiveUpdateTransferCredit(TransferCreditEvent event) {
        // Dismisses the progress dialog that doApproveTransfer showed, on success and on failure
        // alike. On success the held transfer's status is updated from the event data. The
        // reference is dropped in every case, so a later event does not touch it.
        dismissProgressDialog();
        if(event.isSuccess()) {
            if (mCreditTransferData != null) {
                mCreditTransferData.updateStatusIfNeeds(event.getData());
            }
        }
        else {
            String msg = event.getMessage();
            msg = TextUtils.isEmpty(msg) ? getString(R.string.dialog_default_error_message) : msg;
            ViewUtils.toast(this, msg, ViewUtils.ToastType.FAILURE);
        }
        mCreditTransferData = null;
    }

    @Subscribe
    public void onReceiveCouponDetail(CouponDetailEvent event) {
        // The coupon lookup started in didSelectCouponItem is answered here. It routes only while
        // the activity is in the foreground.
        if(isForeground) {
            dismissProgressDialog();

            CouponData data = event.getCouponData();
            if(data != null) {
                AppRoute.openPromotionDetailActivity(this, data, false);
            }
            else {
                String msg = event.getMessage();
                msg = TextUtils.isEmpty(msg) ? getString(R.string.dialog_default_error_message) : msg;
                ViewUtils.toast(this, msg, ViewUtils.ToastType.FAILURE);
            }
        }
    }

    @Subscribe
    public void onReceiveMarkAsRead(NotificationEvent event) {
        LogUtils.d(TAG, "Did mark as read -> " + event.getStatus());
    }

    /* Interface implements */
    BaseRecycleViewAdapter.OnItemListener<NotificationData> mItemListener = (notification, position) -> {
        if(notification == null) {
            return;
        }

        markItemAsRead(notification, position);

        if(notification.isTransferCredit()) {
            didSelectTransferCreditItem(notification);
            return;
        }

        if(notification.isDeliveryNow()) {
            AppRoute.openDeliveryStatusActivity(this, notification.getDeliveryData());
            return;
        }

        if(notification.isTransaction()) {
            didSelectTransactionItem(notification);
            return;
        }

        if(notification.isPromotion()) {
            didSelectCouponItem(notification);
            return;
        }

        if(notification.isNews()) {
            displaySimpleMessageDialog(notification);
        }
    };

    /* Dialog action */
    private void displaySimpleMessageDialog(NotificationData notification) {
        String message = notification.getMessage();
        if(TextUtils.isEmpty(message)) {
            return;
        }

        String title = notification.getType();
        // Example: type "coupon" gets the promotion title string, an empty type or "news" gets the
        // news string, and "delivery" becomes "DELIVERY". A notification with an empty message
        // shows no dialog at all.
        if(TextUtils.isEmpty(title) || "news".equals(title)) {
            title = getString(R.string.notification_type_news);
        }
        else if("coupon".equals(title)) {
            title = getString(R.string.notification_type_promotion);
        }
        else {
            title = title.toUpperCase();
        }

        SimpleMessageDialog.Builder builder = new SimpleMessageDialog.Builder(this);
        builder.setTitle(title).setMessage(message).show();
    }

    private void displayPendingTransferDialog(CreditTransferData transferData) {
        MessageTransferDialog transferDialog = new MessageTransferDialog(this, new MessageTransferDialog.OnTransferDialogListener() {
            @Override
            public void onAcceptAction(Dialog dialog, boolean isSplit) {
                // A split transfer opens the approval screen, with the id and amount passed as
                // strings. Otherwise accepting approves at once, and declining calls
                // doApproveTransfer with false.
                if(isSplit) {
                    AppRoute.openCreditApproveTransferActivity(NotificationListActivity.this,
                            String.valueOf(transferData.getId()),
                            transferData.getSenderName(),
                            transferData.getSenderNumber(),
                            String.valueOf(transferData.getAmount()));
                } else {
                    doApproveTransfer(transferData, true);
                }
            }

            @Override
            public void onDeclineAction(Dialog dialog) {
                doApproveTransfer(transferData, false);
            }
        });

        transferDialog.show(transferData);
    }

    /* private methods */
    private int getSegment() {
        // Falls back to segment 0 before the view exists. Segment 0 is the one that uses the
        // unread empty message.
        return mSegmentView != null ? mSegmentView.getPosition() : 0;
    }

    private boolean isNeedShowSettingView() {
        int position = getSegment();
        // Segments 1, 2 and 3 map to the transaction, news and promotion flags. Segment 0 never
        // shows the setting view.
        if(position == 1) {
            return !AppPref.isEnableTransactionNotification();
        }
        else if(position == 2) {
            return !AppPref.isEnableNewsNotification();
        }
        else if(position == 3) {
            return !AppPref.isEnablePromotionNotification();
        }
        return false;
    }

    private void makeEnableSetting() {
        int position = getSegment();
        if(position == 1) {
            AppPref.saveSettingTransactionNotification(true);
        }
        else if(position == 2) {
            AppPref.saveSettingNewsNotification(true);
        }
        else if(position == 3) {
            AppPref.saveSettingPromotionNotification(true);
        }

        // Re-running the segment logic now finds the flag on, so the list is shown and page 1 is
        // loaded.
        didSelectSegment();
    }

    private void didChangeSetting() {
        // Unlike didSelectSegment, this clears the list only when hiding it. Showing the list
        // again does not start a load, so the list stays as it was.
        if (isNeedShowSettingView()) {
            mSettingView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            clearListView();
        }
        else {
            mSettingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void didSelectSegment() {
        // -- reset variable
        mCreditTransferData = null;

        // -- clear views
        clearListView();
        setEmptyMessage();
        if (isNeedShowSettingView()) {
            mSettingView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else {
            mSettingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            loadNotificationAtPage(1);
        }
    }

    private void setEmptyMessage() {
        if(mListView == null) {
            return;
        }
        if(getSegment() == 0) {
            mListView.setMessage(R.string.notification_list_unread_empty);
        }
        else {
            mListView.setMessage(R.string.notification_list_others_empty);
        }
    }

    private void clearListView() {
        if(mListView != null) {
            mListView.clearViewsForReloadData();
            mAdapter = null;
        }
    }

    private void updateListView(List<NotificationData> list, int page) {
        // A first page always builds a new adapter from the given list, including the null that
        // onError passes. A later page with rows is appended, or builds the adapter if none
        // exists. An empty or failed later page only refreshes the views.
        if(page == 1) {
            mAdapter = new NotificationAdapter(this, list, mItemListener);
            mListView.setAdapter(mAdapter);
        }
        else if(list != null && list.size() > 0) {
            if (mAdapter == null) {
                mAdapter = new NotificationAdapter(this, list, mItemListener);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.update(list);
                mListView.refreshViews();
            }
        }
        else {
            mListView.refreshViews();
        }
    }

    private void getNotificationListAtResume() {
        // Offline, this returns before the reload flag is reset, so a pending reload request
        // survives until a resume with a connection.
        if(!DApplication.isNetworkConnected()) {
            ViewUtils.toast(this, R.string.message_no_network_connection, ViewUtils.ToastType.NORMAL);
            return;
        }

        boolean needReloadList = false;
        // Reloads when nothing is loaded yet, or when another part of the app has set the reload
        // flag through AppPref. The flag is cleared on every online resume, whether or not it
        // caused the reload.
        if(mAdapter == null || mAdapter.isEmpty()) {
            needReloadList = true;
        }
        else if(AppPref.needsReloadNotificationList()){
            needReloadList = true;
            mListView.clearViewsForReloadData();
        }

        AppPref.setNeedsReloadNotificationList(false);
        if(needReloadList) {
            loadNotificationAtPage(1);
        }
    }

    private void loadNotificationAtPage(int page) {
        if(page == 1) {
            mListView.displayProgress();
        }

        // The segment is captured now and compared again in the callback. Example: a request for
        // segment 2 is sent, then the user picks segment 0 before the answer arrives; 0 does not
        // equal 2, so the answer is ignored.
        final int requestSegment = getSegment();
        final String url = NetworkRequest.getNotificationList(requestSegment, page);
        LogUtils.d(TAG, "notifications:load[" + requestSegment + "] " + page + " -> " + url);

        DataNetworkDirectRequest.requestGet(this, url, new DataNetworkDirectRequest.RequestAPIListener() {
            @Override
            public void onSuccess(String response) {
                int currentSegment = getSegment();
                LogUtils.d(TAG, "notifications:response[" + requestSegment + ":" + currentSegment + "] " + page + " -> " + response);

                if(currentSegment == requestSegment) {
                    List<NotificationData> list = AppParser.parseNotificationList(response);
                    updateListView(list, page);
                }
            }

            @Override
            public void onError(String response, String message) {
                if(getSegment() == requestSegment) {
                    updateListView(null, page);
                }
            }
        });
    }

    private void doApproveTransfer(CreditTransferData transferData, boolean isApprove) {
        displayProgressDialog();
        // Stored so that onReceiveUpdateTransferCredit can update this transfer's status when the
        // service reports back.
        mCreditTransferData = transferData;
        NetworkRequest.startCreditUpdateTransferService(this, String.valueOf(transferData.getId()), isApprove, "", "");
    }

    private void markItemAsRead(NotificationData notification, int position) {
        // Only unread rows act. The row is marked read and redrawn locally before the server call.
        // The NotificationEvent that comes back is only logged.
        if(!notification.isRead()) {
            notification.setRead(true);
            mAdapter.notifyItemChanged(position);
            NetworkRequest.startMarkAsReadNotification(this, notification.getId());
        }
    }

    private void didSelectCouponItem(NotificationData notification) {
        CouponData data = notification.getCouponData();
        int couponId = notification.getResourceId();
        // The coupon carried in the notification is used when present. Otherwise a positive
        // resource id starts a detail fetch, answered by CouponDetailEvent. With neither, the tap
        // does nothing.
        if(data != null) {
            AppRoute.openPromotionDetailActivity(this, data, false);
        }
        else if(couponId > 0) {
            displayProgressDialog();
            NetworkRequest.startGetPromotionDetail(this, String.valueOf(couponId));
        }
    }

    private void didSelectTransferCreditItem(NotificationData notification) {
        CreditTransferData transferData = notification.getTransferData();
        // Pending transfers that are not refunds get the accept/decline dialog. All other
        // transfers open their detail screen.
        if (transferData.isPending() && !transferData.isRefund()) {
            displayPendingTransferDialog(transferData);
        } else {
            AppRoute.openCreditTransferDetailActivity(this, transferData);
        }
    }

    private void didSelectTransactionItem(NotificationData notification) {
        TransactionData transactionData = notification.getTransactionData();
        if(transactionData != null) {
            AppRoute.openTransactionDetailActivity(this, transactionData);
        }
    }
}
