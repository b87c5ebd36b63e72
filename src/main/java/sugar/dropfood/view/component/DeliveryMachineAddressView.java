/*
 * A label pair that inflates a layout and shows a machine address as the title and a distance as
 * the subtitle. Both text views start empty and are filled only through the two setters, which
 * pass text straight through with no checks or formatting.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class DeliveryMachineAddressView extends LinearLayout {

    private TextView mTitleView;
    private TextView mSubtitleView;

    public DeliveryMachineAddressView(Context context) {
        super(context);
        init(context, null);
    }

    public DeliveryMachineAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DeliveryMachineAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DeliveryMachineAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * attrs is passed in but never read; the two text views are cleared so nothing from the layout
     * shows until the setters run.
     */
    private void init(Context context, AttributeSet attrs) {
        View rootView = inflate(context, R.layout.view_delivery_machine_address, this);
        mTitleView = rootView.findViewById(R.id.tv_machine_address);
        mTitleView.setText("");
        mSubtitleView = rootView.findViewById(R.id.tv_machine_distance);
        mSubtitleView.setText("");
    }

    /**
     * Text is shown exactly as given, with no trimming or placeholder.
     */
    public void setTitle(String text) {
        mTitleView.setText(text);
    }

    public void setSubtitle(String text) {
        mSubtitleView.setText(text);
    }
}
