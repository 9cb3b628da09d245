/*
 * Pulls single fields from a '|'-separated token by position.
 */
package com.tortavo.classcommonlib.utils;

/**
 * Reads the class token "key|groupId|ts|userId|liveType|liveId".
 */
public class TokenParse {

    private static String part(String token, int index) {
        // '|' is escaped because split takes a regex. A missing position yields "", on which
        // getLiveType's parseInt throws NumberFormatException.
        String[] parts = token.split("\\|");
        return index < parts.length ? parts[index] : "";
    }

    public static String getUserId(String token) {
        return part(token, 3);
    }

    public static int getLiveType(String token) {
        return Integer.parseInt(part(token, 4));
    }

    public static String getLiveId(String token) {
        return part(token, 5);
    }
}
