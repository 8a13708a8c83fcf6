/*
 * The header shown above a chat entry: none, its time, or the sender's name.
 */
package com.calvitia.bluetoothmessenger.model;

public enum HeaderMode {
    HIDDEN,
    TIME,
    NAME;
}
