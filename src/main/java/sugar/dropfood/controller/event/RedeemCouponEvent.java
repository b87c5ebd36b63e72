/*
 * Status-only result of a coupon redemption; adds nothing to BaseEvent.
 */
package sugar.dropfood.controller.event;

public class RedeemCouponEvent extends BaseEvent {

    public RedeemCouponEvent() {
    }
}
