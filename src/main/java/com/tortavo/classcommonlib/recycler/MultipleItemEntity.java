/*
 * One adapter row: an item type that picks the layout, plus named values that the binding code
 * reads by key. It is built with a Builder that collects the type and fields before build().
 */
package com.tortavo.classcommonlib.recycler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a MutipleRecyclerAdapter: its item type and named fields.
 */
public class MultipleItemEntity {

    private final int itemType;
    private final Map<String, Object> fields;

    private MultipleItemEntity(int itemType, Map<String, Object> fields) {
        this.itemType = itemType;
        this.fields = fields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Returns null for a key that was never set; callers cast the result themselves.
     */
    public Object getField(String key) {
        return fields.get(key);
    }

    public static class Builder {
        private int itemType;
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public Builder setItemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder setField(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        /**
         * The builder's map is passed on without copying, so setField calls after build also
         * change this entity.
         */
        public MultipleItemEntity build() {
            return new MultipleItemEntity(itemType, fields);
        }
    }
}
