/*
 * Carries a credit transfer request's status and message together with the CreditTransferData it
 * returned.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.data.CreditTransferData;

public class TransferCreditEvent extends BaseEvent {
    private CreditTransferData data;

    public void setData(CreditTransferData data) {
        this.data = data;
    }

    public CreditTransferData getData() {
        return data;
    }
}
