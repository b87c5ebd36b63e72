/*
 * Shows a bottom sheet listing filter options and returns the user's selection through
 * FilterListener. The Builder keeps titles, flags, a listener and its own copy of the caller's
 * list. create() inflates the layout, pins the window full-width to the bottom edge, wires the
 * close, clear and apply buttons, and attaches a FilterListAdapter over that copy. Item taps go
 * through didSelectItemAt, which changes the selected flags on the copy and refreshes the adapter.
 * The listener gets the same copied list as its result, or null when the sheet is closed without
 * applying.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.FilterListAdapter;

/**
 * The dialog class itself only applies the sheet style; all content, layout and behavior are set
 * up by Builder.create().
 */
public class FilterListDialog extends Dialog implements DialogInterface {

    public FilterListDialog(Context context) {
        super(context, R.style.ios_sheet_style);
    }

    public static class Builder {

        private Context mContext;
        private String mDialogTitle;
        private String mNegativeTitle;
        private String mPositiveTitle;
        /**
         * Defaults to single choice, and setHideAllButtons forces it back to true whatever was set
         * earlier.
         */
        private boolean isSingleChoice = true;
        private boolean isDisableClear = false;
        private boolean isHideAllButtons = false;

        /**
         * This is the builder's working list: the adapter shows it, the selection methods change
         * it, and the listener receives this same object rather than the caller's original list.
         */
        private ArrayList<FilterData> mFilterData;

        private RecyclerView mRecycleView;
        private Button mApplyButton;
        private Button mClearButton;
        private TextView mTitleView;

        private FilterListAdapter mAdapter;
        /**
         * Assigned in create() and again in show(); the click lambdas read this field at click
         * time to dismiss and report the dialog.
         */
        private FilterListDialog dialog;
        private FilterListener mFilterListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Sets the choice mode and the listener along with the data, while the one-argument
         * overload below leaves both unchanged.
         */
        public Builder setData(ArrayList<FilterData> filterData, boolean isSingleChoice, FilterListener listener) {
            // make a copy for prevent untouched change the current list
            this.mFilterData = cloneList(filterData);
            this.isSingleChoice = isSingleChoice;
            this.mFilterListener = listener;
            return this;
        }

        public Builder setData(ArrayList<FilterData> filterData) {
            // make a copy for prevent untouched change the current list
            this.mFilterData = cloneList(filterData);
            return this;
        }

        /**
         * Resource-id overloads resolve the string through mContext and delegate to the String
         * setter, so empty results get the same fallback in create().
         */
        public Builder setTitle(int id) {
            return setTitle(mContext.getString(id));
        }

        public Builder setTitle(String title) {
            this.mDialogTitle = title;
            return this;
        }

        public Builder setNegativeTitle(int id) {
            return setNegativeTitle(mContext.getString(id));
        }

        public Builder setNegativeTitle(String title) {
            this.mNegativeTitle = title;
            return this;
        }

        public Builder setPositiveTitle(int id) {
            return setPositiveTitle(mContext.getString(id));
        }

        public Builder setPositiveTitle(String title) {
            this.mPositiveTitle = title;
            return this;
        }

        /**
         * When true, the Clear button no longer resets anything: it dismisses and reports null,
         * just like the close icon.
         */
        public Builder setDisableClearAction(boolean isDisable) {
            this.isDisableClear = isDisable;
            return this;
        }

        public Builder setSingleChoice(boolean isSingleChoice) {
            this.isSingleChoice = isSingleChoice;
            return this;
        }

        /**
         * With no buttons, an item tap is the only way to finish, and didSelectItemAt dismisses on
         * the first tap. Forcing single choice makes that tap leave exactly one item selected.
         */
        public Builder setHideAllButtons(boolean isHide) {
            this.isHideAllButtons = isHide;
            this.isSingleChoice = true; // this option need single choice action
            return this;
        }

        public Builder setListener(FilterListener listener) {
            this.mFilterListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and reassigns the view and adapter fields. Titles and
         * button visibility are read only here, so setters must run before create() or show().
         */
        public FilterListDialog create() {
            // init a base layout
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_filter, null);
            dialog = new FilterListDialog(mContext);
            dialog.setContentView(layout);

            // window setting
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Window w = dialog.getWindow();
            w.setWindowAnimations(R.style.ios_sheet_anim);
            w.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = dm.widthPixels;
            lp.gravity = Gravity.BOTTOM;
            lp.y = 0;
            w.setAttributes(lp);
            layout.setMinimumWidth(dm.widthPixels);

            // init list view
            mRecycleView = layout.findViewById(R.id.dialog_filter_recycle_view);
            mRecycleView.setLayoutManager(ViewUtils.verticalLayoutManager(mContext));

            // setup title and close button
            mTitleView = layout.findViewById(R.id.tvDialogTitle);
            // A null or empty title falls back to the app name. Both button labels use the same
            // fallback pattern, with their own default strings.
            if (!TextUtils.isEmpty(mDialogTitle)) {
                mTitleView.setText(mDialogTitle);
            } else {
                mTitleView.setText(R.string.app_name);
            }

            ImageView mIVClose = layout.findViewById(R.id.btnClose);
            // Passing null instead of the list lets the listener tell a cancel apart from an
            // applied filter.
            mIVClose.setOnClickListener(view -> {
                dialog.dismiss();
                if (mFilterListener != null) {
                    mFilterListener.didFilterDialog(dialog, null);
                }
            });

            // setup clear button
            mClearButton = layout.findViewById(R.id.btnClear);
            if (!TextUtils.isEmpty(mNegativeTitle)) {
                mClearButton.setText(mNegativeTitle);
            } else {
                mClearButton.setText(R.string.filter_btn_clear);
            }
            mClearButton.setOnClickListener(view -> {
                // isDisableClear is read when the button is clicked, not when the dialog is
                // created.
                if (isDisableClear) {
                    dialog.dismiss();
                    if (mFilterListener != null) {
                        mFilterListener.didFilterDialog(dialog, null);
                    }
                } else {
                    // The reset runs before dismiss and callback, so the reported list already has
                    // the cleared selection.
                    doClearFilter();
                    dialog.dismiss();
                    if (mFilterListener != null) {
                        mFilterListener.didFilterDialog(dialog, mFilterData);
                    }
                }
            });

            // setup apply button
            mApplyButton = layout.findViewById(R.id.btnApply);
            if (!TextUtils.isEmpty(mPositiveTitle)) {
                mApplyButton.setText(mPositiveTitle);
            } else {
                mApplyButton.setText(R.string.filter_btn_apply);
            }
            mApplyButton.setOnClickListener(view -> {
                dialog.dismiss();
                if (mFilterListener != null) {
                    mFilterListener.didFilterDialog(dialog, mFilterData);
                }
            });

            // GONE removes the buttons from layout entirely rather than leaving empty space.
            if (isHideAllButtons) {
                mApplyButton.setVisibility(View.GONE);
                mClearButton.setVisibility(View.GONE);
            } else {
                mApplyButton.setVisibility(View.VISIBLE);
                mClearButton.setVisibility(View.VISIBLE);
            }

            // init list data
            mAdapter = new FilterListAdapter(mContext, mFilterData);
            // The adapter reports a position, which is used as an index into mFilterData because
            // the adapter was built over that same list.
            mAdapter.setItemListener((filterData, position) -> didSelectItemAt(position));
            mRecycleView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            return dialog;
        }

        public FilterListDialog show() {
            this.dialog = create();
            this.dialog.show();
            return this.dialog;
        }

        /**
         * A null input gives an empty list rather than null, so later loops simply do nothing.
         * Each element is replaced by its duplicate(), so the returned list is a separate
         * ArrayList from the caller's.
         */
        private ArrayList<FilterData> cloneList(List<FilterData> list) {
            ArrayList<FilterData> clonedList = new ArrayList<>();
            if (list != null) {
                for (FilterData filter : list) {
                    clonedList.add(filter.duplicate());
                }
            }
            return clonedList;
        }

        /**
         * In single choice only the tapped index ends up selected. For example, with 3 items and
         * position 1, the flags become [false, true, false]. In multiple choice only the tapped
         * item toggles, so a selected item at position 1 turns false and the others stay as they
         * were. In hide-buttons mode the tap also dismisses the dialog and reports the list.
         */
        private void didSelectItemAt(int position) {
            int index = 0;
            for (FilterData filterData: mFilterData) {
                if (isSingleChoice) {
                    if (index == position) {
                        filterData.setSelected(true);
                    } else {
                        filterData.setSelected(false);
                    }
                } else if (index == position) {
                    filterData.setSelected(!filterData.isSelected());
                }
                index++;
            }
            mAdapter.notifyDataSetChanged();
            if (isHideAllButtons) {
                dialog.dismiss();
                if (mFilterListener != null) {
                    mFilterListener.didFilterDialog(dialog, mFilterData);
                }
            }
        }

        /**
         * With 3 items, single choice gives [true, false, false], making the first option the
         * selected one; multiple choice gives [false, false, false]. An empty list is left as it
         * is.
         */
        private void doClearFilter() {
            int index = 0;
            for (FilterData filterData: mFilterData) {
                if (index == 0) {
                    // if single choice, to show to user the current select option
                    // if multiple choice, clear all selection
                    if (isSingleChoice) {
                        filterData.setSelected(true);
                    } else {
                        filterData.setSelected(false);
                    }
                } else {
                    filterData.setSelected(false);
                }
                index++;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives null when the sheet is closed, or when Clear is disabled; otherwise it receives the
     * builder's working list.
     */
    public interface FilterListener {
        void didFilterDialog(FilterListDialog dialog, ArrayList<FilterData> list);
    }
}
