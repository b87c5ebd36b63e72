/*
 * Carries a notification request's status and message together with the NotificationData it
 * returned, null until set.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.data.NotificationData;

public class NotificationEvent extends BaseEvent {
    private NotificationData data;

    public void setData(NotificationData data) {
        this.data = data;
    }

    public NotificationData getData() {
        return data;
    }
}
