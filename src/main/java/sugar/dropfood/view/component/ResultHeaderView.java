/*
 * Shows a result banner with an icon, a title and a message inside a dashed container. The title
 * and message can come from the rhv_title and rhv_message XML attributes at inflation, and can
 * later be replaced through displayValues. displaySuccess switches the icon and the dashed border
 * between the success and failure styles.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class ResultHeaderView extends LinearLayout {

    private TextView tvTitle;
    private TextView tvMessage;
    private View vMessageContainer;
    private ImageView ivResultIcon;

    public ResultHeaderView(Context context) {
        super(context);
        init(context, null);
    }

    public ResultHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ResultHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        final View mainView = inflate(context, R.layout.view_result_header, this);
        ivResultIcon = mainView.findViewById(R.id.ivResultIcon);
        tvTitle = mainView.findViewById(R.id.tvResultTitle);
        tvMessage = mainView.findViewById(R.id.tvResultMessage);
        vMessageContainer = mainView.findViewById(R.id.llResultMessageContainer);

        // Each attribute is read in its own try block, so a failure on one still lets the other
        // apply. An empty value leaves the layout's own text in place.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ResultHeaderView);
            try {
                final String title = ta.getString(R.styleable.ResultHeaderView_rhv_title);
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
            } catch (Exception ignore) {
            }

            try {
                final String message = ta.getString(R.styleable.ResultHeaderView_rhv_message);
                if (!TextUtils.isEmpty(message)) {
                    tvMessage.setText(message);
                }
            } catch (Exception ignore) {
            }
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    /**
     * Show success or fail result
     */
    public void displaySuccess(final boolean isSuccess) {
        // true shows the success icon with a blue dashed border, and false shows the fail icon
        // with a red one.
        if (isSuccess) {
            ivResultIcon.setImageResource(R.drawable.ic_result_success);
            vMessageContainer.setBackgroundResource(R.drawable.drawable_bg_blue_dashed_line);
        } else {
            ivResultIcon.setImageResource(R.drawable.ic_result_fail);
            vMessageContainer.setBackgroundResource(R.drawable.drawable_bg_red_dashed_line);
        }
    }

    /**
     * Display title and message when showing result
     */
    public void displayValues(final String title, final String message) {
        // A null or empty argument keeps the text already shown, so this method cannot clear a
        // field.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
    }
}
