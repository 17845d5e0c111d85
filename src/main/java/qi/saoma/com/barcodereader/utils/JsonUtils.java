package qi.saoma.com.barcodereader.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the JSON array of tasks kept on the phone. Items are matched by their "m_id" key.
 */
public class JsonUtils {
    private static final String KEY = "m_id";

    /**
     * Returns the array without the items whose m_id equals mid; the input as it is when it is
     * not a JSON array.
     */
    public static String deleteItem(String jsonArray, String mid) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            JSONArray result = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                if (!matches(array.opt(i), mid)) {
                    result.put(array.get(i));
                }
            }
            return result.toString();
        } catch (JSONException | NullPointerException e) {
            return jsonArray;
        }
    }

    /**
     * Returns the item whose m_id equals mid as JSON text, or "" when there is none.
     */
    public static String queryItem(String jsonArray, String mid) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                if (matches(array.opt(i), mid)) {
                    return array.get(i).toString();
                }
            }
        } catch (JSONException | NullPointerException e) {
            // not an array: nothing found
        }
        return "";
    }

    /**
     * Replaces the item whose m_id equals mid by item and returns the array; the input as it
     * is when it is not a JSON array.
     */
    public static String updateItem(String jsonArray, String mid, JSONObject item) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                if (matches(array.opt(i), mid)) {
                    array.put(i, item);
                }
            }
            return array.toString();
        } catch (JSONException | NullPointerException e) {
            return jsonArray;
        }
    }

    private static boolean matches(Object item, String mid) {
        if (!(item instanceof JSONObject) || mid == null) {
            return false;
        }
        Object value = ((JSONObject) item).opt(KEY);
        return value != null && value != JSONObject.NULL && mid.equals(String.valueOf(value));
    }
}
