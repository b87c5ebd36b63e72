/*
 * Holds the result of a request that returns a list of MachineDeliveryData.
 */
package sugar.dropfood.controller.event;

import java.util.ArrayList;

import sugar.dropfood.data.MachineDeliveryData;

public class MachineDeliveryEvent extends BaseEvent {
    private ArrayList<MachineDeliveryData> data;

    public void setData(ArrayList data) {
        this.data = data;
    }

    public ArrayList<MachineDeliveryData> getData() {
        return data;
    }

    /**
     * Null when the list is null or empty, so callers must check before use.
     */
    public MachineDeliveryData getFirstItem() {
        return (data != null && !data.isEmpty())
                ? data.get(0)
                : null;
    }
}
