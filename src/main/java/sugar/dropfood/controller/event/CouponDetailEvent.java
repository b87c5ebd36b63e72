/*
 * Carries the result of a coupon request with the coupon's data, which stays null until
 * setCouponData is called.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.data.CouponData;

public class CouponDetailEvent extends BaseEvent {
    private CouponData couponData;

    public CouponData getCouponData() {
        return couponData;
    }

    public void setCouponData(CouponData couponData) {
        this.couponData = couponData;
    }
}
