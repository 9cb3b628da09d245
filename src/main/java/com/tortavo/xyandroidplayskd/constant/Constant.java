/*
 * Holds the shared integer constant NO_READY for use across the SDK.
 */
package com.tortavo.xyandroidplayskd.constant;

public class Constant {
    //no ready
    public static int NO_READY = -100;
}
