/*
 * Runs the intro walkthrough: four pages built from string and drawable resources are kept in one
 * list that both the pager adapter and the indicator read. When a page is selected, its selection
 * flag moves, the indicator is rebuilt, the buttons are switched and an analytics "open" event is
 * logged with the page's track label. Next moves the pager forward, Skip calls the listener's
 * skip, and Login, shown only on the last page, calls complete.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedList;
import java.util.List;

import sugar.dropfood.R;

public class WalkthroughView extends RelativeLayout {
    
    /*
     * Init control
     */
    private Button                      mButtonLogin;
    private Button                      mButtonSkip;
    private Button                      mButtonNext;
    private ViewPager                   mViewPager;
    private WalkThroughPagerAdapter     mPagerAdapter;
    private WalkthroughIndicatorView    mViewIndicator;
    
    /*
     * Data
     */
    private Context                     mContext;
    private FirebaseAnalytics           mAnalytics;
    /**
     * The only copy of the page data: the pager adapter and the indicator both hold this same
     * list, so changes to its selection flags reach both.
     */
    private LinkedList<WalkThroughData> mDataList = new LinkedList<>();
    private WalkThroughListener         mListener;
    
    
    /*
     * Constructor
     */
    public WalkthroughView(Context context) {
        super(context);
        init(context);
    }
    
    public WalkthroughView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public WalkthroughView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public WalkthroughView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    
    
    /*
     * Init
     */
    private void init(Context context) {
        /*
         * Create data
         */
        mContext = context;
        // The data must exist before trackOpenAt(0), whose bounds check reads the list size, and
        // before the pager adapter is created.
        createData();
        // Page 0 is logged here directly, because the page-change listener is attached later and
        // only reports later selections.
        trackOpenAt(0);
        
        /*
         * Create view
         */
        View view = inflate(mContext, R.layout.view_walkthrough, this);
        mButtonLogin = view.findViewById(R.id.view_walkthrough_button_login);
        // Login and Skip only forward to the listener, and do nothing while none is set.
        mButtonLogin.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.complete();
            }
        });
        
        mButtonSkip = view.findViewById(R.id.view_walkthrough_button_skip);
        mButtonSkip.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.skip();
            }
        });
        
        mButtonNext = view.findViewById(R.id.view_walkthrough_button_next);
        mButtonNext.setOnClickListener(v -> {
            // Moves forward by one page while a later page exists; on the last page, index 3 of 4,
            // nothing happens.
            if(mViewPager != null) {
                int position = mViewPager.getCurrentItem();
                if(position + 1 < mDataList.size()) {
                    mViewPager.setCurrentItem(position + 1, true);
                }
            }
        });
        
        /*
         * Create pager
         */
        mViewPager = view.findViewById(R.id.view_walkthrough_pager);
        // The adapter receives the list itself, not a copy.
        mPagerAdapter = new WalkThroughPagerAdapter(mContext, mDataList);
        mViewPager.setAdapter(mPagerAdapter);
    
        // Setting a listener to change the page indicator while switching pages of view pager
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Clears every selected flag and marks the new page: going from 0 to 1 clears item
                // 0 and sets item 1; when i reaches 1 it is cleared and set again, so only item 1
                // ends selected.
                for(int i = 0; i < mDataList.size(); i++) {
                    if(mDataList.get(i).isSelected()) {
                        mDataList.get(i).setSelected(false);
                        mDataList.get(position).setSelected(true);
                    }
                }
                mViewIndicator.setData(mDataList);
                didSelectAt(position);
                trackOpenAt(position);
            }
        
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        
        
        /*
         * Create indicator
         */
        mViewIndicator = view.findViewById(R.id.indicator);
        // The indicator is assigned before didSelectAt(0) runs below, because that method changes
        // the indicator's visibility.
        mViewIndicator.setData(mDataList);
        
        /*
         * Default first item
         */
        didSelectAt(0);
    }
    
    /**
     * With four pages, positions 0 to 2 show Skip, Next and the indicator, and position 3 shows
     * only Login.
     */
    private void didSelectAt(int position) {
        /* Need to update UI according to page index */
        if(position < mDataList.size() - 1) {
            mButtonLogin.setVisibility(GONE);
            mButtonSkip.setVisibility(VISIBLE);
            mButtonNext.setVisibility(VISIBLE);
            mViewIndicator.setVisibility(VISIBLE);
        } else {
            mButtonLogin.setVisibility(VISIBLE);
            mButtonSkip.setVisibility(GONE);
            mButtonNext.setVisibility(GONE);
            mViewIndicator.setVisibility(GONE);
        }
    }
    
    private void trackOpenAt(int position) {
        prepareAnalytics();
        
        // The log is skipped for out-of-range positions and whenever no analytics instance exists,
        // as in edit mode.
        if(position < mDataList.size() && mAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("label", mDataList.get(position).getTrack());
            mAnalytics.logEvent("open", bundle);
        }
    }
    
    private void prepareAnalytics() {
        // In edit mode no FirebaseAnalytics instance is created; otherwise one is fetched on the
        // first call and reused.
        if(!isInEditMode() && mAnalytics == null) {
            mAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
    }
    
    /**
     * Builds the four pages in display order; only the first starts out selected, matching the
     * pager's starting page.
     */
    private void createData() {
        WalkThroughData data1 = new WalkThroughData();
        data1.setTitle(mContext.getString(R.string.walk_through_top_up_title));
        data1.setDescription(mContext.getString(R.string.walk_through_top_up_content));
        data1.setImageId(R.drawable.img_walkthrough_1);
        data1.setSelected(true);
        data1.setTrack("intro_topup");
        mDataList.add(data1);
    
        WalkThroughData data2 = new WalkThroughData();
        data2.setTitle(mContext.getString(R.string.walk_through_qr_title));
        data2.setDescription(mContext.getString(R.string.walk_through_qr_content));
        data2.setImageId(R.drawable.img_walkthrough_2);
        data2.setSelected(false);
        data2.setTrack("intro_qrcode");
        mDataList.add(data2);
    
        WalkThroughData data3 = new WalkThroughData();
        data3.setTitle(mContext.getString(R.string.walk_through_coupon_title));
        data3.setDescription(mContext.getString(R.string.walk_through_coupon_content));
        data3.setImageId(R.drawable.img_walkthrough_3);
        data3.setSelected(false);
        data3.setTrack("intro_coupon");
        mDataList.add(data3);
    
        WalkThroughData data4 = new WalkThroughData();
        data4.setTitle(mContext.getString(R.string.walk_through_map_title));
        data4.setDescription(mContext.getString(R.string.walk_through_map_content));
        data4.setImageId(R.drawable.img_walkthrough_4);
        data4.setSelected(false);
        data4.setTrack("intro_map");
        mDataList.add(data4);
    }
    
    
    /*
     * Public
     */
    public void setListener(WalkThroughListener listener) {
        mListener = listener;
    }
    
    
    /*
     * Data
     */
    public class WalkThroughData {
        /**
         * Each page carries its image resource, its texts, the selection flag the indicator reads,
         * and the track label sent with the "open" event.
         */
        private int     imageId;
        private String  title;
        private String  description;
        private boolean isSelected = false;
        private String  track;
        
        public int getImageId() {
            return imageId;
        }
        
        public void setImageId(int imageId) {
            this.imageId = imageId;
        }
        
        public String getTitle() {
            return title;
        }
        
        public void setTitle(String title) {
            this.title = title;
        }
        
        public String getDescription() {
            return description;
        }
        
        public void setDescription(String description) {
            this.description = description;
        }
        
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
        
        public boolean isSelected() {
            return isSelected;
        }
        
        public String getTrack() {
            return track;
        }
        
        public void setTrack(String track) {
            this.track = track;
        }
    }
    
    
    /*
     * Adapter
     */
    class WalkThroughPagerAdapter extends PagerAdapter {
        
        private Context mContext;
        private List<WalkThroughData> mImages;
        
        public WalkThroughPagerAdapter(Context context, List<WalkThroughData> images) {
            mContext    = context;
            mImages     = images;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so comparing by identity is
            // enough.
            return view == o;
        }
        
        @Override
        public int getCount() {
            // Fixed at four, the number of pages createData adds.
            return 4;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new content view is built for each request and added to the container; destroyItem
            // removes it again.
            WalkthroughContentView walkThroughView = createView(mImages.get(position));
            container.addView(walkThroughView);
            return walkThroughView;
        }
        
        private WalkthroughContentView createView(WalkThroughData data) {
            WalkthroughContentView walkThroughView = new WalkthroughContentView(mContext);
            walkThroughView.setImage(data.getImageId());
            walkThroughView.setTitle(data.getTitle());
            walkThroughView.setDescription(data.getDescription());
            return walkThroughView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the view itself, so it can be cast and removed directly.
            container.removeView((View)object);
        }
    }
    
    /*
     * Listener
     */
    public interface WalkThroughListener {
        /**
         * complete is called from the Login button and skip from the Skip button.
         */
        void complete();
        void skip();
    }
}
