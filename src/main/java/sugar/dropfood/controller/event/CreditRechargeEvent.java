/*
 * Result of a credit-recharge request with its recharge data; isMakeRecharge is true only when the
 * client key is POST_MAKE_CREDIT_RECHARGE.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.data.CreditRechargeData;

public class CreditRechargeEvent extends BaseEvent {
    private CreditRechargeData data;

    public void setData(CreditRechargeData data) {
        this.data = data;
    }

    public CreditRechargeData getData() {
        return data;
    }

    public boolean isMakeRecharge() {
        return isRequest("POST_MAKE_CREDIT_RECHARGE");
    }
}
