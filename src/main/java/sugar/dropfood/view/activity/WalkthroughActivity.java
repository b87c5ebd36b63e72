/*
 * Intro screen that waits for WalkthroughView to report completion or skipping and then routes the
 * user to home or login.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;

import sugar.dropfood.R;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.WalkthroughView;

public class WalkthroughActivity extends BaseActivity {

    private WalkthroughView mContentView;

    public WalkthroughActivity() {
        mActivityType = ActivityType.WalkthroughActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackViewName("walkthrough");

        mContentView = findViewById(R.id.activity_walkthrough_content);
        mContentView.setListener(new WalkthroughView.WalkThroughListener() {

            @Override
            public void complete() {
                // Only completing sets the shown flag; skipping leaves it untouched.
                AppPref.markShowedWalkthrough(true);
                openNext();
            }

            @Override
            public void skip() {
                openNext();
            }
        });
    }

    /**
     * Open Next screen
     */
    private void openNext() {

        if (AppPref.isLoggedIn()) {
            AppRoute.switchHomeView(this);
        } else {
            AppRoute.switchLogin(this);
        }

        // Finishing removes the walkthrough, so going back from the next screen does not return
        // here.
        finish();
    }
}
