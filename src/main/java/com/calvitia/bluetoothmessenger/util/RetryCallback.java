/*
 * Receives true when the user taps Yes on the retry prompt, and false for No.
 */
package com.calvitia.bluetoothmessenger.util;

public interface RetryCallback {
    void onRetryChoice(boolean retry);
}
