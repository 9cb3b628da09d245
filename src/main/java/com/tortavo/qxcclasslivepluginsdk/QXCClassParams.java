/*
 * Implements Serializable so it can be put into an intent as an extra. Token and name are fixed at
 * construction. The screen orient type starts at 2 and the watermark starts on. isPaas is a public
 * field that starts false and has no accessor.
 */
package com.tortavo.qxcclasslivepluginsdk;

import java.io.Serializable;

/**
 * What a class screen is opened with: the class token, the user's name, and how it shows.
 */
public class QXCClassParams implements Serializable {

    private final String token;
    private final String name;
    public boolean isPaas;
    private int screenOrientType = 2;
    private boolean showWaterMark = true;

    public QXCClassParams(String token, String name) {
        this.token = token;
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public int getScreenOrientType() {
        return screenOrientType;
    }

    public void setScreenOrientType(int screenOrientType) {
        this.screenOrientType = screenOrientType;
    }

    public boolean isShowWaterMark() {
        return showWaterMark;
    }

    public void setShowWaterMark(boolean showWaterMark) {
        this.showWaterMark = showWaterMark;
    }
}
