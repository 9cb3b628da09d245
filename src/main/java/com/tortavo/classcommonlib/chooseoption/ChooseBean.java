/*
 * An answer option: its display name never changes, and its selected flag starts false and can be
 * toggled with setSelected.
 */
package com.tortavo.classcommonlib.chooseoption;

/** 一个作答选项：显示的名称和是否选中 */
public class ChooseBean {
    private final String name;
    private boolean selected;

    public ChooseBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
