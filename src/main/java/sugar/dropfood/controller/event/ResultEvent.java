/*
 * Status-only result shared by sign-up, sign-out, shipment-fee and avatar-upload requests, told
 * apart by client key.
 */
package sugar.dropfood.controller.event;

import android.text.TextUtils;

/**
 * Return the request status ONLY
 */
public class ResultEvent extends BaseEvent {

    public boolean isSignUp() {
        return isRequest("POST_SIGN_UP");
    }

    public boolean isSignOut() {
        return isRequest("DELETE_SIGN_OUT");
    }

    public boolean isRequestShipmentFees() {
        return isRequest("GET_DELIVERY_SHIPMENT_FEE");
    }

    public boolean isUploadAvatar() {
        return isRequest("PUT_UPLOAD_AVATAR");
    }

    /**
     * Log line of client and status, with status printed even when null and the message appended
     * only if non-empty.
     */
    @Override
    public String toString() {
        String info = client + "[status:" + status + "]";
        if(!TextUtils.isEmpty(message)) {
            info += "[message:" + message + "]";
        }
        return info;
    }
}
