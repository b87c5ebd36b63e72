/*
 * Shows a user's initials, or an image when there is no name. Every constructor inflates the same
 * layout, and setName switches between the text and the image view.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class AvatarView extends RelativeLayout {
    private TextView mTextView;
    private ImageView mImageView;

    public AvatarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this view as root attaches the layout, so the lookups below search its
        // new children.
        View view = inflate(context, R.layout.view_avatar, this);
        mImageView = view.findViewById(R.id.avatar_view_image);
        mTextView = view.findViewById(R.id.avatar_view_text);
    }

    public void setName(String name) {
        // surrounding spaces would leave empty name parts
        String trimmedName = name != null ? name.trim() : null;
        // Null, empty or all-space names show the image instead.
        if (TextUtils.isEmpty(trimmedName)) {
            mTextView.setVisibility(GONE);
            mImageView.setVisibility(VISIBLE);
        } else {
            // Splits at the first space only. Examples: "ab cd ef" gives "AC", the single word
            // "ab" gives "AB", and the single letter "a" gives "A".
            String[] separation = trimmedName.split(" ", 2);
            String displayText = String.valueOf(separation[0].charAt(0));
            if (separation.length > 1) {
                displayText += String.valueOf(separation[1].charAt(0));
            } else if (separation[0].length() > 1) {
                displayText += String.valueOf(separation[0].charAt(1));
            }
            mTextView.setText(displayText.toUpperCase());
            mTextView.setVisibility(VISIBLE);
            mImageView.setVisibility(GONE);
        }
    }
}
