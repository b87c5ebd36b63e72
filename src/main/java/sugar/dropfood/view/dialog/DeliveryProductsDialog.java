/*
 * Shows a searchable grid of delivery products in a bottom sheet and reports the product the user
 * picks. The Builder holds the product list and a selection listener. create() sets up the window,
 * binds a four-column grid adapter and connects the search box to the adapter's keyword filter.
 * After filtering, the adapter reports how many items match, which toggles an empty-state label;
 * the subtitle hides whenever a keyword is typed. Picking an item dismisses the sheet and hands
 * the item to the listener a short moment later.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sugar.dropfood.R;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.ProductGridAdapter;
import sugar.dropfood.view.component.SearchBoxView;

public class DeliveryProductsDialog extends Dialog implements DialogInterface {
    public interface ItemSelectionListener {
        void didSelectItem(ProductDeliveryData data);
    }

    public static class Builder {
        private Context mContext;
        private DeliveryProductsDialog dialog;
        private ProductGridAdapter mAdapter;
        private ArrayList<ProductDeliveryData> data;
        private ItemSelectionListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setData(ArrayList<ProductDeliveryData> list) {
            data = list;
            return this;
        }

        public Builder setListener(final ItemSelectionListener l) {
            mListener = l;
            return this;
        }

        public DeliveryProductsDialog create() {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_delivery_product, null);
            dialog = new DeliveryProductsDialog(mContext);
            dialog.setContentView(layout);

            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.ios_sheet_anim);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = metrics.widthPixels; // for FullScreen
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = 0;
            window.setAttributes(layoutParams);
            // Pan mode shifts the window when the search box brings up the keyboard, instead of
            // resizing it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            layout.setMinimumWidth(metrics.widthPixels);

            TextView mSubtitleView = layout.findViewById(R.id.view_subtitle);
            // Starting state: the subtitle is visible and the empty label is hidden until a filter
            // result says otherwise.
            mSubtitleView.setVisibility(View.VISIBLE);
            TextView emptyView = layout.findViewById(R.id.view_tv_empty);
            emptyView.setVisibility(View.GONE);

            // listener
            layout.findViewById(R.id.dialog_top_space).setOnClickListener(view -> dialog.dismiss());
            layout.findViewById(R.id.btnClose).setOnClickListener(view -> dialog.dismiss());

            mAdapter = new ProductGridAdapter(mContext, (item, position) -> {
                dialog.dismiss();
                // The adapter's item is cast to ProductDeliveryData, so the list passed to setData
                // must hold that type.
                post(mListener, (ProductDeliveryData) item);
            });
            // A match count of 0 shows the empty label; any positive count hides it.
            mAdapter.setOnFilterAction(count -> {
                if (count > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
            mAdapter.setDisplayProducts(data);

            RecyclerView mMenuListView = layout.findViewById(R.id.rc_product_list_view);
            mMenuListView.setLayoutManager(ViewUtils.gridLayoutManager(mContext, 4));
            mMenuListView.setAdapter(mAdapter);

            // Search in list
            SearchBoxView searchBoxView = layout.findViewById(R.id.view_search_box);
            searchBoxView.setSearchBoxListener(s -> {
                // Clearing the keyword restores the subtitle and hides the empty label before the
                // adapter filters again.
                if (!TextUtils.isEmpty(s)) {
                    mSubtitleView.setVisibility(View.GONE);
                } else {
                    mSubtitleView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                mAdapter.setFilterKeyword(s);
            });

            return dialog;
        }

        /**
         * A null listener is skipped. Otherwise the callback is posted 100 ms later on a Handler
         * tied to the calling thread's looper, so it runs in a later message after the dismiss
         * call has returned.
         */
        private void post(final ItemSelectionListener listener, final ProductDeliveryData data) {
            if (listener == null) {
                return;
            }
            new Handler().postDelayed(() -> listener.didSelectItem(data), 100);
        }

        public DeliveryProductsDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }
    }

    public DeliveryProductsDialog(Context context) {
        super(context, R.style.ios_sheet_style);
    }
}
