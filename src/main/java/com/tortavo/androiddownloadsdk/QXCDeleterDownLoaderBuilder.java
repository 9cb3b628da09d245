/*
 * Stores one delete request through fluent setters that each save a value and return the same
 * builder, so calls chain in any order. The getters hand the saved values back unchanged. Nothing
 * is checked or defaulted here, so any field that was never set reads as null.
 */
package com.tortavo.androiddownloadsdk;

/**
 * What QXCDeleteDownloadHepler deletes: the folder path + id (a blank id is taken from the token),
 * with the listener and the caller's exParams.
 */
public class QXCDeleterDownLoaderBuilder {
    /**
     * Stays null when id() is never called; the fallback to the token happens wherever getId is
     * read.
     */
    private String id;
    private String token;
    private String path;
    private Object exParams;
    private OnDeleteListener onDeleteListener;

    public QXCDeleterDownLoaderBuilder id(String id) {
        this.id = id;
        return this;
    }

    public QXCDeleterDownLoaderBuilder token(String token) {
        this.token = token;
        return this;
    }

    public QXCDeleterDownLoaderBuilder path(String path) {
        this.path = path;
        return this;
    }

    public QXCDeleterDownLoaderBuilder exParams(Object exParams) {
        this.exParams = exParams;
        return this;
    }

    /**
     * Saved without a null check, so a null listener is kept as given.
     */
    public QXCDeleterDownLoaderBuilder onDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPath() {
        return path;
    }

    public Object getExParams() {
        return exParams;
    }

    public OnDeleteListener getOnDeleteListener() {
        return onDeleteListener;
    }
}
