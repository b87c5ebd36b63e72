package sugar.dropfood.controller.event;

import java.util.List;

import sugar.dropfood.data.CouponData;

/**
 * List of coupons that can apply to a delivery order.
 */
public class PromotionListEvent extends BaseEvent {
    private List<CouponData> data;

    public void setData(List<CouponData> data) {
        this.data = data;
    }

    public List<CouponData> getData() {
        return data;
    }

    public boolean isDeliveryCoupons() {
        return isRequest("POST_DELIVERY_PROMOTION_LIST");
    }
}
