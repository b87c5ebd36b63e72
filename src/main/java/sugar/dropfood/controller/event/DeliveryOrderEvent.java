/*
 * Result of a delivery-order request with the order's data; each is* method checks the client key,
 * so one event type serves status, payment, cancel and booking requests.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.data.DeliveryOrderData;

public class DeliveryOrderEvent extends BaseEvent {
    private DeliveryOrderData data;

    public void setData(DeliveryOrderData data) {
        this.data = data;
    }

    public DeliveryOrderData getData() {
        return data;
    }

    /**
     * Matches are exact and case-sensitive, through isRequest.
     */
    public boolean isGetStatus() {
        return isRequest("GET_DELIVERY_ORDER_STATUS");
    }

    public boolean isRequestPayment() {
        return isRequest("POST_DELIVERY_REQUEST_PAYMENT");
    }

    public boolean isRequestCancel() {
        return isRequest("POST_DELIVERY_REQUEST_CANCEL");
    }

    public boolean isRequestBooking() {
        return isRequest("POST_DELIVERY_BOOKING");
    }
}
