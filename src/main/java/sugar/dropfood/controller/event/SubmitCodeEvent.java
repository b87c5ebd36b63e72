/*
 * Result of applying or claiming a code; both checks compare the client key directly, so a null
 * client gives false.
 */
package sugar.dropfood.controller.event;

public class SubmitCodeEvent extends BaseEvent {

    public SubmitCodeEvent() {
    }

    public boolean isApplyCode() {
        return "POST_APPLY_CODE".equals(client);
    }

    public boolean isRedeemCoupon() {
        return "POST_CLAIM_COUPON_CODE".equals(client);
    }
}
