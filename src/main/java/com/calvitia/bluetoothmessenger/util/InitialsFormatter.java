/*
 * Builds uppercase initials from a display name through one shared instance: getInitials splits
 * the name at its first space and takes the first character of each part.
 */
package com.calvitia.bluetoothmessenger.util;

import android.text.TextUtils;

public class InitialsFormatter {
    private static InitialsFormatter instance = new InitialsFormatter();

    private InitialsFormatter() {}

    public static InitialsFormatter getInstance() {
        return instance;
    }

    private char firstChar(String str) {
        // An empty part, such as the one a leading or doubled space leaves, yields '\0' instead of
        // throwing.
        if (str.length() == 0) {
            return '\0';
        } else {
            return str.charAt(0);
        }
    }


    public String getInitials(String name) {
        String initials = "";
        if (!TextUtils.isEmpty(name)) {
            // Limit 2 keeps everything after the first space as one part, so "ada byron king"
            // gives "AB" and "ada" gives "A"; null or empty input returns "".
            String[] split = name.split(" ", 2);
            if (split.length == 1) {
                String word = split[0];
                initials = String.valueOf(firstChar(word)).toUpperCase();
            } else {
                String firstWord = split[0];
                String secondWord = split[1];
                initials = String.format("%c%c", firstChar(firstWord), firstChar(secondWord)).toUpperCase();
            }
        }
        return initials;
    }
}
