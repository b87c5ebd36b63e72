/*
 * Transaction detail screen that renders either a regular transaction or a credit transfer,
 * whichever the launching intent supplies. onCreate decodes the extras and looks up six section
 * views; onResume fills them each time the screen comes to the front. A regular transaction is
 * passed to every section, while a credit transfer fills the header, info and transfer sections
 * and hides the coupon, mobile recharge and mobile card sections.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.view.View;

import sugar.dropfood.R;
import sugar.dropfood.controller.AppParser;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.TransactionDetailCouponView;
import sugar.dropfood.view.component.TransactionDetailCreditTransferView;
import sugar.dropfood.view.component.TransactionDetailHeaderView;
import sugar.dropfood.view.component.TransactionDetailInfoView;
import sugar.dropfood.view.component.TransactionDetailMobileCardView;
import sugar.dropfood.view.component.TransactionDetailMobileRechargeView;

public class TransactionDetailActivity extends BaseActivity {

    private TransactionData mTransactionData;
    private CreditTransferData mCreditTransferData;

    private TransactionDetailHeaderView mHeaderView;
    private TransactionDetailInfoView mInfoView;
    private TransactionDetailCouponView mCouponView;
    private TransactionDetailMobileRechargeView mMobileRechargeView;
    private TransactionDetailMobileCardView mMobileCardView;
    private TransactionDetailCreditTransferView mCreditTransferView;

    public TransactionDetailActivity() {
        mActivityType = ActivityType.TransactionDetailActivity;
    }

    /**
     * On Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackViewName("detail_transaction");
        addBackButtonEvent();

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // A missing "p_transaction" extra yields an empty string, which is still handed to the
            // parser.
            String rawData = args.getString("p_transaction", "");
            this.mTransactionData = AppParser.parseTransactionData(rawData);
            // The parcelable transfer is read only when no transaction could be parsed, so a
            // parsed transaction wins if both extras are present.
            if (this.mTransactionData == null) {
                this.mCreditTransferData = args.getParcelable("p_is_transfer");
            }
        }

        // Find out views
        this.mHeaderView = findViewById(R.id.transaction_detail_header);
        this.mInfoView = findViewById(R.id.transaction_detail_info);
        this.mCouponView = findViewById(R.id.transaction_detail_coupon);
        this.mMobileRechargeView = findViewById(R.id.transaction_detail_mobile_recharge);
        this.mMobileCardView = findViewById(R.id.transaction_detail_mobile_card);
        this.mCreditTransferView = findViewById(R.id.transaction_detail_credit_transfer);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no extras, or neither value decoded, both branches are skipped and every section is
        // left untouched.
        if (mTransactionData != null) {
            this.mHeaderView.displayValues(this.mTransactionData);
            this.mInfoView.displayValues(this.mTransactionData);
            this.mCouponView.displayValues(this.mTransactionData);
            this.mMobileRechargeView.displayValues(this.mTransactionData);
            this.mMobileCardView.displayValues(this.mTransactionData);
            this.mCreditTransferView.displayValues(this.mTransactionData);

        } else if (this.mCreditTransferData != null) {
            this.mHeaderView.displayValues(this.mCreditTransferData);
            this.mInfoView.displayValues(this.mCreditTransferData);
            this.mCouponView.setVisibility(View.GONE);
            this.mMobileRechargeView.setVisibility(View.GONE);
            this.mMobileCardView.setVisibility(View.GONE);
            // The transfer section uses its own displayCreditTransfer method rather than the
            // displayValues overload used by the header and info views.
            this.mCreditTransferView.displayCreditTransfer(this.mCreditTransferData);
        }
    }
}
