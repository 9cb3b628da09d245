package com.tortavo.xyandroidplayskd.bean;

/** A play source: the line (address prefix) segments are played from; its name is not shown. */
public class SourceBean {
    private final String line;

    public SourceBean(String name, String line) {
        this.line = line;
    }

    public String getLine() {
        return line;
    }
}
