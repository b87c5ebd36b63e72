/*
 * Lists phone contacts with its own list and listener rather than the shared base adapter. Binding
 * hands each contact, the list size and the position to the holder. The holder fills the name and
 * phone lines, shows the account badge and picks a rounded background by position, so the rows
 * read as one grouped card. A finished ripple on a row reports that contact to the listener, which
 * must be non-null since it is called directly.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.util.StringUtils;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactListHolder> {
    private Context mContext;
    private List<ContactData> mList;
    private ContactListListener mListener;

    public ContactAdapter(Context context, List<ContactData> list, ContactListListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @NonNull
    @Override
    public ContactListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_contact_item, parent, false);
        return new ContactListHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactListHolder holder, final int position) {
        // A position outside the list binds nothing, leaving the holder's previous content in
        // place.
        ContactData item = getItemAt(position);
        if(item == null) return;
        holder.displayValues(item,mList.size(),position);
        holder.mBackground.setOnRippleCompleteListener(rippleView -> mListener.didSelectItem(getItemAt(position)));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as its size is read directly here and in binding.
        return mList.size();
    }

    /**
     * Returns null for any position outside 0 to size minus 1.
     */
    public ContactData getItemAt(int pos) {
        if (pos >= 0 && pos < mList.size()) {
            return mList.get(pos);
        }
        return null;
    }

    protected class ContactListHolder extends RecyclerView.ViewHolder {
        private Context mContext;
        protected RippleView mBackground;
        private View mLine;
        private ImageView mIcon;
        private ImageView mHasAccount;
        private TextView mName;
        private TextView mPhone;
        private TextView mChoose;

        public ContactListHolder(Context context, @NonNull View itemView) {
            super(itemView);
            mContext = context;
            mBackground = itemView.findViewById(R.id.adapter_contact_bg);
            mLine = itemView.findViewById(R.id.adapter_contact_line);
            mIcon = itemView.findViewById(R.id.adapter_contact_icon);
            mHasAccount = itemView.findViewById(R.id.adapter_contact_account);
            mName = itemView.findViewById(R.id.adapter_contact_name);
            mPhone = itemView.findViewById(R.id.adapter_contact_phone);
            mChoose = itemView.findViewById(R.id.adapter_contact_choose_label);

        }

        /**
         * A book contact shows its name over the formatted number, or the number twice when the
         * name is empty. Any other number shows the number over a not-in-book label and reveals
         * the choose label.
         */
        protected void displayValues(ContactData data,int size,int position) {
            String phoneNumberString = StringUtils.formatPhone(data.getPhoneNumber());
            if (data.isFromBooks()) {
                String name = data.getName();
                if (!TextUtils.isEmpty(name)) {
                    mName.setText(name);
                    mPhone.setText(phoneNumberString);
                } else {
                    mName.setText(phoneNumberString);
                    mPhone.setText(phoneNumberString);
                }
                mChoose.setVisibility(View.GONE);
            } else {
                mName.setText(phoneNumberString);
                mPhone.setText(mContext.getString(R.string.contact_list_not_in_book));
                mChoose.setVisibility(View.VISIBLE);
            }

            // Set in both directions because the holder may still show the badge from an earlier
            // contact.
            if (data.hasAccount()) {
                mHasAccount.setVisibility(View.VISIBLE);
            } else {
                mHasAccount.setVisibility(View.GONE);
            }

            // Backgrounds group the rows. With three items, position 0 gets the first shape with a
            // divider, 1 the middle shape with a divider, and 2 the last shape without one. A
            // single item gets the standalone shape and no divider. Every branch sets both values
            // because holders are recycled.
            if(size > 1){
                if (position == 0) {
                    mLine.setVisibility(View.VISIBLE);
                    mBackground.setBackgroundResource(R.drawable.drawable_bg_white_item_first);
                } else if (position == size - 1) {
                    mLine.setVisibility(View.GONE);
                    mBackground.setBackgroundResource(R.drawable.drawable_bg_white_item_last);
                } else {
                    mLine.setVisibility(View.VISIBLE);
                    mBackground.setBackgroundResource(R.drawable.drawable_bg_white_item_middle);
                }
            }else{
                mLine.setVisibility(View.GONE);
                mBackground.setBackgroundResource(R.drawable.drawable_bg_white_item_primary);
            }
        }
    }

    public interface ContactListListener{
        void didSelectItem(ContactData data);
    }
}
