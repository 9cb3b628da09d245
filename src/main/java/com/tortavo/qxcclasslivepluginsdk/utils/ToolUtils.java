package com.tortavo.qxcclasslivepluginsdk.utils;

public class ToolUtils {

    /**
     * The stream's start time in seconds carried as the last "_" part of its name, e.g.
     * "room12_1600000000" gives 1600000000; 0 when the name carries none.
     */
    public static long getTimeFromStreamName(String streamName) {
        if (streamName == null) {
            return 0;
        }
        try {
            return Long.parseLong(streamName.substring(streamName.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
