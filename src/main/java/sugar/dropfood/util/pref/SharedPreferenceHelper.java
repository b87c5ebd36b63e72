package sugar.dropfood.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file, chosen with setPreferenceName. addPreference writes
 * the value set with setValue under the key set with setKey, choosing the type from the value
 * itself, so a raw helper can write strings, floats, longs and booleans in turn.
 */
public class SharedPreferenceHelper<T> implements ISharedPreference<T> {

    private Context mContext;
    private String mPreferenceName;
    private String mKey;
    private T mValue;

    public SharedPreferenceHelper(Context context) {
        mContext = context;
    }

    public void setPreferenceName(String preferenceName) {
        mPreferenceName = preferenceName;
    }

    @Override
    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public void setValue(T value) {
        mValue = value;
    }

    @Override
    public T getValue() {
        return mValue;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public void addPreference() {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (mValue == null) {
            editor.remove(mKey);
        } else if (mValue instanceof Boolean) {
            editor.putBoolean(mKey, (Boolean) mValue);
        } else if (mValue instanceof Float) {
            editor.putFloat(mKey, (Float) mValue);
        } else if (mValue instanceof Long) {
            editor.putLong(mKey, (Long) mValue);
        } else {
            editor.putString(mKey, mValue.toString());
        }
        editor.apply();
    }

    /**
     * Reads the key as a Boolean, a Float or a String, as type says. A missing key gives null.
     */
    public T getPreference(String key, Class<T> type) {
        SharedPreferences preferences = getPreferences();
        if (!preferences.contains(key)) {
            return null;
        }
        Object value;
        if (type == Boolean.class) {
            value = preferences.getBoolean(key, false);
        } else if (type == Float.class) {
            value = preferences.getFloat(key, 0f);
        } else {
            value = preferences.getString(key, null);
        }
        return type.cast(value);
    }

    public boolean isContainKey(String key) {
        return getPreferences().contains(key);
    }

    public void removePreference(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public void clearAllSharedPreferences(Context context, String preferenceName) {
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
