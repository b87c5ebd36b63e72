package sugar.dropfood.util.bus;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus that always dispatches posted events on the main thread.
 */
public class MainThreadBus extends EventBus {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        // If we are in the main thread, dispatch the event
        // If we are not in the main thread, handler.post() our event dispatch
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // Posts from other threads are queued behind pending main-looper work, so they are
            // delivered later than the call. The qualified super.post avoids re-entering this
            // override.
            handler.post(() -> MainThreadBus.super.post(event));
        }
    }
}
