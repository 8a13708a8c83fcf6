package com.calvitia.bluetoothmessenger;

import android.app.Application;

/**
 * Keeps the application context where the singletons and models can reach it.
 */
public class BluetoothMessengerApplication extends Application {
    public static BluetoothMessengerApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
