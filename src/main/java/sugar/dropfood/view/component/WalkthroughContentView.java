/*
 * A single walkthrough page: it inflates a layout with an image, a title and a description, and
 * exposes a setter for each. WalkthroughView's pager adapter creates one per page and fills it
 * from that page's data.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class WalkthroughContentView extends RelativeLayout {
    
    /*
     * Init control
     */
    private ImageView   mImagView;
    private TextView    mTextViewTitle;
    private TextView    mTextViewDescription;

    private Context     mContext;
    
    /*
     * Constructor
     */
    public WalkthroughContentView(Context context) {
        super(context);
        init(context);
    }
    
    public WalkthroughContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public WalkthroughContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public WalkthroughContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    
    
    /*
     * Init
     */
    private void init(Context context) {
        mContext = context;
        View view = inflate(context, R.layout.view_walkthrough_content, this);
        mImagView = view.findViewById(R.id.view_walkthrough_content_image);
        mTextViewTitle = view.findViewById(R.id.view_walkthrough_content_title);
        mTextViewDescription = view.findViewById(R.id.view_walkthrough_content_description);
    }
    
    
    /*
     * Public
     */
    public void setTitle(String title) {
        mTextViewTitle.setText(title);
    }
    
    public void setDescription(String description) {
        mTextViewDescription.setText(description);
    }
    
    /**
     * Takes a drawable resource id, not a bitmap or a URL.
     */
    public void setImage(int imageRsc) {
        mImagView.setImageResource(imageRsc);
    }
}
