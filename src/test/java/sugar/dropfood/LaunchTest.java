/*
 * Checks the first launch and that every screen layout inflates, driving the app through Host. The
 * first test launches Splash, expects it to store English and start the walkthrough, taps through
 * to the phone screen, then launches again to show that the stored walkthrough flag skips it. The
 * second uses a launched Splash only as a themed context for inflating each layout that the
 * activity and fragment type enums name.
 */
package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;

import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.BaseFragment;
import sugar.dropfood.view.activity.AuthUsernameActivity;
import sugar.dropfood.view.activity.SplashActivity;
import sugar.dropfood.view.activity.WalkthroughActivity;

/** Job 1 (first launch) and the screens' layouts. */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchChoosesLanguageAndWalksThroughToThePhoneScreen() {
        Host.launch(SplashActivity.class);
        // Checked straight after launch, so Splash must store the language during setup or the
        // single looper step that launch runs.
        assertEquals("en", AppPref.getSettingsLang());

        WalkthroughActivity walkthrough = Host.next(WalkthroughActivity.class);
        Host.tap(walkthrough.findViewById(R.id.view_walkthrough_button_login));
        // This stored flag is what lets the second launch below go straight to the phone screen.
        assertTrue(AppPref.isShowedWalkthrough());
        AuthUsernameActivity phone = Host.next(AuthUsernameActivity.class);
        assertNotNull(phone.findViewById(R.id.auth_username));

        // a new launch skips the walkthrough
        Host.launch(SplashActivity.class);
        // Host.next only accepts an AuthUsernameActivity intent, so if Splash started the
        // walkthrough again the wait would fail with "timed out" after 15 seconds.
        Host.next(AuthUsernameActivity.class);
    }

    @Test
    public void everyScreenLayoutInflates() {
        BaseActivity host = Host.launch(SplashActivity.class).get();
        LayoutInflater inflater = LayoutInflater.from(host);
        for (BaseActivity.ActivityType type : BaseActivity.ActivityType.values()) {
            // With a null parent the root's layout params are dropped, but a broken layout still
            // throws here; the type's name labels whichever one fails.
            View view = inflater.inflate(type.getLayoutId(), null);
            assertNotNull(type.getName(), view);
        }
        for (BaseFragment.FragmentType type : BaseFragment.FragmentType.values()) {
            assertNotNull(type.getName(), inflater.inflate(type.getLayoutId(), null));
        }
    }
}
