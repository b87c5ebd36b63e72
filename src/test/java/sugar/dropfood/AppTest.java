package sugar.dropfood;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import github.nisrulz.qreader.QREader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import sugar.dropfood.util.SocketManager;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseMessageDialog;

/**
 * Each test as a fresh process of the app: its content providers created before it, and after it its screens
 * destroyed and the static singletons dropped that the next process would not have (Robolectric resets the
 * app's prefs and the Android side, not the app's own statics).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void startProcess() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void endProcess() {
        String phone = AppPref.getUserPhone();
        try {
            Host.closeAll();
        } finally {
            dropSingletons();
        }
        // the server has let go of this process's socket before the next one counts its subscribers
        if (phone != null) {
            Host.waitFor(() -> Host.SERVER.subscribers(phone) == 0);
        }
    }

    private static void dropSingletons() {
        // the websocket and its manager (an earlier user's socket, a configuration answer never taken)
        SocketManager.stop();
        ReflectionHelpers.setStaticField(SocketManager.class, "mDefaultInstance", null);
        Host.waitFor(() -> !AsyncHttpClient.getDefaultInstance().getServer().isRunning());
        ReflectionHelpers.setStaticField(AppBus.class, "instance", null);
        ReflectionHelpers.setStaticField(BaseMessageDialog.class, "DIALOG_CACHED", null);
        ReflectionHelpers.setStaticField(QREader.class, "sRunning", null);
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        if (picasso != null) {
            picasso.shutdown();
        }
    }
}
