/*
 * Robolectric tests for the JsonUtils helpers. They cover deep copying with optional removal of
 * the stripped key, merging into a destination, and turning arrays and objects into lists and
 * maps. They also cover recursive truncation of long strings and building a four-value payload.
 * Each test builds its own JSON from literals, so the tests share no state.
 */
package com.ironsource.adqualitysdk.sdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    @Test
    public void copyIsDeepAndDropsStrippedKeyOnlyWhenAsked() throws Exception {
        JSONObject original = new JSONObject("{\"a\":{\"b\":1},\"" + PayloadKeys.STRIPPED_KEY + "\":2}");

        JSONObject copy = JsonUtils.copyObject(original);
        // Changing the copy's nested object and then checking the original shows that the copy is
        // deep, not just a new top-level object.
        copy.getJSONObject("a").put("b", 9);
        assertEquals(1, original.getJSONObject("a").getInt("b"));
        // A plain copy keeps the stripped key, and only copyObjectStripped with true drops it.
        assertTrue(copy.has(PayloadKeys.STRIPPED_KEY));

        JSONObject stripped = JsonUtils.copyObjectStripped(original, true);
        assertFalse(stripped.has(PayloadKeys.STRIPPED_KEY));
        assertTrue(original.has(PayloadKeys.STRIPPED_KEY));
        // A null source gives an empty object rather than null.
        assertEquals(0, JsonUtils.copyObject(null).length());
    }

    @Test
    public void mergeOverwritesDestAndDropsStrippedKeyWhenAsked() throws Exception {
        JSONObject dest = new JSONObject("{\"a\":1,\"b\":2}");
        JsonUtils.copyInto(dest, new JSONObject("{\"b\":3,\"" + PayloadKeys.STRIPPED_KEY + "\":4}"));
        // The string comparison relies on keys keeping insertion order. b is overwritten in place
        // with 3, and copyInto keeps the stripped key.
        assertEquals("{\"a\":1,\"b\":3,\"" + PayloadKeys.STRIPPED_KEY + "\":4}", dest.toString());

        JsonUtils.mergeInto(dest, new JSONObject("{\"c\":5}"), true);
        // With true, the stripped key already in dest is removed as well, even though the source
        // {c:5} never held it.
        assertEquals("{\"a\":1,\"b\":3,\"c\":5}", dest.toString());

        // A null source or a null destination leaves dest unchanged and throws nothing.
        JsonUtils.mergeInto(dest, null, false);
        JsonUtils.mergeInto(null, dest, false);
        assertEquals("{\"a\":1,\"b\":3,\"c\":5}", dest.toString());
    }

    @Test
    public void arrayBecomesListInOrderWithoutNulls() throws Exception {
        JSONArray array = new JSONArray("[\"x\",\"y\",\"z\"]");
        assertEquals(Arrays.asList("x", "y", "z"), JsonUtils.toStringList(array));
        // The mapper returns null for y, and null results are dropped, so x and z stay in order.
        assertEquals(Arrays.asList("x", "z"), JsonUtils.mapArray(array,
                (items, i) -> "y".equals(items.optString(i)) ? null : items.optString(i)));
        // Unlike copyObject, a null input gives null, not an empty collection.
        assertNull(JsonUtils.toList(null));

        JSONObject object = new JSONObject().put("list", array);
        List<String> fallback = Arrays.asList("default");
        assertEquals(Arrays.asList("x", "y", "z"), JsonUtils.getStringListOr(object, "list", fallback));
        assertEquals(fallback, JsonUtils.getStringListOr(object, "missing", fallback));
    }

    @Test
    public void objectBecomesStringMap() throws Exception {
        Map<String, String> map = JsonUtils.toStringMap(new JSONObject("{\"a\":\"x\",\"b\":1}"));
        assertEquals(2, map.size());
        assertEquals("x", map.get("a"));
        // Non-string values are stored as their string form, so the number 1 becomes "1".
        assertEquals("1", map.get("b"));
        assertNull(JsonUtils.toStringMap(null));
    }

    @Test
    public void longStringsAreTruncatedAtEveryDepthExceptIgnoredFields() throws Exception {
        JSONObject data = new JSONObject("{\"long\":\"abcdef\",\"kept\":\"abcdef\",\"short\":\"abc\","
                + "\"empty\":\"\",\"number\":123456,\"nested\":{\"kept\":\"abcdef\"},\"array\":[\"abcdef\",\"ab\"]}");

        // The limit is 3 and kept is ignored, but the ignore list only applies at the top level,
        // as the nested kept value shows.
        JsonUtils.truncateStringsExcept(data, 3, Arrays.asList("kept"));

        assertTruncated(data.getString("long"));
        assertEquals("abcdef", data.getString("kept"));
        assertEquals("abc", data.getString("short"));
        // An empty string is removed from the object instead of kept.
        assertFalse(data.has("empty"));
        // Numbers are left alone whatever their digit count.
        assertEquals(123456, data.getInt("number"));
        assertTruncated(data.getJSONObject("nested").getString("kept"));
        assertTruncated(data.getJSONArray("array").getString(0));
        assertEquals("ab", data.getJSONArray("array").getString(1));
    }

    private static void assertTruncated(String value) {
        // A truncated value must start with the first three characters and differ from the input,
        // and the test does not fix any suffix.
        assertTrue(value, value.startsWith("abc") && !value.equals("abcdef"));
    }

    @Test
    public void payloadCarriesGivenValuesOrMinusOne() {
        // toMap with JSONObject::opt collects every payload value, and each one must be one of the
        // four arguments.
        Collection<Object> given = JsonUtils.toMap(JsonUtils.buildPayload(30, 5, 0L, 120L), JSONObject::opt).values();
        assertFalse(given.isEmpty());
        for (Object value : given) {
            assertTrue(String.valueOf(value), Arrays.<Object>asList(30, 5, 0L, 120L).contains(value));
        }

        // With -1 as the third argument, every payload value must equal the int -1, not only the
        // third.
        Collection<Object> unknown = JsonUtils.toMap(JsonUtils.buildPayload(30, 5, -1L, 120L), JSONObject::opt).values();
        assertFalse(unknown.isEmpty());
        for (Object value : unknown) {
            assertEquals(-1, value);
        }
    }
}
