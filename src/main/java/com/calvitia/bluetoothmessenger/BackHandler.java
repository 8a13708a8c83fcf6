package com.calvitia.bluetoothmessenger;

/**
 * Gets the first look at a back press. True means the press was used and the default back action
 * does not run.
 */
public interface BackHandler {
    boolean consumeBackPress();
}
