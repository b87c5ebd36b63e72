/*
 * A tappable machine entry that inflates a layout with a title, a subtitle and a ripple container
 * from the RippleView library. The titles are set directly by callers, and the tap is reported
 * through the ripple container's completion listener rather than an ordinary click listener.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;

public class DeliveryMachineView extends FrameLayout {

    private RippleView mrvTouchContainer;

    private TextView mTitleView;
    private TextView mSubtitleView;

    public DeliveryMachineView(Context context) {
        super(context);
        init(context, null);
    }

    public DeliveryMachineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DeliveryMachineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DeliveryMachineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The ripple container must be looked up here because setOnRippleCompleteListener uses it;
     * attrs is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        View rootView = inflate(context, R.layout.view_delivery_machine, this);
        mrvTouchContainer = rootView.findViewById(R.id.rvTouchContainer);
        mTitleView = rootView.findViewById(R.id.tv_machine_address);
        mTitleView.setText("");
        mSubtitleView = rootView.findViewById(R.id.tv_machine_distance);
        mSubtitleView.setText("");
    }

    public void setTitle(String text) {
        mTitleView.setText(text);
    }

    public void setSubtitle(String text) {
        mSubtitleView.setText(text);
    }

    /**
     * The listener is handed to the RippleView, which reports a tap once its ripple completes, so
     * a caller reacts only after the animation ends.
     */
    public void setOnRippleCompleteListener(RippleView.OnRippleCompleteListener listener) {
        mrvTouchContainer.setOnRippleCompleteListener(listener);
    }

}
