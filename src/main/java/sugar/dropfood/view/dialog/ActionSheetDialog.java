/*
 * Builds and shows a bottom-anchored, full-width sheet that lists filter items and reports the
 * tapped one to a listener. The Builder collects the item list and listener. show() then calls
 * create(), which inflates the layout, binds the list through an adapter, constructs the dialog
 * and sizes its window to the screen width. Tapping an item or the close button dismisses the
 * sheet, and only an item tap reaches the listener.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.ActionSheetAdapter;

public class ActionSheetDialog extends Dialog {
    /**
     * Receives the single item the user tapped; it is called after the sheet has been dismissed.
     */
    public interface OnActionSheetListener {
        void didSelected(FilterData item);
    }

    public static class Builder {
        private Context context;
        private OnActionSheetListener listener;
        private List<FilterData> mData;
        private ActionSheetDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Fills the list from the login menu filters; without this call the sheet opens with an
         * empty list.
         */
        public Builder setLoginMenuActions() {
            mData = FilterData.createLoginMenuFilters(context);
            return this;
        }

        public Builder setListener(OnActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The click lambdas read the dialog field when tapped, so they work even though the field
         * is assigned further down, before any tap can occur.
         */
        private ActionSheetDialog create() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);

            // close button
            contentView.findViewById(R.id.dialog_action_close).setOnClickListener(v -> dialog.dismiss());
            RecyclerView listView = contentView.findViewById(R.id.dialog_action_list);
            listView.setLayoutManager(ViewUtils.verticalLayoutManager(context));

            ActionSheetAdapter adapter = new ActionSheetAdapter(context, getData());
            adapter.setItemListener((item, position) -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.didSelected(item);
                }
            });
            listView.setAdapter(adapter);
            dialog = new ActionSheetDialog(context);
            dialog.setContentView(contentView);

            // The measured screen width becomes both the window width and the content's minimum
            // width, so the sheet spans the display; gravity BOTTOM with y 0 keeps it flush with
            // the bottom edge.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.AppTheme_ActionSheet_Animation);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = displayMetrics.widthPixels; // for FullScreen
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = 0;
            dialogWindow.setAttributes(layoutParams);
            contentView.setMinimumWidth(displayMetrics.widthPixels);
            return dialog;
        }

        public ActionSheetDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * A null list is replaced by a new empty one so the adapter never receives null.
         */
        private List<FilterData> getData() {
            if (mData != null) {
                return mData;
            }
            return new ArrayList<>();
        }
    }

    public ActionSheetDialog(@NonNull Context context) {
        super(context, R.style.AppTheme_ActionSheet);
    }
}
