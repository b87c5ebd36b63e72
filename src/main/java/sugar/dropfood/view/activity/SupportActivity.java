/*
 * Support screen with two tabs: a FAQ list loaded from the network and a contact panel of buttons
 * that hand off to the dialer, a mail app or a browser. onCreate wires the tabs and both panels,
 * then selects the FAQ tab; selectFaq and selectContact switch which panel is visible. Each
 * onResume asks getSupportListHistory for the FAQs, which skips the request while one is in flight
 * or once a non-empty list is loaded. Tapping a FAQ row opens a SupportDetailDialog through
 * didItemClick.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.DataNetworkDirectRequest;
import sugar.dropfood.data.SupportData;
import sugar.dropfood.util.IntentUtil;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;
import sugar.dropfood.view.adapter.SupportListAdapter;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.component.RippleButtonView;
import sugar.dropfood.view.component.RippleTextView;
import sugar.dropfood.view.dialog.SupportDetailDialog;

public class SupportActivity extends BaseActivity implements BaseRecycleViewAdapter.OnItemListener<SupportData> {

    private static final String TAG = SupportActivity.class.getSimpleName();

    /**
     * Holds the parsed FAQs; it starts empty so the first onResume fetches them, and it stays
     * empty or null after a failed or empty load so the next resume tries again.
     */
    private List<SupportData> mSupportList;
    private RippleTextView mTabFAQs;
    private RippleTextView mTabContact;
    private RecycleViewWithNoData mListView;
    private View mContactContainer;

    /**
     * True from the moment a FAQ request is sent until its success or error callback runs, so a
     * resume in between does not send a second request.
     */
    private boolean isLoading = false;

    public SupportActivity() {
        mActivityType = ActivityType.SupportActivity;
        mSupportList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackViewName("support");
        addBackButtonEvent();
        setupTabs();
        setupForFAQs();
        setupForContact();
        // Must follow setupForFAQs and setupForContact, because it changes the visibility of
        // mListView and mContactContainer, which are only looked up there.
        selectFaq();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportListHistory();
    }

    /**
     * Items click
     */
    @Override
    public void didItemClick(SupportData data, int position) {
        // Rows without data are ignored, and each tap builds a new dialog.
        if (data != null) {
            SupportDetailDialog dialog = new SupportDetailDialog(this);
            dialog.showInfo(data);
        }
    }

    /**
     * Setup tab
     */
    private void setupTabs() {
        // FAQs
        mTabFAQs = findViewById(R.id.support_tab_faq);
        mTabFAQs.getTextView().setText(R.string.support_tab_faq);
        mTabFAQs.getRippleView().setOnRippleCompleteListener(view -> selectFaq());

        // CONTACT
        mTabContact = findViewById(R.id.support_tab_contact);
        mTabContact.getTextView().setText(R.string.support_tab_contact);
        mTabContact.getRippleView().setOnRippleCompleteListener(view -> selectContact());
    }

    /**
     * Select FAQs
     */
    private void selectFaq() {
        mTabFAQs.setSelected(true);
        mTabContact.setSelected(false);
        mListView.setVisibility(View.VISIBLE);
        mContactContainer.setVisibility(View.GONE);
    }

    /**
     * Select contact us
     */
    private void selectContact() {
        mTabFAQs.setSelected(false);
        mTabContact.setSelected(true);
        mListView.setVisibility(View.GONE);
        mContactContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Setup for FAQ
     */
    private void setupForFAQs() {
        mListView = findViewById(R.id.support_faq_list);
        mListView.setRecycleViewPadding(0, 16, 0, 14);
        mListView.getList().setHasFixedSize(false);
        mListView.setCanShowEmptyView(false);
    }

    /**
     * Setup for Contact
     */
    private void setupForContact() {
        mContactContainer = findViewById(R.id.support_contact_container);

        // Phone
        RippleButtonView phoneButton = findViewById(R.id.support_btn_phone);
        phoneButton.setOnRippleCompleteListener(view -> IntentUtil.openDialer(this, getString(R.string.support_contact_phone)));

        // Contact
        RippleButtonView contactButton = findViewById(R.id.support_btn_contact);
        contactButton.setOnRippleCompleteListener(view -> openMailApp(getString(R.string.support_contact_email)));

        // Facebook
        RippleButtonView fbButton = findViewById(R.id.support_btn_fb);
        fbButton.setOnRippleCompleteListener(view -> openBrowser(getString(R.string.support_contact_fb)));

        // Web
        RippleButtonView webButton = findViewById(R.id.support_btn_web);
        webButton.setOnRippleCompleteListener(view -> openBrowser(getString(R.string.support_contact_web)));
    }

    /**
     * Get support List History
     */
    private void getSupportListHistory() {
        // Example: the first resume with an empty list sends the request; a later resume returns
        // here after a non-empty parse, as does a resume while isLoading is still true.
        if (isLoading || (mSupportList != null && !mSupportList.isEmpty())) return;
        isLoading = true;
        if (mListView != null) {
            mListView.displayProgress();
        }

        DataNetworkDirectRequest.requestGet(this, NetworkRequest.getFaqs(), new DataNetworkDirectRequest.RequestAPIListener() {
            @Override
            public void onSuccess(String response) {
                isLoading = false;
                // The parsed list replaces the field and backs a new adapter, so a later resume
                // sees it and does not reload.
                mSupportList = AppParser.parseSupportList(response);
                if (mListView != null) {
                    SupportListAdapter adapter = new SupportListAdapter(SupportActivity.this, mSupportList, SupportActivity.this);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String code, String message) {
                LogUtils.d(TAG, "Load supports error ->" + " " + message);
                isLoading = false;
                // The list is left untouched, so the next onResume retries the request.
                if (mListView != null) mListView.hideProgress();
            }
        });
    }

    /**
     * Open Browser
     */
    private void openBrowser(final String data) {
        String url = data;
        if (data.startsWith("www")) {
            url = "https://" + data;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Open Mail to
     */
    private void openMailApp(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in one;
        // subject and body start blank.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        // The chooser shows a titled list so the user picks which app sends the message.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.support_send_mail_title)));
    }
}
