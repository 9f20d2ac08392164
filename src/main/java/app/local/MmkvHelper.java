/*
 * Wraps one encrypted, single-process MMKV store named "payment_prefs" that holds string and long
 * values. init2 must run once before any put or get. Every accessor calls checkInitialized, which
 * throws IllegalStateException while the store is still null.
 */
package app.local;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public final class MmkvHelper {

    // Use volatile + double-checked locking for safe lazy initialization
    private static volatile MMKV store;

    private MmkvHelper() {
        throw new UnsupportedOperationException("MMKVHelper cannot be instantiated");
    }

    /**
     * Must be called once before any read/write.
     */
    public static void init2(Context context) {
        // The unlocked null check skips locking after the first call. The second check inside the
        // lock stops two racing threads from both initializing the store.
        if (store == null) {
            synchronized (MmkvHelper.class) {
                if (store == null) {
                    // Passes the application context rather than the context given, so a
                    // short-lived context is never the one handed to the library.
                    MMKV.initialize(context.getApplicationContext());
                    // Encrypted single-process instance with its own ID
                    store = MMKV.mmkvWithID("payment_prefs", MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY");
                }
            }
        }
    }

    private static void checkInitialized() {
        if (store == null) {
            throw new IllegalStateException(
                    "MMKVHelper is not initialized. Call init() first."
            );
        }
    }

    public static void putString(String key, String value) {
        checkInitialized();
        store.encode(key, value);
    }

    public static String getString(String key, String defaultValue) {
        checkInitialized();
        // Returns defaultValue when the key is absent.
        return store.decodeString(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        checkInitialized();
        store.encode(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        checkInitialized();
        return store.decodeLong(key, defaultValue);
    }


}
