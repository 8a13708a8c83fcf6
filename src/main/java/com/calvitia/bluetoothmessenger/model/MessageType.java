/*
 * The layout kind of a chat entry: incoming, own, system notice, or an image from either side.
 */
package com.calvitia.bluetoothmessenger.model;

public enum MessageType {
    LEFT,
    RIGHT,
    SYSTEM,
    IMAGE_LEFT,
    IMAGE_RIGHT;
}
