/*
 * Eager singleton. show starts an ACTION_VIEW intent whose market-scheme URI carries the calling
 * activity's package name, so the store page always matches the app that calls it.
 */
package com.calvitia.bluetoothmessenger.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store.
 */
public class PromptHelper {
    private static PromptHelper instance = new PromptHelper();

    private PromptHelper() {}

    public static PromptHelper getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
