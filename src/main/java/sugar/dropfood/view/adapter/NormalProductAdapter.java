/*
 * Builds fixed-width product tiles for a RecyclerView from a list of ProductData whose reference
 * the adapter keeps rather than copies. onCreateViewHolder inflates each tile and forces its width
 * to 146dp. onBindViewHolder fetches the product through getItemAt and hands it to
 * ViewHolder.display, which loads the picture with Picasso and fills in the name and prices.
 * Changes the caller makes to that list appear when the RecyclerView next binds.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.ProductData;
import sugar.dropfood.util.CurrencyUtils;

public class NormalProductAdapter extends RecyclerView.Adapter<NormalProductAdapter.ViewHolder> {

    private Context mContext;
    private List<ProductData> mDisplayProducts;

    public NormalProductAdapter(Context context, List<ProductData> displayProducts) {
        mContext = context;
        mDisplayProducts = displayProducts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.adapter_normal_product_item, parent, false);
        // 146dp converted to pixels, rounded
        int sizeInPixel = (int) (mContext.getResources().getDisplayMetrics().density * 146.0F + 0.5F);
        // Only the width is overwritten on the params the inflater built from the parent, so each
        // tile keeps its layout height while all tiles share one width.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = sizeInPixel;
        itemView.setLayoutParams(lp);
        return new ViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductData product = getItemAt(position);
        holder.display(product);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (mDisplayProducts != null) {
            return mDisplayProducts.size();
        } else {
            return 0;
        }
    }

    /**
     * A position outside 0..size-1 falls back to index 0 instead of throwing, so a stale position
     * shows the first product.
     */
    public ProductData getItemAt(int position) {
        int count = mDisplayProducts.size();
        if (position < 0 || position >= count) {
            position = 0;
        }
        return mDisplayProducts.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private Context mContext;
        private ImageView mProductImageView, mSaleOffView;
        private TextView mProductNameView, mProductCountView, mOldPriceView, mFinalPriceView;

        public ViewHolder(Context context, View itemView){
            super(itemView);
            mContext = context;
            mProductImageView = itemView.findViewById(R.id.adapter_product_image);
            mSaleOffView = itemView.findViewById(R.id.adapter_product_sale_off);
            mProductCountView = itemView.findViewById(R.id.adapter_product_count);
            mProductNameView = itemView.findViewById(R.id.adapter_product_name);
            mOldPriceView = itemView.findViewById(R.id.adapter_product_old_price);
            mFinalPriceView = itemView.findViewById(R.id.adapter_product_final_price);
        }

        public void display(ProductData productData) {
            Picasso.get().load(productData.getImage())
                    .into(mProductImageView);

            // The sale badge and count are hidden on every bind, because this adapter never fills
            // them.
            mSaleOffView.setVisibility(View.GONE);
            mProductCountView.setVisibility(View.GONE);
            mProductNameView.setText(productData.getName());

            // The struck-through old price appears only for a positive original price. Zero or a
            // negative value hides that view.
            if (productData.getOriginalPrice() > 0) {
                mOldPriceView.setVisibility(View.VISIBLE);
                String strPrice = CurrencyUtils.formatMoneyForDisplay(productData.getOriginalPrice(), "", "đ");
                mOldPriceView.setText(strPrice);
                // The strike flag is OR'ed into the current paint flags so the view's other paint
                // flags stay set.
                mOldPriceView.setPaintFlags(mOldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOldPriceView.setVisibility(View.GONE);
            }

            // A price of zero or less shows ProductData.FREE instead of a formatted amount.
            if (productData.getPrice() > 0) {
                String strPrice = CurrencyUtils.formatMoneyForDisplay(productData.getPrice(), "", "đ");
                mFinalPriceView.setText(strPrice);
            } else {
                mFinalPriceView.setText(ProductData.FREE);
            }
        }
    }
}
