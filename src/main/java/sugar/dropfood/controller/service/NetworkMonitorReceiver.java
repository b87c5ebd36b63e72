/*
 * Reacts to connectivity-change broadcasts while registered. Each broadcast posts a
 * NetworkMonitorEvent on AppBus telling whether an active network is connected, and starts
 * SocketManager when one is. register and unregister should be called on the same context, since
 * Android throws when unregistering a receiver that was never registered there.
 */
package sugar.dropfood.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import sugar.dropfood.controller.event.NetworkMonitorEvent;
import sugar.dropfood.util.SocketManager;
import sugar.dropfood.util.bus.AppBus;

/*
  Monitor network connect/disconnect state
 */

public class NetworkMonitorReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkMonitorReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network, for example with every network off, is treated as
            // disconnected.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            NetworkMonitorEvent event = new NetworkMonitorEvent();
            if (networkInfo != null && networkInfo.isConnected()) {
                event.setConnected(true);
                Log.d(TAG, "network[connected]");

                // SocketManager.start() runs on every broadcast that finds a connected network,
                // not only on the change from disconnected.
                SocketManager.start();

            } else {
                event.setConnected(false);
                Log.d(TAG, "network[disconnected]");
            }

            // The event is posted for both states, so subscribers see disconnects as well as
            // reconnects.
            AppBus.post(event);

        } catch (Exception e) {
            // Any failure, such as the system service lookup, is only printed, and no event is
            // posted for that broadcast.
            e.printStackTrace();
        }
    }

    public void register(Context context) {
        // A null context is ignored, leaving the receiver unregistered.
        if (context != null)
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        if (context != null)
            context.unregisterReceiver(this);
    }
}
