/*
 * A toolbar-style header that inflates its layout into itself and exposes setters for a title, a
 * quantity badge, and click handlers for the left button, the right button, the address area and
 * the info icon. Every constructor funnels into init, which looks up the child views once and
 * stores them in fields that all the setters depend on, so those setters work on any instance once
 * it is constructed.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class DeliveryHeaderView extends RelativeLayout {

    private StateImageView mBtnImageLeft;
    private StateImageView mBtnImageRight;
    private TextView mBagView;

    private View mAddressContainer;
    private TextView mTitleView;

    private ImageView mInfoView;


    public DeliveryHeaderView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DeliveryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DeliveryHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public DeliveryHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * inflate attaches the layout to this view, so lookups on the returned view find its children;
     * attrs and defStyleAttr are accepted but not read.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(context, R.layout.view_delivery_header, this);
        mBtnImageLeft = view.findViewById(R.id.btn_toolbar_left);
        mBtnImageRight = view.findViewById(R.id.btn_toolbar_right);
        mBagView = view.findViewById(R.id.tv_toolbar_badge);
        // The badge starts empty and hidden until setBag receives a positive quantity.
        mBagView.setText("");
        mBagView.setVisibility(GONE);

        mAddressContainer = view.findViewById(R.id.container_toolbar_title);
        mTitleView = view.findViewById(R.id.tv_toolbar_title);
        // The "..." placeholder stays until setTitle receives non-empty text.
        mTitleView.setText("...");

        mInfoView = view.findViewById(R.id.iv_delivery_info);
    }

    /**
     * Null or empty text restores the "..." placeholder; anything else is trimmed first, so text
     * made only of spaces becomes a blank title.
     */
    public void setTitle(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            mTitleView.setText(titleText.trim());
        } else {
            mTitleView.setText("...");
        }
    }

    /**
     * A quantity of 3 shows "3" and reveals the badge; zero or a negative value only hides it and
     * leaves the old text in place.
     */
    public void setBag(int quantity) {
        if (quantity > 0) {
            mBagView.setText(quantity + "");
            mBagView.setVisibility(VISIBLE);
        } else {
            mBagView.setVisibility(GONE);
        }
    }

    /**
     * Each of these setters replaces whatever listener the target view had before.
     */
    public void setBackAction(OnClickListener listener) {
        mBtnImageLeft.setOnClickListener(listener);
    }

    public void setBagAction(OnClickListener listener) {
        mBtnImageRight.setOnClickListener(listener);
    }

    public void setAddressAction(OnClickListener listener) {
        mAddressContainer.setOnClickListener(listener);
    }

    public void setInfoAction(OnClickListener listener) {
        mInfoView.setOnClickListener(listener);
    }


}
