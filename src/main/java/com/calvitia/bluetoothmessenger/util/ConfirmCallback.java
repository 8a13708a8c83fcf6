/*
 * Called only when the user picks Yes in a yes/no dialog; No calls nothing.
 */
package com.calvitia.bluetoothmessenger.util;

public interface ConfirmCallback {
    void onConfirm();
}
