/*
 * Lets the user pick a phone contact, loading the device's phone numbers once contacts permission
 * is granted, and hands the chosen ContactData back to the caller as an activity result. onResume
 * calls refreshViews, which keeps an already loaded list, loads it through getContactList, or
 * shows the permission prompt whose button requests access. Each search box change runs
 * searchContactByName, which filters the cached mContactDataList. When nothing matches and the
 * text is a Vietnamese mobile number, it offers a new entry for that number. Tapping any row goes
 * through mContactListener, which returns the contact under "SERVICE_CONTACT" with result code 163
 * and finishes.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torveno.tasker.DefaultTask;
import com.torveno.tasker.TaskFinisher;
import com.torveno.tasker.Tasker;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.util.PermissionUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.adapter.ContactAdapter;
import sugar.dropfood.view.component.EmptyListView;
import sugar.dropfood.view.component.SearchBoxView;

public class SearchContactActivity extends BaseActivity {
    /**
     * When true, the signed-in user's own number is dropped from the loaded list and refused when
     * typed. It comes from the "CONTACT_SKIP_OWNER" extra and defaults to false.
     */
    private boolean mSkipOwner = false;
    /**
     * These flags make sure the list-open event and the permission-missing event are each tracked
     * at most once per activity instance, even though refreshViews runs on every resume.
     */
    private boolean didTrackList = false;
    private boolean didTrackEmpty = false;

    public SearchContactActivity() {
        mActivityType = ActivityType.SearchContactActivity;
    }

    private SearchBoxView mSearchBox;
    private RecyclerView mContactList;
    private EmptyListView mPermissionView;
    private View mEmptyView;
    private TextView mEmptyMessage;
    private TextView mEmptyKeyword;
    /**
     * Holds the full address book list. It starts empty and is replaced wholesale by
     * getContactList, so searches always filter this list, never the subset currently on screen.
     */
    private List<ContactData> mContactDataList;
    private ContactAdapter mContactListAdapter;
    /**
     * Opened and closed within a single run of the load task.
     */
    private Cursor mPhones;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackViewName("contacts");

        // getExtras can return null when the activity is launched without extras; mSkipOwner then
        // keeps its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSkipOwner = bundle.getBoolean("CONTACT_SKIP_OWNER", false);
        }

        mContactDataList = new ArrayList<>();
        mSearchBox = findViewById(R.id.activity_search_contact_search_box);
        mSearchBox.setSearchBoxHint(getString(R.string.contact_list_search_box_hint));
        mSearchBox.setSearchBoxListener(text -> searchContactByName(text));

        Button btnCancel = findViewById(R.id.activity_search_contact_cancel);
        btnCancel.setOnClickListener(v -> {
            finish();
        });

        mContactList = findViewById(R.id.activity_search_contact_list);
        mContactList.setLayoutManager(ViewUtils.verticalLayoutManager(this));

        mPermissionView = findViewById(R.id.llPermissionView);
        mPermissionView.setMessage(getString(R.string.contact_list_not_permission));
        mPermissionView.setAction(getString(R.string.contact_list_btn_permission), v -> {
            PermissionUtils.requestContacts(SearchContactActivity.this);
        });
        // Both overlays start hidden; refreshViews, called from onResume, decides which one to
        // show.
        mPermissionView.setVisibility(View.GONE);

        mEmptyView = findViewById(R.id.activity_search_contact_empty);
        mEmptyView.setVisibility(View.GONE);
        mEmptyMessage = findViewById(R.id.tvContactEmptyMessage);
        mEmptyKeyword = findViewById(R.id.tvContactKeyword);
    }

    // ----------------------------------------------------------------------------------
    // ------------------------------- HANDLE DATA ------------------------------
    // ----------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the permission request re-checks access and
        // loads the list.
        refreshViews();
    }

    private void refreshViews() {
        // A non-empty list means contacts were already loaded, so no new query is made. A device
        // with no phone rows leaves the list empty, so it is queried again on each resume.
        if (mContactDataList != null && !mContactDataList.isEmpty()) {
            if (!didTrackList){
                didTrackList = true;
                trackEventOpen("topup_contactlist");
            }
            showPermissionView(false);
        }else {
            boolean isContact = PermissionUtils.checkContacts(this);
            if (isContact) {
                if (!didTrackList){
                    didTrackList = true;
                    trackEventOpen("topup_contactlist");
                }
                showPermissionView(false);
                getContactList();
            } else {
                if (!didTrackEmpty){
                    didTrackEmpty = true;
                    trackEventOpen("topup_contactempty");
                }
                showPermissionView(true);
            }
        }
    }

    private void showPermissionView(boolean isShow) {
        if (mPermissionView != null) {
            if (isShow) {
                mPermissionView.setVisibility(View.VISIBLE);
            } else {
                mPermissionView.setVisibility(View.GONE);
            }
        }
    }

    private void showEmptyContactView(boolean isShow, String message, String keyword) {
        if (isShow) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyMessage.setText(message);
            mEmptyKeyword.setText(keyword);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Queries every phone row, sorted by display name, and turns each row into one ContactData, so
     * a contact with three numbers yields three entries. The finisher then builds a fresh adapter
     * from mContactDataList once the task body has replaced it.
     */
    private void getContactList() {
        Tasker.create()
                .addUITask(new DefaultTask() {
                    @Override
                    public Object run() {
                        mPhones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
                        String ownerPhone = AppPref.getUserPhone();
                        List<ContactData> tempList = new ArrayList<>();
                        while (mPhones.moveToNext()) {
                            ContactData contactData = new ContactData();
                            String name = mPhones.getString(mPhones.getColumnIndex("display_name"));
                            // "data1" is ContactsContract's generic data column, which holds the
                            // number for phone rows.
                            String phoneNumber = mPhones.getString(mPhones.getColumnIndex("data1"));
                            contactData.setName(name);
                            contactData.setPhoneNumber(StringUtils.formatPhone(phoneNumber));
                            contactData.setFromBooks(true);
                            contactData.setOwner(false);
                            // The check compares the raw number rather than the formatted one. On
                            // a match, the entry stores the user's saved phone instead of the
                            // formatted number, and falls back to the user's display name when the
                            // contact has no name.
                            if (StringUtils.isSamePhone(ownerPhone, phoneNumber)) {
                                if ( TextUtils.isEmpty(contactData.getName())) {
                                    contactData.setName(AppPref.getUserDisplayName());
                                }
                                contactData.setPhoneNumber(ownerPhone);
                                contactData.setOwner(true);
                                contactData.setHasAccount(true);
                            }
                            // The skip happens after owner marking, so only a row recognised as
                            // the user's own number is left out.
                            if (mSkipOwner && contactData.isOwner()) {
                                continue;
                            }
                            tempList.add(contactData);
                        }
                        mPhones.close();
                        // The list is swapped in only after the whole cursor is read, so a search
                        // that runs before this point filters the previous list.
                        mContactDataList = tempList;
                        return null;
                    }
                })
                .addFinisher(new TaskFinisher() {
                    @Override
                    public void finished(List<Exception> list) {
                        mContactListAdapter = new ContactAdapter(SearchContactActivity.this, mContactDataList, mContactListener);
                        mContactList.setAdapter(mContactListAdapter);
                        mContactListAdapter.notifyDataSetChanged();
                    }
                }).run();
    }

    /**
     * Result code 163 and the "SERVICE_CONTACT" key are exactly what
     * ServiceCreditActivity.onActivityResult checks before it reads the contact.
     */
    private ContactAdapter.ContactListListener mContactListener = contactData -> {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SERVICE_CONTACT", contactData);
        intent.putExtras(bundle);
        setResult(163, intent);
        finish();
    };

    // ----------------------------------------------------------------------------------
    // ------------------------------- HANDLE SEARCH ------------------------------
    // ----------------------------------------------------------------------------------
    private void searchContactByName(String original) {
        // The search rebuilds the adapter on every keystroke from either the full list or a
        // filtered copy. Filtering uses ContactData.isMatchedFilter on the lowercased, trimmed
        // query; the untrimmed text is kept for display as the keyword.
        List<ContactData> tempList = new ArrayList<>();
        String name = original.toLowerCase().trim();
        if (name.isEmpty()) {
            // An empty query shows the full list again and restores the permission prompt based on
            // the current permission state.
            tempList = mContactDataList;
            showEmptyContactView(false, null, null);
            boolean isContact = PermissionUtils.checkContacts(this);
            showPermissionView(!isContact);
        } else {
            for (ContactData contactData : mContactDataList) {
                if (contactData.isMatchedFilter(name)) {
                    tempList.add(contactData);
                }
            }
            if (tempList.isEmpty()) {
                // Typing a number that matches no contact offers a single unsaved entry, marked as
                // not from the address book. Its name is empty unless the number is the user's
                // own.
                if (StringUtils.isVietnamMobilePhone(name)) {
                    String phoneNumber = StringUtils.formatPhone(name);
                    ContactData contactData = new ContactData();
                    contactData.setPhoneNumber(phoneNumber);
                    contactData.setFromBooks(false);
                    String ownerPhone = AppPref.getUserPhone();
                    if (StringUtils.isSamePhone(ownerPhone, phoneNumber)) {
                        contactData.setName(AppPref.getUserDisplayName());
                        contactData.setOwner(true);
                        contactData.setHasAccount(true);
                    } else {
                        contactData.setName("");
                        contactData.setOwner(false);
                        contactData.setHasAccount(false);
                    }
                    // When owners are skipped, the typed owner number is not added. The list stays
                    // empty and an error message is shown with the typed text as the keyword.
                    if (mSkipOwner && contactData.isOwner()) {
                        String message = getString(R.string.contact_list_error_choose_yours);
                        showEmptyContactView(true, message, original);
                    } else {
                        // The new entry is shown together with a hint message; no keyword is
                        // passed, so the keyword view is set to null.
                        trackEventOpen("topup_contactselect");
                        tempList.add(contactData);
                        String message = getString(R.string.contact_list_new_item);
                        showEmptyContactView(true, message, null);
                    }
                } else {
                    String message = getString(R.string.contact_list_not_found);
                    showEmptyContactView(true, message, original);
                }
            } else {
                showEmptyContactView(false, null, null);
            }
            // The permission prompt stays hidden for any non-empty query, because results can then
            // come from typed numbers alone.
            showPermissionView(false);
        }
        mContactListAdapter = new ContactAdapter(this, tempList, mContactListener);
        mContactList.setAdapter(mContactListAdapter);
        mContactListAdapter.notifyDataSetChanged();
    }

}
