/*
 * On-screen digit pad that forwards key taps to a single listener. init inflates the keypad
 * layout, finds the ten digit buttons by building their id names and resolving them through
 * reflection on R.id, labels each with its digit and attaches a click handler, then wires the
 * delete button. Taps are dropped while no listener is set, so setNumberKeyboardListener can be
 * called at any time after construction.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import sugar.dropfood.R;

public class NumberKeyboardView extends LinearLayout {
    private static final String prefix_key_id = "btn_key_";
    private static final int numberOfKeys = 10;
    private NumberKeyboardListener mNumberKeyboardListener;

    public NumberKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        View v = inflate(context, R.layout.view_number_keyboard, this);
        // Keys 0 to 9 map to ids btn_key_0 through btn_key_9; each button shows and sends the same
        // digit text.
        for (int keyCounter = 0; keyCounter < numberOfKeys; ++keyCounter) {
            String keyValue = keyCounter + "";

            // Find our button on screen, unique id of button is formed by
            // concatenating prefix and key index
            Button btn = v.findViewById(getResId(prefix_key_id + keyCounter, R.id.class));
            btn.setText(keyValue);

            // Setup an onClick listener that sends the button value to the listener
            final String str = keyValue;
            // Each iteration captures its own final string, so a tap on key 7 sends "7".
            btn.setOnClickListener(view -> {
                if (mNumberKeyboardListener != null) {
                    mNumberKeyboardListener.onEnterChar(str);
                }
            });
        }

        // Backspace functionality
        ImageButton btnDel = v.findViewById(R.id.btnDelete);
        btnDel.setOnClickListener(view -> {
            if (mNumberKeyboardListener != null) {
                mNumberKeyboardListener.onBackKey();
            }
        });
    }

    // Looks up a resource id by its field name via reflection, -1 if not found
    private int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            // For a static field the object argument to getInt is ignored, so passing the Field
            // itself simply reads the id constant's value.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setNumberKeyboardListener(NumberKeyboardListener listener){
        mNumberKeyboardListener = listener;
    }

    public void setPlainKeyStyle(){
        int transparent = getResources().getColor(R.color.transparent);
        for (int keyCounter = 0; keyCounter < numberOfKeys; ++keyCounter) {
            // A failed lookup yields -1, for which findViewById finds no view, hence the null
            // check.
            View buttonKey = findViewById(getResId(prefix_key_id + keyCounter, R.id.class));
            if (buttonKey != null) {
                buttonKey.setBackgroundColor(transparent);
            }
        }
    }

    /**
     * onEnterChar receives a single digit as a string; onBackKey comes from the delete button.
     */
    public interface NumberKeyboardListener {
        void onEnterChar(String character);
        void onBackKey();
    }
}
