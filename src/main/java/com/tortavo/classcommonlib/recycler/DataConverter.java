package com.tortavo.classcommonlib.recycler;

import java.util.ArrayList;

/**
 * Turns a server answer (set with setJsonData) into adapter rows.
 */
public abstract class DataConverter {

    protected final ArrayList<MultipleItemEntity> ENTITES = new ArrayList<>();
    private String jsonData;

    public abstract ArrayList<MultipleItemEntity> convert();

    public DataConverter setJsonData(String json) {
        this.jsonData = json;
        return this;
    }

    protected String getJsonData() {
        return jsonData;
    }
}
