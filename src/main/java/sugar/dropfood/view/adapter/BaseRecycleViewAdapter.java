/*
 * Shared base for the list adapters: it holds the caller's list, a Context and an optional click
 * listener, and gives null-tolerant access to items. It also keeps a per-position cache of section
 * headers. Subclasses override createSessionText and checkSameSession and call getSessionInfo
 * while binding. The cache is kept in step when items are removed or cleared. With the default
 * hooks no header is ever created.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRecycleViewAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private Context mContext;
    private List<T> mList;
    private OnItemListener<T> mItemListener;

    /**
     * Header cache keyed by adapter position. Entries are filled lazily by getSessionInfo and must
     * be shifted whenever positions change.
     */
    private HashMap<Integer, SessionInfo> mItemSessionList = new HashMap<>();

    public BaseRecycleViewAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mItemListener = null;
    }

    public BaseRecycleViewAdapter(Context context, List<T> list, OnItemListener<T> listener) {
        mContext = context;
        mList = list;
        mItemListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public Context getContext() {
        return mContext;
    }

    public OnItemListener<T> getItemListener() {
        return mItemListener;
    }

    public void setItemListener(OnItemListener<T> itemListener) {
        mItemListener = itemListener;
    }

    /**
     * The list is held by reference, so new items are appended to the very list object passed to
     * the constructor. If there is no list yet, the given one is adopted.
     */
    public void update(List<T> list) {
        if (mList != null) {
            mList.addAll(list);
        } else {
            mList = list;
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // A null list yields a fresh empty list, so additions made to the result are not kept.
        return mList != null ? mList : new ArrayList<T>();
    }

    public boolean isEmpty() {
        return mList == null || mList.size() <= 0;
    }

    public T getItemAtPosition(int position) {
        if (position >= 0 && mList != null && mList.size() > position) {
            return mList.get(position);
        }
        return null;
    }

    /**
     * The full refresh after the removal notice rebinds every row, so click handlers that captured
     * a position at bind time pick up the new positions.
     */
    public void removeAtPosition(int position) {
        if (mList != null && mList.size() > position) {
            refreshSessionWhenRemoveItem(position);
            mList.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    protected String createSessionText(T item) {
        return null;
    }

    public void clear() {
        if (mList != null && mList.size() > 0) {
            mItemSessionList.clear();
            int size = mList.size();
            mList.clear();
            // The old size is read before clearing because both notifications need the count of
            // rows that were there.
            notifyItemRangeRemoved(0, size);
            notifyItemRangeChanged(0, size);
        }
    }

    protected boolean checkSameSession(T item1, T item2) {
        return false;
    }

    public interface OnItemListener<T> {
        void didItemClick(T item, int position);
    }

    /**
     * A header is shown when the item has no predecessor or belongs to a different session than
     * the previous item, and hidden when it continues the same session. For sessions A, A, B,
     * position 0 is shown, 1 hidden and 2 shown. A cached entry is returned as is, while an empty
     * text caches nothing and returns null.
     */
    protected SessionInfo getSessionInfo(int position, T item) {
        SessionInfo sessionInfo = mItemSessionList.get(position);
        if (sessionInfo != null) {
            return sessionInfo;
        }
        T previousItem = getItemAtPosition(position - 1);
        if (previousItem != null) {
            if (checkSameSession(item, previousItem)) {
                String text = createSessionText(item);
                if (!TextUtils.isEmpty(text)) {
                    return addSessionInfo(position, text, false);
                }
            } else {
                String text = createSessionText(item);
                if (!TextUtils.isEmpty(text)) {
                    return addSessionInfo(position, text, true);
                }
            }
        } else {
            String text = createSessionText(item);
            if (!TextUtils.isEmpty(text)) {
                return addSessionInfo(position, text, true);
            }
        }
        return null;
    }

    private SessionInfo addSessionInfo(int position, String text, boolean isShow) {
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.text = text;
        sessionInfo.isShow = isShow;
        mItemSessionList.put(position, sessionInfo);
        return sessionInfo;
    }

    /**
     * If the removed item showed a header and the next item hid it, the next item takes over
     * showing it. Removing position 0 from A, A, B marks entry 1 shown and drops entry 0, then
     * moves keys 1 and 2 down to 0 and 1.
     */
    private void refreshSessionWhenRemoveItem(int position) {
        SessionInfo sessionInfo = mItemSessionList.get(position);
        if (sessionInfo != null) {
            if (sessionInfo.isShow) {
                SessionInfo nextInfo = mItemSessionList.get(position + 1);
                if (nextInfo != null && !nextInfo.isShow) {
                    nextInfo.isShow = true;
                }
            }
            mItemSessionList.remove(position);
        }
        // The items after the removed one move up a position, and so do their headers.
        HashMap<Integer, SessionInfo> shifted = new HashMap<>();
        for (Map.Entry<Integer, SessionInfo> entry : mItemSessionList.entrySet()) {
            shifted.put(entry.getKey() > position ? entry.getKey() - 1 : entry.getKey(), entry.getValue());
        }
        mItemSessionList = shifted;
    }

    public class SessionInfo {
        protected String text;
        protected boolean isShow;
    }
}
