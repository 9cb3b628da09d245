package com.tortavo.xyandroidplayskd.bean;

/** A play source: a name and the line (address prefix) segments are played from. */
public class SourceBean {
    private final String name;
    private final String line;

    public SourceBean(String name, String line) {
        this.name = name;
        this.line = line;
    }

    public String getName() {
        return name;
    }

    public String getLine() {
        return line;
    }
}
