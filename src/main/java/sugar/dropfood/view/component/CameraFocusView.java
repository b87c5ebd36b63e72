/*
 * Draws a camera-scan overlay. After children are drawn, it erases a rounded rectangle with CLEAR
 * mode and then draws white corner brackets around a square centred in that rectangle. The
 * rectangle is inset 32dp from each side, 82dp from the top and 182dp from the bottom. The
 * square's half-side is half of the rectangle's shorter side minus a 32dp margin on each end.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CameraFocusView extends ViewGroup {


    public CameraFocusView(Context context) {
        super(context);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Left empty, so any children are never positioned.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the cleared area and brackets sit on top of them.
        super.dispatchDraw(canvas);
        Paint paint1 = new Paint();

        paint1.setAntiAlias(true);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint1.setXfermode(porterDuffXfermode);
        RectF rectf = getBigFrame();
        // CLEAR mode erases the pixels under the rectangle; the corner radius of 16 is in raw
        // pixels, not dp.
        canvas.drawRoundRect(rectf, 16, 16, paint1);
        float density = getResources().getDisplayMetrics().density;
        float margin = getPixel(32);
        float width = rectf.right - rectf.left;
        float height = rectf.bottom - rectf.top;
        int length = (int) getPixel(36); //size of each border
        int lineWidth = (int) getPixel(2); // width of line square
        float square = 0;
        // Example at density 2 with a 1000×600 px frame: margin is 64.5, so the half-side is (600
        // - 129) / 2 = 235.5, giving a 471 px square centred in the frame.
        if (width > height) {
            square = (height - margin * 2) / 2;
        } else {
            square = (width - margin * 2) / 2;
        }
        float centerX = rectf.centerX();
        float centerY = rectf.centerY();
        int left = (int) (centerX - square);
        int right = (int) (centerX + square);
        int top = (int) (centerY - square);
        int bottom = (int) (centerY + square);
        // draw lines
        Paint paintLine = new Paint();
        paintLine.setStrokeWidth(lineWidth);
        paintLine.setColor(Color.WHITE);
        //left-top top->left
        canvas.drawLine(left - lineWidth, top - lineWidth, left + length, top - lineWidth, paintLine);
        // hinhvuong
        canvas.drawLine(right + lineWidth, top - lineWidth, right - length, top - lineWidth, paintLine);
        //left-bottom top->left
        canvas.drawLine(left - lineWidth, bottom + density, left + length, bottom + density, paintLine);
        // hinhvuong
        canvas.drawLine(right + lineWidth, bottom + density, right - length, bottom + density, paintLine);

        // left-dir
        canvas.drawLine(left - lineWidth, top - lineWidth, left - lineWidth, top + length, paintLine);
        //right-dir
        canvas.drawLine(right + lineWidth, top - lineWidth, right + lineWidth, top + length, paintLine);
        // left-dir
        canvas.drawLine(left - lineWidth, bottom + lineWidth, left - lineWidth, bottom - length, paintLine);
        //right-dir
        canvas.drawLine(right + lineWidth, bottom + lineWidth, right + lineWidth, bottom - length, paintLine);
    }

    /**
     * Example at density 2 on a 1080×1920 view: 32dp becomes 64.5, so left is 64, right 1015, top
     * 164 and bottom (int)(1920 - 364.5) = 1555.
     */
    private RectF getBigFrame() {
        float horizontalSeparate = getPixel(32);
        float width = getWidth();
        float height = getHeight();
        int marginTop = (int) getPixel(82);
        int marginBot = (int) (height - getPixel(182));
        return new RectF((int) horizontalSeparate, marginTop, (int)
                (width - horizontalSeparate), marginBot);
    }

    /**
     * Converts dp to px and adds 0.5 so that callers' int casts round, e.g. 36dp at density 2.75
     * gives 99.5, which becomes 99 when cast.
     */
    private float getPixel(int value) {
        return value * getResources().getDisplayMetrics().density + 0.5f;
    }


    /**
     * Returning false means child pressed states are shown at once rather than delayed as in a
     * scrolling container.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
