/*
 * Helpers for the org.json types that copy and merge objects, turn arrays and objects into Java
 * lists and maps, cut long strings down in nested JSON trees, and build a four-field numeric
 * payload. Copies re-parse the serialized text, while merges copy top-level entries by reference.
 * String truncation walks objects and arrays recursively through truncateValue, which changes
 * nested containers in place and hands back a replacement only for strings. Literal keys and
 * suffixes come from decodeString, which guards the shared DecoderState fields with one lock. JSON
 * and decoding failures are passed to ErrorReporter, or swallowed, instead of being thrown.
 */
package com.ironsource.adqualitysdk.sdk.json;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static JSONObject copyObject(JSONObject jsonObject) {
        return copyObjectStripped(jsonObject, false);
    }

    /**
     * Re-parsing the serialized text makes the nested objects in the result separate from the
     * source. A null input or a parse failure yields a new empty object. The strip key is removed
     * only from the copy, so the caller's object is left untouched.
     */
    public static JSONObject copyObjectStripped(JSONObject jsonObject, boolean stripKey) {
        if (jsonObject != null) {
            try {
                JSONObject copy = new JSONObject(jsonObject.toString());
                if (!stripKey) {
                    return copy;
                }
                copy.remove(PayloadKeys.STRIPPED_KEY);
                return copy;
            } catch (JSONException e) {
                // an unparsable copy falls back to an empty object
            }
        }
        return new JSONObject();
    }

    public static void copyInto(JSONObject dest, JSONObject source) {
        mergeInto(dest, source, false);
    }

    /**
     * Top-level source values overwrite same-named dest keys, and nested containers are shared
     * rather than copied. If either argument is null, nothing changes.
     */
    public static void mergeInto(JSONObject dest, JSONObject source, boolean stripKey) {
        if (dest == null) {
            return;
        }
        if (source == null) {
            return;
        }

        Iterator<String> sourceKeys = source.keys();
        while (sourceKeys.hasNext()) {
            String key = sourceKeys.next();
            try {
                dest.put(key, source.opt(key));
            } catch (JSONException e) {
                // keys that cannot be copied are skipped
            }
        }

        // Stripping runs after the merge, so the key is gone even if dest already had it.
        if (stripKey) {
            dest.remove(PayloadKeys.STRIPPED_KEY);
        }
    }

    /**
     * A null array gives null rather than an empty list. Entries for which optString yields null
     * are dropped by mapArray.
     */
    public static List<String> toStringList(JSONArray jsonArray) {
        return (jsonArray != null) ? mapArray(jsonArray, new JsonItemGetter<String>() {
            @Override
            public final String getItem(JSONArray array, int index) {
                return array.optString(index, null);
            }
        }) : null;
    }

    public static <T> List<T> toList(JSONArray jsonArray) {
        return mapArray(jsonArray, new JsonItemGetter<T>() {
            @Override
            public final T getItem(JSONArray array, int index) {
                return (T) (array.opt(index));
            }
        });
    }

    /**
     * Items the getter returns as null are skipped, so indices may not line up. For example, a
     * three-element array whose middle getter result is null gives a two-element list.
     */
    public static <T> List<T> mapArray(JSONArray jsonArray, JsonItemGetter<T> getter) {
        if (jsonArray == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            T item = getter.getItem(jsonArray, i);
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * A key that is missing or holds something other than an array returns fallback. A present
     * array, even an empty one, is converted.
     */
    public static List<String> getStringListOr(JSONObject jsonObject, String key, List<String> fallback) {
        JSONArray array = jsonObject.optJSONArray(key);
        return (array == null) ? fallback : toStringList(array);
    }

    public interface JsonItemGetter<T> {
        T getItem(JSONArray jsonArray, int index);
    }

    private static void truncateAllStrings(JSONObject data, int maxLength) {
        truncateStringsExcept(data, maxLength, null);
    }

    /**
     * The names() snapshot keeps iteration stable while truncateField rewrites fields, and it is
     * null for an empty object. ignoredFields applies only at this top level, because nested
     * objects go through truncateAllStrings with no ignore list.
     */
    public static void truncateStringsExcept(JSONObject data, int maxLength, List<String> ignoredFields) {
        try {
            JSONArray keys = data.names();
            if (keys == null) {
                return;
            }

            for (int i = 0; i < keys.length(); i++) {
                String key = keys.optString(i);
                if (ignoredFields == null || !ignoredFields.contains(key)) {
                    truncateField(data, key, maxLength);
                }
            }
        } catch (JSONException exc) {
            // Fields handled before the failure stay truncated, since the object is changed in
            // place.
            ErrorReporter.report(decodeString("",
                    android.os.Process.getGidForName("") + 22872).intern(),
                    decodeString("",
                    40152 - ExpandableListView.getPackedPositionChild(0L)).intern(), exc);
        }
    }

    /**
     * A non-null result means the value was a string. An empty result is stored as null, which in
     * org.json removes the key, so an "" field disappears.
     */
    private static void truncateField(JSONObject data, String key, int maxLength) throws JSONException {
        Object value = data.opt(key);
        String truncatedValue = truncateValue(value, maxLength);
        if (truncatedValue != null) {
            if (truncatedValue.equals("")) {
                truncatedValue = null;
            }
            data.put(key, truncatedValue);
        }
    }

    private static void truncateArrayItems(JSONArray data, int maxLength) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            truncateArrayItem(data, i, maxLength);
        }
    }

    /**
     * Unlike object fields, empty strings in arrays are kept as "" instead of being removed.
     */
    private static void truncateArrayItem(JSONArray data, int index, int maxLength) throws JSONException {
        Object value = data.opt(index);
        String truncatedValue = truncateValue(value, maxLength);
        if (truncatedValue != null) {
            data.put(index, truncatedValue);
        }
    }

    /**
     * Objects and arrays are changed in place and return null, so callers do nothing more with
     * them. Non-string scalars also return null. With maxLength 5, "abcdefgh" becomes "abcde" plus
     * the decoded suffix, while a string of length 5 or less is returned unchanged.
     */
    private static String truncateValue(Object value, int maxLength) throws JSONException {
        if (value instanceof JSONObject) {
            truncateAllStrings((JSONObject) value, maxLength);
        } else if (!(value instanceof JSONArray)) {
            if (!(value instanceof String)) {
                return null;
            }

            String str = (String) value;
            if (str.length() > maxLength) {
                return str.substring(0, maxLength) + decodeString("",
                        40939 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern();
            }
            return str;
        } else {
            truncateArrayItems((JSONArray) value, maxLength);
        }
        return null;
    }

    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        return toMap(jsonObject, new JsonValueGetter<String>() {
            @Override
            public final String getValue(JSONObject jsonObject, String key) {
                return jsonObject.optString(key, null);
            }
        });
    }

    public interface JsonValueGetter<T> {
        T getValue(JSONObject jsonObject, String key);
    }

    /**
     * A null object gives null. Every key is kept even when the getter returns null, unlike
     * mapArray, because HashMap accepts null values.
     */
    public static <T> Map<String, T> toMap(JSONObject obj, JsonValueGetter<T> getter) {
        if (obj == null) {
            return null;
        }
        Map<String, T> map = new HashMap<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, getter.getValue(obj, key));
        }
        return map;
    }

    /**
     * Any framesRate of zero or more stores all four arguments. A negative framesRate, such as -1,
     * sets all four fields to -1, so rate, capFrameNo and capFramesPerSec are ignored in that
     * case.
     */
    public static JSONObject buildPayload(final int rate, final int capFrameNo, final long framesRate, final long capFramesPerSec) {
        final JSONObject payload = new JSONObject();
        try {
            if (framesRate > -1L) {
                payload.put(decodeString("",
                        37020 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L)).intern(), rate);
                payload.put(decodeString("", View.getDefaultSize(0, 0) + 40087).intern(), capFrameNo);
                payload.put(decodeString("", 33287 - TextUtils.indexOf("", "", 0, 0)).intern(), framesRate);
                payload.put(decodeString("", (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 34871).intern(), capFramesPerSec);
            } else {
                payload.put(decodeString("", 37019 - (ViewConfiguration.getTouchSlop() >> 8)).intern(), -1);
                payload.put(decodeString("", (ViewConfiguration.getPressedStateDuration() >> 16) + 40087).intern(), -1);
                payload.put(decodeString("", 33287 - Color.red(0)).intern(), -1);
                payload.put(decodeString("", 34870 - TextUtils.lastIndexOf("", '0')).intern(), -1);
            }
        } catch (JSONException e) {
            // After a reported failure, the payload is still returned with whatever fields were
            // put before the exception.
            ErrorReporter.report(decodeString("",
                    22919 - AndroidCharacter.getMirror('0')).intern(),
                    decodeString("",
                    KeyEvent.keyCodeFromString("") + 16561).intern(), e);
        }
        return payload;
    }

    /**
     * Only the low 16 bits of this key affect the result, because each decoded value is cast to
     * char.
     */
    private static final long xorKey = -3550434341719901569L;

    // XOR-decodes a literal with a position-dependent key, using the shared decoder state
    private static String decodeString(String cipherText, int key) {
        char[] cipherChars;
        if (cipherText == null) {
            cipherChars = null;
        } else {
            cipherChars = cipherText.toCharArray();
        }

        // The key and the loop index live in shared static DecoderState fields, so the lock stops
        // concurrent calls from overwriting each other's position. Each character i becomes c ^ (i
        // * key) ^ xorKey, cut to 16 bits.
        synchronized (DecoderState.lock) {
            DecoderState.key = key;
            char[] decodedChars = new char[cipherChars.length];
            for (DecoderState.index = 0; DecoderState.index < cipherChars.length; DecoderState.index++) {
                decodedChars[DecoderState.index] = (char) (int) (cipherChars[DecoderState.index]
                        ^ DecoderState.index * DecoderState.key ^ xorKey);
            }
            return new String(decodedChars);
        }
    }
}
