/*
 * Stores and reads strings, booleans and ints in one MMKV key-value store, opened by ID "mmkv" in
 * multi-process mode. It can also remove one key, test whether a key exists, or wipe the store.
 * Every method goes through getSp(), and the Context parameters are never used, so the two
 * overloads of each operation act on the same data. Reads return the caller's default when the key
 * is absent.
 */
package qi.saoma.com.barcodereader.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class SpUtils {
    /**
     * Context is ignored; this behaves exactly like the two-argument overload.
     */
    public static void putString(Context context, String key, String value) {
        getSp().encode(key,value);
    }

    public static void putString(String key, String value) {
        getSp().encode(key,value);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp().decodeString(key,defValue);
    }

    public static String getString(String key, String defValue) {
        return getSp().decodeString(key,defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp().encode(key,value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp().decodeBool(key,defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSp().encode(key,value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().decodeBool(key,defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp().encode(key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp().decodeInt(key,defValue);
    }

    public static void putInt(String key, int value) {
        getSp().encode(key,value);
    }

    public static int getInt(String key, int defValue) {
        return getSp().decodeInt(key,defValue);
    }

    public static void clear(Context context, String key) {
        getSp().removeValueForKey(key);
    }

    public static void clear(String key) {
        getSp().removeValueForKey(key);
    }

    public static boolean hasKey(Context context, String key) {
        return getSp().containsKey(key);
    }

    public static boolean hasKey(String key) {
        return getSp().containsKey(key);
    }

    /**
     * This wipes every key under the "mmkv" ID, including keys written by other code that opens
     * the same ID.
     */
    public static void clearAll(Context context) {
        getSp().clearAll();
    }

    public static void clearAll() {
        getSp().clearAll();
    }
    /**
     * The store is looked up on every call instead of being held in a field. MMKV must be
     * initialized before any method here runs, and multi-process mode lets the app's other
     * processes see these writes.
     */
    public static MMKV getSp() {
        return MMKV.mmkvWithID("mmkv", MMKV.MULTI_PROCESS_MODE);
    }
}
