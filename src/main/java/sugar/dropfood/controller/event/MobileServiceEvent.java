/*
 * Result of a mobile service request carrying a PIN code; isRecharge tells whether the client key
 * was POST_MOBILE_RECHARGE.
 */
package sugar.dropfood.controller.event;

public class MobileServiceEvent extends BaseEvent {
    private String pinCode;

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }

    public boolean isRecharge() {
        return isRequest("POST_MOBILE_RECHARGE");
    }
}
