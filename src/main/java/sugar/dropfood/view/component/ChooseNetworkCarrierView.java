/*
 * Shows network carriers in a horizontal RecyclerView. The list comes from DenominationUtil and is
 * handed to a CarrierAdapter. A tap highlights the tapped position through the adapter and reports
 * the carrier's name to the listener. selectDefaultNetwork marks the first carrier from code and
 * returns its name.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.DenominationNetworkData;
import sugar.dropfood.util.DenominationUtil;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.CarrierAdapter;

public class ChooseNetworkCarrierView extends LinearLayout {
    private CarrierAdapter mCarrierAdapter;
    private NetworkCarrierListener mListener;

    public ChooseNetworkCarrierView(Context context) {
        super(context);
        init(context);
    }

    public ChooseNetworkCarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseNetworkCarrierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_choose_network_carrier, this);

        List<DenominationNetworkData> myDataset = DenominationUtil.getDenominationNetworkList();
        mCarrierAdapter = new CarrierAdapter(context, myDataset);
        // Taps on null items are ignored; otherwise the highlight moves to the tapped index before
        // the name is reported.
        mCarrierAdapter.setItemListener((data, index) -> {
            if (data != null && mCarrierAdapter != null) {
                mCarrierAdapter.setSelectedItemAtPos(index);
                if (mListener != null) {
                    mListener.didSelectCarrier(data.getName());
                }
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rvChooseCarriers);
        recyclerView.setLayoutManager(ViewUtils.horizontalLayoutManager(context));
        recyclerView.setAdapter(mCarrierAdapter);
    }

    public void setSelectedListener(NetworkCarrierListener listener) {
        mListener = listener;
    }

    /**
     * Sets the selected flag on the first item's data directly rather than through
     * setSelectedItemAtPos, and does not call the listener. Returns an empty string when the
     * adapter gives back null.
     */
    public String selectDefaultNetwork() {
        DenominationNetworkData data = mCarrierAdapter.getItemAtPosition(0);
        if (data != null) {
            data.setSelected(true);
            return data.getName();
        }
        return "";
    }

    public interface NetworkCarrierListener {
        void didSelectCarrier(String name);
    }
}
