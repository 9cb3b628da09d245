package com.tortavo.xyandroidplayskd.dialog;

/** A clarity (resolution) choice of a video: its label and address. */
public class VideoClarity {
    public String grade;
    public String videoUrl;
}
