/*
 * Wraps the app's default SharedPreferences behind one eagerly created instance. Discoverable
 * times and avatar color are stored as plain ints. The encrypted int and long pairs store each
 * number as the cipher of its decimal text under a key the caller chooses. Writes use apply(), so
 * memory is updated at once and disk in the background.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvitia.bluetoothmessenger.BluetoothMessengerApplication;

public class PreferenceStore {
    private static PreferenceStore instance = new PreferenceStore();

    /**
     * Evaluated when the class first loads, so BluetoothMessengerApplication.instance must already
     * be set before anything calls getInstance.
     */
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
            (BluetoothMessengerApplication.instance);

    private com.google.gson.Gson gson = new com.google.gson.Gson();

    private Crypto cipher = new Crypto();

    private PreferenceStore() {
        // The key is set here, before any put or get can run; reading back values written earlier
        // needs the same key.
        cipher.setKey("YOUR_ENCRYPTION_KEY");
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public void setFirstTimeDiscoverableTime(int seconds) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("first_time_discoverable_time", seconds);
        editor.apply();
    }

    public int getFirstTimeDiscoverableTime(int defaultTime) {
        return preferences.getInt("first_time_discoverable_time", defaultTime);
    }

    public void putEncryptedInt(String key, int valueToEncrypt) {
        SharedPreferences.Editor editor = preferences.edit();
        String plainValue = String.valueOf(valueToEncrypt);
        // Example: 42 is stored as the encrypted string of "42", not as an int entry.
        String encrypted = cipher.encrypt(plainValue);
        editor.putString(key, encrypted);
        editor.apply();
    }

    public int getEncryptedInt(String key, int defaultValue) {
        // "" stands for a missing key, which returns defaultValue without decrypting.
        String storedValue = preferences.getString(key, "");

        int unencryptedValue = defaultValue;
        if (!storedValue.isEmpty()) {
            storedValue = cipher.decrypt(storedValue);
            // A null from decrypt also falls back to defaultValue; decrypted text that is not a
            // valid int makes parseInt throw NumberFormatException.
            if (storedValue != null) {
                unencryptedValue = Integer.parseInt(storedValue);
            }
        }
        return unencryptedValue;
    }

    public void putEncryptedLong(String key, long valueToEncrypt) {
        SharedPreferences.Editor editor = preferences.edit();
        String plainValue = String.valueOf(valueToEncrypt);
        String encrypted = cipher.encrypt(plainValue);
        editor.putString(key, encrypted);
        editor.apply();
    }

    public long getEncryptedLong(String key, long defaultValue) {
        String storedValue = preferences.getString(key, "");

        long unencryptedValue = defaultValue;
        if (!storedValue.isEmpty()) {
            storedValue = cipher.decrypt(storedValue);
            if (storedValue != null) {
                unencryptedValue = Long.parseLong(storedValue);
            }
        }
        return unencryptedValue;
    }

    public void setDiscoverableTime(int seconds) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("discoverable_time", seconds);
        editor.apply();
    }

    public int getDiscoverableTime(int defaultTime) {
        return preferences.getInt("discoverable_time", defaultTime);
    }

    public void setAvatarColor(int color) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("avatar_color", color);
        editor.apply();
    }

    public int getAvatarColor(int defaultColor) {
        return preferences.getInt("avatar_color", defaultColor);
    }
}
