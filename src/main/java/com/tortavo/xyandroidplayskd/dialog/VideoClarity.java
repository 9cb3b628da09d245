package com.tortavo.xyandroidplayskd.dialog;

/** A clarity (resolution) choice of a video; recordings here have one, so none is offered. */
public class VideoClarity {
}
