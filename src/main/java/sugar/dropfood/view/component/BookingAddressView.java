/*
 * Shows a booking address with an optional edit button. Every constructor inflates the same
 * layout. setListener decides both whether the button shows and what a click does.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class BookingAddressView extends LinearLayout {
    private TextView mValueView;
    private Button mEditButton;

    public BookingAddressView(Context context) {
        super(context);
        init(context, null);
    }

    public BookingAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookingAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BookingAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_booking_address, this);
        mValueView = view.findViewById(R.id.view_booking_tv_address);
        // The address starts blank until setAddress is called.
        mValueView.setText("");
        mEditButton = view.findViewById(R.id.view_booking_btn_edit);
    }

    public void setAddress(String address) {
        // The text is shown as given, and a null address shows empty text.
        mValueView.setText(address);
    }

    /**
     * Passing null hides the button and replaces any listener set before. A non-null listener
     * shows the button again.
     */
    public void setListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mEditButton.setVisibility(VISIBLE);
        } else { // hide edit button
            mEditButton.setVisibility(GONE);
        }
        mEditButton.setOnClickListener(onClickListener);
    }
}
