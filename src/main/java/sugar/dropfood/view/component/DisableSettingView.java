/*
 * A prompt panel with a title, a message and two buttons whose enable-button text and labels come
 * from XML attributes. init reads the dsv_title, dsv_message and dsv_action attributes, falling
 * back to empty text or a default string resource, and callers attach handlers to the enable and
 * later buttons through the two setters.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class DisableSettingView extends RelativeLayout {

    private Button mEnableButton;
    private Button mLaterButton;

    public DisableSettingView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DisableSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DisableSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * The lookups use this rather than the inflated view because inflate has already attached the
     * layout to this view.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.view_setting_disable, this);

        TextView titleView = this.findViewById(R.id.view_setting_title);
        TextView messageView = this.findViewById(R.id.view_setting_message);
        mEnableButton = this.findViewById(R.id.btn_enable);
        mLaterButton = this.findViewById(R.id.btn_later);

        // Attributes are resolved with the given defStyleAttr, so a theme style can supply the
        // texts.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DisableSettingView, defStyleAttr, 0);

        if (ta.hasValue(R.styleable.DisableSettingView_dsv_title)) {
            CharSequence title = ta.getText(R.styleable.DisableSettingView_dsv_title);
            titleView.setText(title);
        } else {
            titleView.setText("");
        }

        if (ta.hasValue(R.styleable.DisableSettingView_dsv_message)) {
            CharSequence message = ta.getText(R.styleable.DisableSettingView_dsv_message);
            messageView.setText(message);
        } else {
            messageView.setText("");
        }

        // Without a dsv_action attribute the button falls back to the btn_enable_now string
        // resource instead of staying blank.
        if (ta.hasValue(R.styleable.DisableSettingView_dsv_action)) {
            CharSequence action = ta.getText(R.styleable.DisableSettingView_dsv_action);
            mEnableButton.setText(action);
        } else {
            mEnableButton.setText(R.string.btn_enable_now);
        }
        // The TypedArray is recycled only after the last read; reading it afterwards is not
        // allowed.
        ta.recycle();
    }

    /**
     * The later button's label comes from the layout and is never changed by this class.
     */
    public void setEnableAction(OnClickListener listener) {
        mEnableButton.setOnClickListener(listener);
    }

    public void setLaterAction(OnClickListener listener) {
        mLaterButton.setOnClickListener(listener);
    }

}
