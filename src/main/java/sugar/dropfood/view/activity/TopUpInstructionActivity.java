/*
 * A screen whose only behaviour is wiring the back button and logging one view name and one open
 * event when it is created.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;

import sugar.dropfood.view.BaseActivity;

public class TopUpInstructionActivity extends BaseActivity {

    public TopUpInstructionActivity() {
        mActivityType = ActivityType.TopUpInstructionActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();
        trackViewName("home_instrument");
        trackEventOpen("home_instruction");
    }
}
