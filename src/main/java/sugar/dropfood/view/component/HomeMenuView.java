/*
 * Ripple-effect menu entry that inflates an image-and-label layout and sets both from the hmv_icon
 * and hmv_text attributes of the HomeMenuView styleable when constructed. Its attribute handling
 * matches HomeButtonView step for step; only the inflated layout and child ids differ, so keep the
 * two in step when changing either.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;

public class HomeMenuView extends RippleView {
    private ImageView mImageView;
    private TextView mTextView;

    public HomeMenuView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(context, R.layout.view_home_menu, this);
        mImageView = view.findViewById(R.id.menu_view_image);
        mTextView = view.findViewById(R.id.menu_view_text);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.HomeMenuView, defStyleAttr, 0);

        // Image
        if (a.hasValue(R.styleable.HomeMenuView_hmv_icon)) {
            // Without hmv_icon, or with a value that yields no positive resource id, the image is
            // cleared rather than keeping whatever the layout set.
            int resId = a.getResourceId(R.styleable.HomeMenuView_hmv_icon, -1);
            if (resId > 0) {
                mImageView.setImageResource(resId);
            } else {
                mImageView.setImageBitmap(null);
            }
        } else {
            mImageView.setImageBitmap(null);
        }

        // Text
        if (a.hasValue(R.styleable.HomeMenuView_hmv_text)) {
            // getText keeps any styling carried by a string resource, unlike getString.
            mTextView.setText(a.getText(R.styleable.HomeMenuView_hmv_text));
        } else {
            mTextView.setText("");
        }

        a.recycle();
    }
}
