/*
 * Full-screen preview of an image Uri with confirm and close buttons. Builder.show() creates the
 * dialog, shows it, then loads the same Uri into the preview through Picasso, fitted inside the
 * view. Confirm dismisses and, when a listener is set, hands it the Uri 100 ms later through a
 * Handler. Close only dismisses.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import sugar.dropfood.R;

public class PictureConfirmationDialog extends Dialog {

    public interface OnDialogListener {
        void onConfirmed(Uri uri);
    }

    public static class Builder {
        private Context context;
        private OnDialogListener listener;
        private Uri uri;
        private PictureConfirmationDialog dialog;
        private ImageView mImageView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUriData(Uri imageUri) {
            this.uri = imageUri;
            return this;
        }

        public Builder setListener(OnDialogListener li) {
            this.listener = li;
            return this;
        }

        private PictureConfirmationDialog create() {
            View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_picture_confirmation, null);

            // Both handlers reach the dialog through the field, which is assigned below before
            // either button can be tapped.
            alertLayout.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());
            alertLayout.findViewById(R.id.btnApply).setOnClickListener(v -> {
                dialog.dismiss();

                post(listener);
            });

            mImageView = alertLayout.findViewById(R.id.dialog_iv_image);
            // Sets the picture directly first; show() later replaces it with Picasso's fitted load
            // of the same Uri.
            mImageView.setImageURI(uri);

            dialog = new PictureConfirmationDialog(context);
            dialog.setContentView(alertLayout);

            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(displayMetrics);

            Window window = dialog.getWindow();
            // Black window background behind the full-screen dialog's content.
            window.setBackgroundDrawableResource(android.R.color.black);

            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.width = displayMetrics.widthPixels;
            wlmp.gravity = Gravity.CENTER;
            wlmp.y = 0;

            window.setAttributes(wlmp);

            alertLayout.setMinimumWidth(displayMetrics.widthPixels);

            return dialog;
        }

        public PictureConfirmationDialog show() {
            dialog = create();
            dialog.show();

            // Loaded after dialog.show(); fit() sizes the image to the view's bounds and
            // centerInside() keeps the whole picture visible.
            Picasso.get().load(uri)
                    .fit()
                    .centerInside()
                    .into(mImageView);

            return dialog;
        }

        /**
         * Does nothing for a null listener, although Apply still dismisses. Otherwise it schedules
         * onConfirmed on the current thread's looper 100 ms later, so the callback runs after
         * dismiss() has been issued and gets the Uri the builder holds at that moment.
         */
        private void post(OnDialogListener listener) {
            if (listener == null)
                return;

            new Handler().postDelayed(() -> listener.onConfirmed(uri), 100);
        }
    }

    public PictureConfirmationDialog(Context context) {
        super(context, R.style.AppTheme_Dialog_FullScreen);
    }

}
