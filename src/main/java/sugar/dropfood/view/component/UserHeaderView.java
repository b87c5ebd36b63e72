/*
 * Shows a header for the signed-in user, with a name, a phone, an avatar image and a two-letter
 * initials badge, all read from the app preferences. Taps on the arrow and on the avatar group are
 * passed to an optional OnHeaderListener. displayOwnerInfo must be called to fill the fields,
 * because init leaves them empty.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sugar.dropfood.R;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.pref.AppPref;

public class UserHeaderView extends RelativeLayout {
    
    /*
     * Init control
     */
    private TextView mNameView;
    private TextView mPhoneView;
    private TextView mShortNameView;
    private ImageView mImageView;
    
    /*
     * Data
     */
    private OnHeaderListener mListener;
    
    
    /*
     * Constructor
     */
    public UserHeaderView(Context context) {
        super(context);
        init(context, null);
    }
    
    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public UserHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    
    /*
     * Init
     */
    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_user_header, this);
        
        mNameView = view.findViewById(R.id.view_tv_name);
        mNameView.setText("");
    
        mPhoneView = view.findViewById(R.id.view_tv_phone);
        mPhoneView.setText("");
    
        mShortNameView = view.findViewById(R.id.avatar_view_text);
        mShortNameView.setText("");
    
        mImageView = view.findViewById(R.id.avatar_view_image);
    
        // Taps are dropped until setListener supplies a listener, so the header can be shown
        // before anyone listens.
        view.findViewById(R.id.view_iv_arrow).setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onDetailTapped();
            }
        });
        
        view.findViewById(R.id.view_group_avatar).setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onAvatarTapped();
            }
        });
    }
    
    
    /*
     * Public
     */
    public void setListener(OnHeaderListener listener) {
        mListener = listener;
    }
    
    /**
     * Reads the name, phone and avatar from AppPref again on every call, so calling it after a
     * profile change refreshes the header.
     */
    public void displayOwnerInfo() {
        String name = AppPref.getUserDisplayName();
        // The phone is formatted once and used in both branches below, either as the second line
        // or as both lines.
        String phone = StringUtils.formatPhone(AppPref.getUserPhone());
    
        if (!TextUtils.isEmpty(name) && TextUtils.getTrimmedLength(name) > 0) {
            // Initials come from a split of the trimmed name into at most two parts at the first
            // space. For example, "ab cd ef" gives "ab" and "cd ef", so "AC". A single word "xy "
            // gives "XY", and "x" alone gives "X".
            String[] names = name.trim().split(" ", 2);
    
            String short_name = "";
            // charAt(0) cannot fail here, because the condition above ensures the trimmed name has
            // at least one character.
            short_name += String.valueOf(names[0].charAt(0));
    
            if (names.length > 1) {
                short_name += String.valueOf(names[1].charAt(0));
            } else if (names[0].length() > 1) {
                short_name += String.valueOf(names[0].charAt(1));
            }
    
            mShortNameView.setText(short_name.toUpperCase());
            mShortNameView.setVisibility(View.VISIBLE);
    
            mNameView.setText(name);
            mPhoneView.setText(phone);
        } else {
            // Without a name, or with only spaces, the initials bubble is hidden and the formatted
            // phone fills both lines.
            mShortNameView.setVisibility(View.GONE);
    
            mNameView.setText(phone);
            mPhoneView.setText(phone);
        }
    
        String avatarUrl = AppPref.getUserAvatar();
        // The current drawable is used as the placeholder, so the previous avatar stays visible
        // until the new image loads; fit and centerCrop scale it to the view's bounds.
        Picasso.get().load(avatarUrl).fit().centerCrop().placeholder(mImageView.getDrawable()).into(mImageView);
    }
    
    
    /*
     * Listener
     */
    public interface OnHeaderListener {
        void onDetailTapped();
        void onAvatarTapped();
    }
}
