/*
 * Bottom sheet with three notification switches (transaction, promotion and news) whose starting
 * positions come from the values stored in AppPref. Apply dismisses, writes all three switch
 * states back to AppPref, then calls the optional OnConfirmSettingsListener. Close cancels the
 * dialog and saves nothing. Each Builder.show() call builds a fresh dialog through create().
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import sugar.dropfood.R;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.component.SettingButtonView;

public class NotificationSettingsDialog extends Dialog implements DialogInterface {

    /**
     * Called only from Apply, after all three settings have been written to AppPref.
     */
    public interface OnConfirmSettingsListener {
        void onConfirmed();
    }

    public static class Builder {
        private Context mContext;
        private NotificationSettingsDialog dialog;
        private OnConfirmSettingsListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(OnConfirmSettingsListener listener) {
            this.mListener = listener;
            return this;
        }

        public NotificationSettingsDialog create() {

            View alertLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_notification_settings, null);
            dialog = new NotificationSettingsDialog(mContext);
            dialog.setContentView(alertLayout);

            // Stored values set the initial switch positions; a change made on a switch is not
            // saved until Apply.
            boolean transactionEnable = AppPref.isEnableTransactionNotification();
            boolean promotionEnable = AppPref.isEnablePromotionNotification();
            boolean newsEnable = AppPref.isEnableNewsNotification();

            final SettingButtonView transactionSetting = alertLayout.findViewById(R.id.notification_setting_transaction);
            transactionSetting.setSwitchActionValue(transactionEnable);

            final SettingButtonView promotionSetting = alertLayout.findViewById(R.id.notification_setting_promotion);
            promotionSetting.setSwitchActionValue(promotionEnable);

            final SettingButtonView newsSetting = alertLayout.findViewById(R.id.notification_setting_news);
            newsSetting.setSwitchActionValue(newsEnable);

            // cancel() rather than dismiss(), so a cancel listener set on the dialog also fires;
            // no setting is written.
            alertLayout.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.cancel());
            alertLayout.findViewById(R.id.btnApply).setOnClickListener(v -> {
                dialog.dismiss();

                // Switch states are read at click time through the captured final views, so what
                // is saved is where the user left each switch.
                AppPref.saveSettingTransactionNotification(transactionSetting.isSwitchEnable());
                AppPref.saveSettingPromotionNotification(promotionSetting.isSwitchEnable());
                AppPref.saveSettingNewsNotification(newsSetting.isSwitchEnable());

                if (mListener != null) {
                    mListener.onConfirmed();
                }
            });

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);

            Window window = dialog.getWindow();
            // Sheet animation and a transparent background; the attributes below anchor the window
            // to the bottom edge at full display width.
            window.setWindowAnimations(R.style.ios_sheet_anim);
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.width = displaymetrics.widthPixels;
            wlmp.gravity = Gravity.BOTTOM;
            wlmp.y = 0;

            window.setAttributes(wlmp);

            // The root view's minimum width matches the display width, so the content stretches
            // across the whole sheet.
            alertLayout.setMinimumWidth(displaymetrics.widthPixels);

            return dialog;
        }

        public NotificationSettingsDialog show() {
            dialog = create();
            dialog.show();

            return dialog;
        }

    }

    public NotificationSettingsDialog(Context context) {
        super(context, R.style.ios_sheet_style);
    }

}
