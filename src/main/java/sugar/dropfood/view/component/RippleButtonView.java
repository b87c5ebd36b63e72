/*
 * Builds a tappable row from a ripple container, a title, an action icon and an optional bottom
 * line. The icon, title and bottom line come from the rbv_icon, rbv_title and rbv_showBottomLine
 * XML attributes when they are present, and defaults apply when the view is built in code. Taps
 * are reported through the ripple view's completion listener, so a handler runs after the ripple
 * animation ends. The setters let callers change the title, icon and bottom line later.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;

public class RippleButtonView extends FrameLayout {

    private RippleView mrvTouchContainer;
    private TextView mTitleView;
    private ImageView mIconView;
    private View mBottomLine;

    public RippleButtonView(Context context) {
        super(context);
        init(context, null);
    }

    public RippleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    public RippleButtonView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final View mainView = inflate(context, R.layout.view_ripple_button, this);
        mrvTouchContainer = mainView.findViewById(R.id.rvTouchContainer);
        mTitleView = mainView.findViewById(R.id.tvTitle);
        mIconView = mainView.findViewById(R.id.ivAction);
        mBottomLine = mainView.findViewById(R.id.vBottomLine);

        // hide or display bottomline
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleButtonView);
            
            try {
                // -1 is the default when no icon is given. Only an ID above 0 counts as a real
                // resource, and any other value, or a read failure, clears the icon.
                final int sourceId = a.getResourceId(R.styleable.RippleButtonView_rbv_icon, -1);
                if (sourceId > 0) {
                    mIconView.setImageResource(sourceId);
                } else {
                    mIconView.setImageBitmap(null);
                }
            } catch (Exception e) {
                mIconView.setImageBitmap(null);
            }
            
            try{
                // getString returns null for a missing title, which TextView shows as empty text.
                mTitleView.setText(a.getString(R.styleable.RippleButtonView_rbv_title));
            }catch(Exception e){
                mTitleView.setText("");
            }
            
            // The bottom line is hidden unless the attribute explicitly turns it on.
            final boolean isDisplayBottomLine = a.getBoolean(R.styleable.RippleButtonView_rbv_showBottomLine, false);
            mBottomLine.setVisibility(isDisplayBottomLine ? View.VISIBLE : View.GONE);

            a.recycle();
        }else{
            // A view built in code with no attributes starts with no icon, an empty title and no
            // bottom line.
            mIconView.setImageBitmap(null);
            mTitleView.setText("");
            mBottomLine.setVisibility(View.GONE);
        }
    }

    // Public methods
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }
    
    public void setOnRippleCompleteListener(RippleView.OnRippleCompleteListener listener){
        mrvTouchContainer.setOnRippleCompleteListener(listener);
    }

    public TextView getTitle(){
        return mTitleView;
    }

    public void setActionImage(int resId){
        mIconView.setImageResource(resId);
    }

    public void setBottomLine(int visibility){
        // Expects one of the View visibility constants, such as VISIBLE, INVISIBLE or GONE.
        mBottomLine.setVisibility(visibility);
    }

}
