/*
 * Stand-in for the maker's download view SDK (com.xy.xydownloadviewsdk): the folder downloads go to.
 */
package com.xy.xydownloadviewsdk.data;

public class Config {
    public static String filePath;
}
