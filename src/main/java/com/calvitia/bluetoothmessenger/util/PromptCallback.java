/*
 * Receives true for the positive button and false for the negative button.
 */
package com.calvitia.bluetoothmessenger.util;

public interface PromptCallback {
    void onPromptChoice(boolean isPositive);
}
