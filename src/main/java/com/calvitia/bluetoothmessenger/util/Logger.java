/*
 * Every log call drops its message; nothing is written anywhere.
 */
package com.calvitia.bluetoothmessenger.util;

public class Logger {
    private static Logger instance = new Logger();

    private Logger() {}

    public static void log(String message) {
        // Logging is disabled
    }
}
