/*
 * Displays the user's invitation code and lets them copy and share it. The code comes from AppPref
 * when it is stored there. Otherwise the profile is requested over the network, and the code
 * arrives in a ProfileEvent on AppBus. Both the copy and the share buttons copy the code to the
 * clipboard, then show a confirmation whose positive button opens a text share chooser.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.ProfileEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.ClipboardUtil;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

public class InviteFriendActivity extends BaseActivity {

    /**
     * Also the source of the code for copying and sharing, so until a code is shown those actions
     * use whatever text the view currently holds.
     */
    private TextView tvYourCode;

    public InviteFriendActivity() {
        this.mActivityType = ActivityType.InviteFriendActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackViewName("invite_friends");

        // Back button event
        addBackButtonEvent();

        tvYourCode = findViewById(R.id.tvYourCode);

        ImageButton copyImageButton = findViewById(R.id.ibCopy);
        // The copy icon and the share button run the same flow; only the share button records a
        // tracking event.
        copyImageButton.setOnClickListener((View v) -> {
            copyMessageAndShare();
        });

        Button shareButton = findViewById(R.id.btnShare);
        // A null transformation method shows the label exactly as written, without a
        // transformation such as all caps.
        shareButton.setTransformationMethod(null);
        shareButton.setOnClickListener((View v) -> {
            trackEvent("send_code", "invite_friends");
            copyMessageAndShare();
        });

        trackEventOpen("invite_friends");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registering before getUserInvitationCode ensures the profile response from a network
        // fetch is delivered here.
        AppBus.register(this);
        getUserInvitationCode();
    }

    @Override
    public void onStop(){
        super.onStop();
        AppBus.unregister(this);
    }

    @Subscribe
    public void onReceiveProfile(ProfileEvent event) {
        // On failure the previous text stays but is made non-selectable; success assumes getData()
        // is non-null.
        if (event.isSuccess()) {
            String inviteCode = event.getData().getInviteCode();
            tvYourCode.setText(inviteCode);
            tvYourCode.setTextIsSelectable(true);
        } else {
            tvYourCode.setTextIsSelectable(false);
        }
    }

    private void getUserInvitationCode() {
        String invitationCode = AppPref.getInviteCode();
        // A null or empty stored code triggers a profile fetch, and its result is handled in
        // onReceiveProfile.
        if (TextUtils.isEmpty(invitationCode)) {
            // fetch the profile, which carries the invitation code
            NetworkRequest.startGetMyProfile(InviteFriendActivity.this);
        } else {
            tvYourCode.setText(invitationCode);
            tvYourCode.setTextIsSelectable(true);
        }
    }

    private void copyMessageAndShare() {
        String message = getString(R.string.home_invite_friend_message_for_sharing);
        // Every ":code" in the template is replaced with the shown code; for example, "Use :code
        // now" with code AB12 becomes "Use AB12 now". Declared final so the anonymous listener can
        // capture it.
        final String finalMessage = message.replace(":code", tvYourCode.getText().toString());

        // The clipboard receives only the bare code, not the full message, under an empty label.
        ClipboardUtil.copyToClipboard(InviteFriendActivity.this, "", tvYourCode.getText().toString());
        // The copy has already happened, so cancelling this dialog only skips the share step.
        new SimpleConfirmationDialog.Builder(InviteFriendActivity.this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.home_invite_friend_message_has_been_copy)
                .setNegative(R.string.btn_cancel)
                .setPositive(R.string.btn_share, new SimpleConfirmationDialog.OnDialogListener() {
                    @Override
                    public void onPositiveAction() {
                        createInvitationIntent(finalMessage);
                    }
                })
                .show();
    }

    private void createInvitationIntent(String message) {

        android.content.Intent sendIntent = new android.content.Intent();
        // ACTION_SEND with type text/plain, wrapped in a chooser so the user picks the receiving
        // app each time.
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dropfoods Invitation Code");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        startActivity(android.content.Intent.createChooser(sendIntent, "Share via"));
    }
}
