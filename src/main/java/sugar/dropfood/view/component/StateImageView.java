/*
 * Extends an image view with two extras. The first is a colour state list that tints the drawable
 * to match the view's current state, such as pressed or selected. The second is an optional red
 * dot drawn near the top-right corner. drawableStateChanged reapplies the tint whenever the state
 * changes, and showRedPoint turns the dot on or off and redraws.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import sugar.dropfood.R;
import sugar.dropfood.util.ViewUtils;

public class StateImageView extends AppCompatImageView {

    //region DECLARE
    private ColorStateList tint;
    /**
     * When true, onDraw paints the red dot over the image.
     */
    private boolean hasPoint;
    private Paint paint = new Paint();
    //endregion

    //region BASE
    public StateImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    //endregion

    //region OVERRIDE - ANDROID
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasPoint) {
            // The dot's centre sits 16dp in from the right edge and 16dp down from the top, with a
            // 3dp radius; at a density of 2 that is 32px in and a 6px radius.
            float offset = ViewUtils.convertDpToPx(getContext(), 16.0F);
            float radius = ViewUtils.convertDpToPx(getContext(), 3.0F);
            canvas.drawCircle(getWidth() - offset, offset, radius, paint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // With no tint, the image keeps whatever colour filter it already has.
        if (tint != null) {
            updateTintColor();
        }
    }
    //endregion

    //region PRIVATE FUNCTION
    private void updateTintColor() {
        // 0 (transparent) is the fallback for any state that the list does not cover.
        int drawable_color = tint.getColorForState(getDrawableState(), 0);
        setColorFilter(drawable_color);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.StateImageView, defStyle, 0);
        // The tint is set only when siv_tint is present; otherwise tinting stays off.
        tint = (styled.hasValue(R.styleable.StateImageView_siv_tint)) ? styled.getColorStateList(R.styleable.StateImageView_siv_tint) : null;
        styled.recycle();

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    //endregion

    //region PUBLIC FUNCTION
    public void setStateTintList(int tint_res_id) {
        tint = ContextCompat.getColorStateList(getContext(), tint_res_id);
        // Called directly so the new tint applies at once, without waiting for the next state
        // change.
        drawableStateChanged();
    }

    public void showRedPoint(boolean show) {
        hasPoint = show;
        // invalidate schedules onDraw, which adds or leaves out the dot.
        invalidate();
    }
    //endregion
}
