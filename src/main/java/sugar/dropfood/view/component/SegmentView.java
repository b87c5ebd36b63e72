/*
 * Shows a horizontal, scrollable row of segment titles in a RecyclerView, with one row highlighted
 * as selected. Titles come from the sgv_titles array or from setTitles, which wraps each title in
 * a SegmentModel and builds a new SegmentAdapter; counts can then be written into those models. A
 * tap on a row, while enabled, reaches didSelect, which updates selectedIndex, rebinds every row
 * and tells the OnSegmentViewListener after a short delay. selectedIndex, isNoneSelected, minWidth
 * and isEnable are shared state read by the adapter at bind and tap time, so setters that change
 * the shown state call notifyDataSetChanged.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;

public class SegmentView extends RelativeLayout {

    //region DECLARE
    private RecyclerView mList;

    private SegmentAdapter mAdapter;
    private OnSegmentViewListener mListener;

    /**
     * When false, taps are ignored, but rows still render normally.
     */
    private boolean isEnable = true;

    /**
     * Not bounds-checked: a value outside the list simply leaves every row unhighlighted.
     */
    protected int selectedIndex = 0;
    /**
     * When true, no row is drawn selected, but selectedIndex still follows taps.
     */
    protected boolean isNoneSelected = false;
    /**
     * Minimum width in pixels, applied to every title at bind time.
     */
    protected int minWidth = 0;
    //endregion

    //region BASE
    public SegmentView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    //endregion

    //region PRIVATE FUNCTION
    private void init(Context context, final AttributeSet attrs, final int defStyle) {
        View parent = inflate(context, R.layout.view_segment, this);

        mList = parent.findViewById(R.id.view_segment_list);
        mList.setLayoutManager(ViewUtils.horizontalLayoutManager(context));

        // attrs is null for the one-argument constructor. All three values then fall back to their
        // defaults: sgv_itemMinWidth in px, sgv_noneSelected, sgv_titles array.
        final TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.SegmentView, defStyle, 0);

        // With the hasValue guard and the false default, a missing attribute gives false, and a
        // missing width gives 0.
        isNoneSelected = styled.hasValue(R.styleable.SegmentView_sgv_noneSelected) ? styled.getBoolean(R.styleable.SegmentView_sgv_noneSelected, false) : false;
        minWidth = styled.hasValue(R.styleable.SegmentView_sgv_itemMinWidth) ? styled.getDimensionPixelSize(R.styleable.SegmentView_sgv_itemMinWidth, 0) : 0;
        String[] item;
        if (styled.hasValue(R.styleable.SegmentView_sgv_titles)) {
            try {
                int resId = styled.getResourceId(R.styleable.SegmentView_sgv_titles, -1);
                // A resource id of 0 or the -1 default gives no titles, and a lookup that throws
                // also gives an empty array.
                item = resId > 0 ? context.getResources().getStringArray(resId) : new String[0];
            } catch (Exception ex) {
                item = new String[0];
            }
        } else {
            item = new String[0];
        }

        styled.recycle();

        // Always builds an adapter, even with no titles, so mAdapter is non-null once construction
        // finishes.
        setTitles(item);
    }

    private void didSelect(SegmentModel item, int position) {
        // Computed before selectedIndex is overwritten: tapping row 2 while row 2 is selected
        // gives false, and tapping row 1 instead gives true.
        boolean needCallback = (selectedIndex != position);

        selectedIndex = position;

        if (mAdapter != null) {
            // Rebinds every row so the old row loses its highlight and the new row gains it.
            mAdapter.notifyDataSetChanged();
        }

        OnSegmentViewListener listener = mListener;
        if (listener != null) {
            // Delivered 100 ms later on the current thread's looper. The listener, item and
            // position are captured now, so the listener set at the tap gets the tapped values.
            new Handler().postDelayed(() -> listener.onSelected(this, item.title, position, needCallback), 100);
        }
    }
    //endregion

    //region PUBLIC FUNCTION
    public void setListener(OnSegmentViewListener mListener) {
        this.mListener = mListener;
    }

    public void setTitles(int segment_titles) {
        String[] item;
        try {
            // The int is a string-array resource id; an id that fails to load gives an empty
            // segment list.
            item = getContext().getResources().getStringArray(segment_titles);
        } catch (Exception ex) {
            item = new String[]{};
        }

        setTitles(item);
    }

    public void setTitles(String[] titles) {
        List<SegmentModel> newData = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            newData.add(new SegmentModel(titles[i]));
        }

        // Replaces the adapter and all its models, so counts set earlier are lost, while
        // selectedIndex is kept as it was.
        mAdapter = new SegmentAdapter(getContext(), newData, this::didSelect);
        mList.setAdapter(mAdapter);
    }

    public void setCounts(int[] counts) {
        // -1 leaves the current selection unchanged.
        setCounts(counts, -1);
    }

    public void setCounts(int[] counts, int selectedIndex) {
        if (mAdapter != null) {
            List<SegmentModel> adapterData = mAdapter.getData();
            int number = adapterData.size();
            // Only the overlap is written: with 4 segments and a counts array of length 2, the
            // first two get new counts and the other two keep their old ones.
            number = (number > counts.length) ? counts.length : number;
            for (int i = 0; i < number; i++) {
                SegmentModel model = adapterData.get(i);
                model.count = counts[i];
            }

            // A negative index keeps the current selection.
            if (selectedIndex >= 0) {
                this.selectedIndex = selectedIndex;
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the highlight changes; no listener callback is sent.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getPosition() {
        return selectedIndex;
    }
    //endregion

    //region SEGMENT ADAPTER <---------------------------------------------------------------------
    protected class SegmentAdapter extends BaseRecycleViewAdapter<SegmentModel, SegmentHolder> {

        protected SegmentAdapter(Context context, List<SegmentModel> data, OnItemListener<SegmentModel> listener) {
            super(context, data, listener);
        }

        @Override
        public SegmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View adapterView = ViewUtils.load(parent, R.layout.adapter_segment_item);
            return new SegmentHolder(adapterView);
        }

        @Override
        public void onBindViewHolder(SegmentHolder holder, int position) {
            SegmentModel model = getItemAtPosition(position);

            holder.mTitleView.setMinimumWidth(minWidth);

            if (!isNoneSelected && selectedIndex == position) {
                holder.mTitleView.setSelected(true);
            } else {
                holder.mTitleView.setSelected(false);
            }
            // A segment with a count shows it after its title, for example "News (3)".
            holder.mTitleView.setText(model.count > 0 ? model.title + " (" + model.count + ")" : model.title);

            // The listener is attached again on each bind and reads isEnable when the tap happens,
            // so setEnable(false) blocks taps on rows that were already bound.
            holder.mRippleView.setOnRippleCompleteListener((RippleView rippleView) -> {
                OnItemListener<SegmentModel> listener = getItemListener();
                if (listener != null && isEnable) listener.didItemClick(getItemAtPosition(position), position);
            });
        }
    }
    //endregion

    //region SEGMENT HOLDER <----------------------------------------------------------------------
    protected class SegmentHolder extends RecyclerView.ViewHolder {

        protected RippleView mRippleView;
        protected TextView mTitleView;

        public SegmentHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.segment_item_title);
            mRippleView = itemView.findViewById(R.id.ripple_view);
        }
    }
    //endregion

    //region SEGMENT MODEL <-----------------------------------------------------------------------
    protected class SegmentModel {

        //region DECLARE
        public String title;
        /**
         * Only values above zero are shown next to the title.
         */
        public int count;
        //endregion

        //region BASE
        public SegmentModel(String title) {
            this.title = title;
            this.count = 0;
        }
        //endregion
    }
    //endregion

    //region CALLBACK DEFINE
    public interface OnSegmentViewListener {
        /**
         * isNew is false when the tapped segment was already the selected one.
         */
        void onSelected(SegmentView instance, String title, int position, boolean isNew);
    }
    //endregion
}
