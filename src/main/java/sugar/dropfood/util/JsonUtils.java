/*
 * Reads typed values from org.json objects without throwing. Each getter returns its default, "",
 * null or an empty list when the key is missing, JSON null or unconvertible. A missing key or an
 * exception is logged through LogUtils.d. convertJson walks a JSON value recursively and turns
 * objects into maps and arrays into lists, so the result holds plain Java collections.
 */
package sugar.dropfood.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Returns "" for a missing key or JSON null. getString coerces non-string values, so a number
     * 5 comes back as "5".
     */
    static public String stringValue(JSONObject pJSONObject, String key) {
        try {
            if (pJSONObject.has(key)) {
                if (!pJSONObject.isNull(key)) {
                    String string = pJSONObject.getString(key);
                    if (string != null) {
                        return string;
                    }
                }
            } else {
                LogUtils.d(TAG,"String value ["+key+"] cause exception: "+"Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG,"String value ["+key+"] cause exception: "+pE.getMessage());
        }
        return "";
    }

    /**
     * Same lookup as stringValue, but falls back to defValue. A present, non-null key returns its
     * text even when that text is empty.
     */
    static public String stringValue(JSONObject pJSONObject, String key, String defValue) {
        String str ="";
        try {
            if (pJSONObject.has(key)) {
                if (!pJSONObject.isNull(key)) {
                    str = pJSONObject.getString(key);
                    if (str != null) {
                        return str;
                    }
                }
            } else {
                LogUtils.d(TAG,"String value ["+key+"] cause exception: "+"Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG,"String value ["+key+"] cause exception: "+pE.getMessage());
        }
        return defValue;
    }

    /**
     * getBoolean accepts JSON booleans and the strings "true" and "false" in any case. Any other
     * value throws and gives defValue.
     */
    static public boolean boolValue(JSONObject pJSONObject, String key, boolean defValue) {
        try {
            if (pJSONObject.has(key)) {
                if (!pJSONObject.isNull(key)) {
                    return pJSONObject.getBoolean(key);
                }
            } else {
                LogUtils.d(TAG, "Boolean value [" + key + "] cause exception: " + "Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG, "Boolean value [" + key + "] cause exception: " + pE.getMessage());
        }
        return defValue;
    }

    static public int intValue(JSONObject pJSONObject, String key, int defValue) {
        try {
            if (pJSONObject.has(key)) {
                if (!pJSONObject.isNull(key)) {
                    // Going through the string form means a JSON 3 parses, but 3.5 or "3.0" makes
                    // parseInt throw, so defValue is returned.
                    String string = pJSONObject.getString(key);
                    return Integer.parseInt(string);
                }
            } else {
                LogUtils.d(TAG,"Int value ["+key+"] cause exception: "+"Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG,"Int value ["+key+"] cause exception: "+pE.getMessage());
        }
        return defValue;
    }

    static public float floatValue(JSONObject pJSONObject, String key, float defValue) {
        try {
            if (pJSONObject.has(key)) {
                if (!pJSONObject.isNull(key)) {
                    double iValue = pJSONObject.getDouble(key);
                    // BigDecimal.valueOf builds from the double's decimal string form before
                    // narrowing to float.
                    return BigDecimal.valueOf(iValue).floatValue();
                }
            } else {
                LogUtils.d(TAG,"Float value ["+key+"] cause exception: "+"Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG,"Float value ["+key+"] cause exception: "+pE.getMessage());
        }
        return defValue;
    }

    static public long longValue(JSONObject pJSONObject, String key, long defValue) {
        try {
            if (pJSONObject.has(key)) {
                if (!pJSONObject.isNull(key)) {
                    return pJSONObject.getLong(key);
                }
            } else {
                LogUtils.d(TAG,"Long value ["+key+"] cause exception: "+"Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG,"Long value ["+key+"] cause exception: "+pE.getMessage());
        }
        return defValue;
    }

    /**
     * Parsing is left to TimeUtils.parseFromData. A missing key, JSON null or a parse exception
     * all give null.
     */
    static public Date dateValue(JSONObject pJSONObject, String key) {
        try {
            if (pJSONObject.has(key)) {
                if (!pJSONObject.isNull(key)) {
                    String string = pJSONObject.getString(key);
                    return TimeUtils.parseFromData(string);
                }
            } else {
                LogUtils.d(TAG,"Date value ["+key+"] cause exception: "+"Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG,"Date value ["+key+"] cause exception: "+pE.getMessage());
        }
        return null;
    }

    /**
     * Accepts either an array or a single string. Empty array items are skipped, and an item that
     * cannot be read is logged and skipped, while a lone string is added even when empty. Any
     * other type, including JSON null, leaves the list empty.
     */
    static public ArrayList<String> stringsValue(JSONObject pJSONObject, String key) {
        ArrayList<String> strings = new ArrayList<>();

        try {
            if (pJSONObject.has(key)) {

                Object raw = pJSONObject.get(key);

                    if (raw instanceof JSONArray) {
                        JSONArray array = (JSONArray) raw;
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                String item = array.getString(i);
                                if (!TextUtils.isEmpty(item)) {
                                    strings.add(item);
                                }
                            } catch (JSONException e) {
                                LogUtils.d(TAG,"Strings["+i+"] value ["+key+"] cause exception: "+e.getMessage());
                            }
                        }
                    }
                else if (raw instanceof String) {
                    String s = (String) raw;
                    strings.add(s);
                }

            } else {
                LogUtils.d(TAG,"Strings value ["+key+"] cause exception: "+"Not existed");
            }
        } catch (Exception pE) {
            LogUtils.d(TAG,"Strings value ["+key+"] cause exception: "+pE.getMessage());
        }
        return strings;
    }

    public static Object convertJson(Object json) {
        // JSONObject.NULL.equals matches both the NULL sentinel and a Java null, so both become
        // null.
        if (JSONObject.NULL.equals(json)) {
            return null;
        }
        if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            // Each element is converted recursively. An unreadable element becomes null, so the
            // list keeps the array's length and positions.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(convertJson(jsonArray.get(i)));
                } catch (JSONException e) {
                    list.add(null);
                }
            }
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            try {
                // Nested objects become HashMaps, which lose key order. A JSONException on any key
                // discards the whole map and returns null.
                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    map.put(key, convertJson(jsonObject.get(key)));
                }
                return map;
            } catch (JSONException ignored) {
                return null;
            }
        }
        // Strings, numbers and booleans pass through unchanged.
        return json;
    }
}
