/*
 * Shows a grid of delivery products and narrows it by keyword. The setters keep the full list in
 * originDataList and the shown list in displayList. A non-empty keyword starts a Filter that
 * matches items off the UI thread, then swaps displayList, reports the match count through
 * OnFilterAction and refreshes the grid. mFilterKeyword is shared between the setters and
 * publishResults to decide which result is kept, and rows bind from displayList so a tap hands the
 * shown product and its position to the item listener.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.StringUtils;

public class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    private BaseRecycleViewAdapter.OnItemListener<ProductDeliveryData> mItemListener;
    /**
     * displayList is what rows bind to and getItemCount counts; originDataList is the unfiltered
     * list that every filter search reads.
     */
    private List<ProductDeliveryData> displayList;
    private List<ProductDeliveryData> originDataList;
    private OnFilterAction mOnFilterAction;
    /** The keyword the shown list is for; a filter result for any other keyword is dropped. */
    private String mFilterKeyword;

    public ProductGridAdapter(Context mContext, BaseRecycleViewAdapter.OnItemListener itemListener) {
        this.mContext = mContext;
        this.mItemListener = itemListener;
    }

    public void setDisplayProducts(List<ProductDeliveryData> dataList) {
        setDisplayProducts(dataList, null);
    }

    /**
     * Both fields take the given list itself, not a copy. With a keyword the grid refreshes only
     * when the filter publishes; without one it refreshes at once. The keyword is stored first
     * because publishResults compares against it.
     */
    public void setDisplayProducts(List<ProductDeliveryData> dataList, String filterContent) {
        mFilterKeyword = filterContent;
        displayList = dataList;
        originDataList = dataList;
        if (!TextUtils.isEmpty(filterContent)) {
            getFilter().filter(filterContent);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setFilterKeyword(String content) {
        mFilterKeyword = content;
        if (!TextUtils.isEmpty(content)) {
            getFilter().filter(content);
        } else {
            // An empty keyword restores the full list at once without going through the Filter;
            // a filter still running for an earlier keyword publishes nothing.
            displayList = originDataList;
            notifyDataSetChanged();
        }
    }

    // search
    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. Per Android's Filter contract, performFiltering runs on a
        // worker thread and publishResults runs on the UI thread, where only the result for the
        // latest keyword is shown, whichever filter finishes last.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // constraint.toString() needs a non-null constraint, and the setters call filter
                // only with non-empty keywords. Matching uses the converted keyword through each
                // item's isFiltered; if the conversion yields an empty string, the whole origin
                // list is returned.
                String filterString = StringUtils.vietnameseToPlainText(constraint.toString());
                FilterResults results = new FilterResults();
                if (!TextUtils.isEmpty(filterString)) {
                    ArrayList<ProductDeliveryData> filteredList = new ArrayList<>();
                    for (ProductDeliveryData item : originDataList) {
                        if (item.isFiltered(filterString)) {
                            filteredList.add(item);
                        }
                    }
                    results.values = filteredList;
                } else {
                    results.values = originDataList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The raw keyword is compared, not the converted one. Example: the keyword becomes
                // "ca" and then "cam"; if the "ca" search returns after "cam" was set, "ca" does
                // not equal "cam" and its result is discarded.
                if (!TextUtils.equals(constraint, mFilterKeyword)) {
                    return;
                }
                displayList = (List<ProductDeliveryData>) results.values;
                if (mOnFilterAction != null) {
                    // A null result list is reported as 0 products.
                    int totalProduct = displayList != null ? displayList.size() : 0;
                    mOnFilterAction.onCompleted(totalProduct);
                }
                notifyDataSetChanged();
            }
        };
    }

    public void setOnFilterAction(OnFilterAction onFilterAction) {
        this.mOnFilterAction = onFilterAction;
    }

    public interface OnFilterAction<T> {
        void onCompleted(int total);
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_grid_product_item, parent, false);
        // The holder gets the adapter's context so it can format the quantity string.
        return new ViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.display(getItemAt(position));
        // At click time the item is looked up again in displayList, at the row's position then;
        // a row that a new filter result has not laid out again yet has none.
        holder.mRippleView.setOnRippleCompleteListener(rippleView -> {
            int current = holder.getAdapterPosition();
            if (mItemListener != null && current != RecyclerView.NO_POSITION) {
                mItemListener.didItemClick(getItemAt(current), current);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set.
        return displayList != null ? displayList.size() : 0;
    }

    public ProductDeliveryData getItemAt(int position) {
        // Indexes the shown, possibly filtered list; a position outside it throws
        // IndexOutOfBoundsException.
        return displayList.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Context mContext;
        private ImageView mImageView;
        protected TextView mPriceView;
        protected TextView mQuantityView;
        protected RippleView mRippleView;


        public ViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            mImageView = itemView.findViewById(R.id.adapter_product_image);
            mPriceView = itemView.findViewById(R.id.adapter_product_price);
            mQuantityView = itemView.findViewById(R.id.adapter_product_count);
            mRippleView = itemView.findViewById(R.id.ripple_view);
        }

        public void display(ProductDeliveryData data) {
            // Picasso loads the image asynchronously into the view.
            Picasso.get().load(data.getImage()).into(mImageView);
            mPriceView.setText(CurrencyUtils.formatMoneyForDisplay(data.getPrice()));

            // Example: 3 shows the count string with 3, 1 shows the single-item text, and 0 or
            // less shows the sold-out text.
            int count = data.getQuantity();
            if (count > 1) {
                mQuantityView.setText(mContext.getString(R.string.product_simple_available_count, count));
            } else if (count == 1) {
                mQuantityView.setText(R.string.product_simple_available_one);
            } else {
                mQuantityView.setText(R.string.product_simple_sold_out);
            }

            // Sold-out rows are faded to 20% opacity and their ripple disabled. Rows in stock are
            // set back to full opacity and enabled, which matters because holders are reused for
            // other products.
            if (count > 0) {
                mRippleView.setAlpha(1f);
                mRippleView.setEnabled(true);
            } else {
                mRippleView.setAlpha(0.2f);
                mRippleView.setEnabled(false);
            }
        }
    }
}
