/*
 * Inflates a fixed banner layout into this LinearLayout and exposes only its action button, whose
 * click handler callers supply through setAction; init ignores the constructors' attributes and
 * style.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class HomeBannerView extends LinearLayout {
    private TextView mButton;

    public HomeBannerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(context, R.layout.view_home_banner, this);
        mButton = view.findViewById(R.id.home_banner_action);
    }

    /**
     * Replaces any earlier listener on the button; passing null drops the handler.
     */
    public void setAction(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
