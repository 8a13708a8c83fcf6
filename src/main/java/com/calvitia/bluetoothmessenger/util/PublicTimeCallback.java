/*
 * Cancel reports enabled false with 0; OK reports enabled true with the chosen seconds.
 */
package com.calvitia.bluetoothmessenger.util;

public interface PublicTimeCallback {
    void onPublicTimeSelected(boolean enabled, int seconds);
}
