/*
 * Result of a QR-code submission or a purchase confirmation, carrying a simple order.
 */
package sugar.dropfood.controller.event;

import android.text.TextUtils;

import sugar.dropfood.data.SimpleOrderData;

public class QRCodeEvent extends BaseEvent {
    private SimpleOrderData data;

    public void setData(SimpleOrderData data) {
        this.data = data;
    }

    public SimpleOrderData getData() {
        return data;
    }

    /**
     * True only when order data exists, has a non-empty product name and reports pending; in every
     * other case the answer is false.
     */
    public boolean isBuyFood() {
        return (data != null && !TextUtils.isEmpty(data.getProductName()))
                ? data.isPending()
                : false;
    }

    public boolean isSubmitQRCode() {
        return isRequest("POST_SUBMIT_QRCODE");
    }

    public boolean isConfirmation() {
        return isRequest("POST_CONFIRM_BUY_PRODUCT");
    }
}
