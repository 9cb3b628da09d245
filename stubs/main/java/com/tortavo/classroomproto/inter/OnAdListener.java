package com.tortavo.classroomproto.inter;

/** Stand-in part of the maker's room protocol SDK (classroomproto): ads. */
public interface OnAdListener {
    void onAdUpBC(String id, String creativeTitle, String description, String imgUrl, String originPrice, String actualPrice, String targetUrl);

    void onAdDownBC(String adListID);
}
