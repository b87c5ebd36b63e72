/*
 * Static front for one process-wide bus. Register, unregister and post all go through a lazily
 * created MainThreadBus, so events are delivered on the main thread. Each call catches and logs
 * any exception instead of throwing it to the caller.
 */
package sugar.dropfood.util.bus;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import sugar.dropfood.util.LogUtils;

public class AppBus {
    private final static String TAG = AppBus.class.getSimpleName();
    private static MainThreadBus instance = null;
    private static HashMap<Integer, String> clientList = null;

    private AppBus() {
        instance = new MainThreadBus();
    }

    /**
     * Created on first use, synchronized so that threads posting and registering at once share one
     * instance.
     */
    private static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new MainThreadBus();
        }
        return instance;
    }

    public static void register(Object actor) {
        try {
            getInstance().register(actor);
        } catch (Exception ex) {
            LogUtils.e(TAG, "bus:register[exception] " + ex.getMessage());
        }
    }

    public static void unregister(Object actor) {
        try {
            getInstance().unregister(actor);
        } catch (Exception ex) {
            LogUtils.e(TAG, "bus:unregister[exception] " + ex.getMessage());
        }
    }

    public static void post(Object event) {
        try {
            // A failed post is only logged, so the caller cannot tell that delivery failed.
            getInstance().post(event);
        } catch (Exception ex) {
            LogUtils.e(TAG, "bus:post[exception] " + ex.getMessage());
        }
    }

}
