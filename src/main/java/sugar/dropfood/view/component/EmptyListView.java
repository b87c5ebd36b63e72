/*
 * A placeholder for empty lists that shows an icon, a message and an optional action button,
 * configured first from XML attributes and then from setters. init reads elv_hideImage,
 * elv_message and elv_action: the icon shows unless hidden, the message defaults to empty, and the
 * button is visible only when an action text is given. The setAction overloads tie the button's
 * visibility to whether a listener is present.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class EmptyListView extends LinearLayout {

    private ImageView mIconView;
    private TextView mMessageView;
    private Button mActionButton;


    public EmptyListView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EmptyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * mIconView, mMessageView and mActionButton are used by every setter below, so this lookup
     * must happen in every constructor.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(context, R.layout.view_empty_list, this);
        mIconView = view.findViewById(R.id.ivEmptyIcon);
        mMessageView = view.findViewById(R.id.tvEmptyMessage);
        mActionButton = view.findViewById(R.id.btnEmptyAction);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyListView, defStyleAttr, 0);
        // hasValue separates an attribute that is absent from one set to false, although both end
        // with the icon visible.
        if (ta.hasValue(R.styleable.EmptyListView_elv_hideImage)) {
            boolean hideImage = ta.getBoolean(R.styleable.EmptyListView_elv_hideImage, false);
            mIconView.setVisibility(hideImage ? GONE : VISIBLE);
        } else {
            mIconView.setVisibility(VISIBLE);
        }
        if (ta.hasValue(R.styleable.EmptyListView_elv_message)) {
            mMessageView.setText(ta.getText(R.styleable.EmptyListView_elv_message));
        } else {
            mMessageView.setText("");
        }
        // The button stays hidden without elv_action, since it would otherwise show with no label.
        if (ta.hasValue(R.styleable.EmptyListView_elv_action)) {
            mActionButton.setText(ta.getText(R.styleable.EmptyListView_elv_action));
            mActionButton.setVisibility(VISIBLE);
        } else {
            mActionButton.setVisibility(GONE);
        }
        ta.recycle();
    }

    /**
     * Passing false shows the button even if no listener or text was ever set.
     */
    public void hideActionButton(boolean hide) {
        mActionButton.setVisibility(hide ? GONE : VISIBLE);
    }

    public void hideImage(boolean hide) {
        mIconView.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setImage(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void setMessage(int messageId) {
        mMessageView.setText(messageId);
    }

    /**
     * A null listener hides the button but leaves the earlier listener attached; a non-null one
     * shows the button with whatever label it already has.
     */
    public void setAction(OnClickListener listener) {
        if (listener != null) {
            mActionButton.setOnClickListener(listener);
            mActionButton.setVisibility(VISIBLE);
        } else {
            mActionButton.setVisibility(GONE);
        }
    }

    /**
     * Both a non-empty label and a listener are required; if either is missing the button is
     * hidden and keeps its previous text and listener.
     */
    public void setAction(String action, OnClickListener listener) {
        if (!TextUtils.isEmpty(action) && listener != null) {
            mActionButton.setText(action);
            mActionButton.setOnClickListener(listener);
            mActionButton.setVisibility(VISIBLE);
        } else {
            mActionButton.setVisibility(GONE);
        }
    }

}
