package com.calvitia.bluetoothmessenger;

/**
 * Told when the settings dialog saves a colour and a name.
 */
public interface SettingsResultListener {
    void onColorChanged(int newColor);

    void onNameChanged(String newName);
}
