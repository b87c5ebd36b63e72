/*
 * Hosts the page indicator of the walkthrough as a RecyclerView inside an inflated layout. Each
 * setData call builds a new WalkthroughIndicatorAdapter from the given page list and attaches it.
 * WalkthroughView calls it again after each page change, so the adapter sees the updated selection
 * flags.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.view.adapter.WalkthroughIndicatorAdapter;

public class WalkthroughIndicatorView extends RelativeLayout {
    
    /*
     * Init control
     */
    private RecyclerView    mRecyclerView;
    
    /*
     * Data
     */
    private Context         mContext;
    private WalkthroughIndicatorAdapter mIndicatorAdapter;
    
    
    /*
     * Constructor
     */
    public WalkthroughIndicatorView(Context context) {
        super(context);
        init(context);
    }
    
    public WalkthroughIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public WalkthroughIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public WalkthroughIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    
    /*
     * Init
     */
    private void init(Context context) {
        mContext = context;
        
        View view = inflate(context, R.layout.view_walkthrough_indicator, this);
        mRecyclerView = view.findViewById(R.id.view_indicator_list);
    }
    
    /*
     * Public
     */
    public void setData(List<WalkthroughView.WalkThroughData> datas) {
        // A new adapter is built on every call instead of updating the old one, so each call
        // redraws from the current state of the list.
        mIndicatorAdapter = new WalkthroughIndicatorAdapter(mContext, datas);
        mRecyclerView.setAdapter(mIndicatorAdapter);
        mIndicatorAdapter.notifyDataSetChanged();
    }
}
