/*
 * Result of a promotions request carrying the returned coupons as a list, kept by reference and
 * null until set.
 */
package sugar.dropfood.controller.event;

import java.util.List;

import sugar.dropfood.data.CouponData;

public class NewestPromotionsEvent extends BaseEvent {
    private List<CouponData> promotions;

    public List<CouponData> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<CouponData> promotions) {
        this.promotions = promotions;
    }
}
