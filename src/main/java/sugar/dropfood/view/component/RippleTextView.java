/*
 * Shows a text label inside a ripple container with a paddle indicator, used as a selectable item.
 * setSelected is overridden to show the paddle and a darker text color for the selected item, and
 * the lighter color and no paddle otherwise. The ripple view and text view are exposed so that
 * callers can attach listeners and read or change the label. getName returns the current label
 * text.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;
import sugar.dropfood.util.ViewUtils;

public class RippleTextView extends RelativeLayout {

    private View mViewContainer;
    private RippleView mRippleView;
    private TextView mTextView;
    private View mViewPaddle;

    private Context mContext;

    public RippleTextView(Context context) {
        super(context);
        init(context);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        mViewContainer = inflate(context, R.layout.view_ripple_text, this);
        mRippleView = mViewContainer.findViewById(R.id.view_ripple_container);
        mTextView = mViewContainer.findViewById(R.id.view_ripple_textview);
        mViewPaddle = mViewContainer.findViewById(R.id.view_ripple_paddle);
    }

    @Override
    public void setSelected(boolean isSelected){
        // super.setSelected is not called, so the selection only shows through the paddle and the
        // text color. INVISIBLE rather than GONE keeps the paddle's space, so the label does not
        // shift when the selection changes.
        if(isSelected){
            mViewPaddle.setVisibility(View.VISIBLE);
            ViewUtils.setTextColorFor(mTextView, mContext, R.color.text_main);
        }else{
            mViewPaddle.setVisibility(View.INVISIBLE);
            ViewUtils.setTextColorFor(mTextView, mContext, R.color.text_light);
        }
    }

    public RippleView getRippleView(){
        return mRippleView;
    }

    public TextView getTextView(){
        return mTextView;
    }
    
    public String getName(){
        // Returns whatever the label currently shows, turned into a String.
        return mTextView.getText().toString();
    }
}
