package sugar.dropfood.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import sugar.dropfood.R;

/**
 * Common base for the main tabs. Subclasses set mFragmentType in their constructor, and
 * onCreateView inflates its layout. mContext is the host activity from onAttach on, and
 * isForeground is true between onResume and onPause.
 */
public class BaseFragment extends Fragment {
    protected AppCompatActivity mContext;
    protected FragmentType mFragmentType;
    protected boolean isForeground = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (AppCompatActivity) context;
    }

    /**
     * The host activity, or null while the fragment is not attached.
     */
    @Override
    public AppCompatActivity getContext() {
        return (AppCompatActivity) super.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mFragmentType.getLayoutId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Maps each tab to its layout and name. The name is the fragment's tag.
     */
    public enum FragmentType {
        HomeFragment(R.layout.fragment_home, "HomeFragment"),
        PromotionsFragment(R.layout.fragment_promotions, "PromotionsFragment"),
        ScanFragment(R.layout.fragment_scan, "ScanFragment"),
        HistoryFragment(R.layout.fragment_history, "HistoryFragment"),
        AccountFragment(R.layout.fragment_account, "AccountFragment");

        private int layoutId;
        private String name;

        FragmentType(int layoutId, String name) {
            this.layoutId = layoutId;
            this.name = name;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public String getName() {
            return name;
        }
    }
}
