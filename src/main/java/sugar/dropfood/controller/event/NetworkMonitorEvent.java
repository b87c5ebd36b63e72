/*
 * Reports whether the network is connected; unlike the request events, it has no client, status or
 * message.
 */
package sugar.dropfood.controller.event;

/**
 * Network monitor event
 */
public class NetworkMonitorEvent {
    private boolean isConnected;

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
