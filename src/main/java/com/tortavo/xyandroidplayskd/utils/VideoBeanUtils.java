package com.tortavo.xyandroidplayskd.utils;

/** The title of the recording last parsed by JsonUtils. */
public class VideoBeanUtils {
    public static String title;
}
