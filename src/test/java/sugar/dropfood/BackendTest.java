package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.controller.event.AuthEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;

/** The app's own network path (NetworkRequest, DataNetworkService, NetworkResponseBus, AppBus) against the stand-in backend. */
public class BackendTest extends AppTest {
    private final List<AuthEvent> mEvents = new ArrayList<>();

    @Subscribe
    public void onAuth(AuthEvent event) {
        mEvents.add(event);
    }

    @Test
    public void signInWithTheRightPinAndRefuseAWrongOne() {
        AppPref.saveSettingsLang("en"); // the Splash's part
        AppBus.register(this);
        NetworkRequest.startSignIn(RuntimeEnvironment.getApplication(), "+84901234567", "999999");
        Host.waitFor(() -> mEvents.size() == 1);
        assertFalse(mEvents.get(0).isSuccess());
        assertTrue(mEvents.get(0).getMessage().length() > 0);

        NetworkRequest.startSignIn(RuntimeEnvironment.getApplication(), "+84901234567", "123456");
        Host.waitFor(() -> mEvents.size() == 2);
        assertTrue(mEvents.get(1).isSuccess());
        assertEquals("+84901234567", AppPref.getUserPhone());
        AppBus.unregister(this);
    }
}
