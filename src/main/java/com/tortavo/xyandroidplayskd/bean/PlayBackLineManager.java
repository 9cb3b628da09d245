/*
 * Holds the current list of playback lines and picks the active one as the first bean whose
 * selected flag is set.
 */
package com.tortavo.xyandroidplayskd.bean;

import java.util.List;

public class PlayBackLineManager {
    private List<PlayBackLineBean> lineBeanList;

    public void setLineBeanList(List<PlayBackLineBean> newLineBeanList) {
        // Keeps the caller's list reference, so later changes to that list show up in getCurLine.
        lineBeanList = newLineBeanList;
    }

    public List<PlayBackLineBean> getLineBeanList(){
        return lineBeanList;
    }

    /**
     * Returns null when no list is set or no line is selected; if several lines are selected, the
     * first in list order wins.
     */
    public PlayBackLineBean getCurLine() {
        if (lineBeanList == null) {
            return null;
        }
        for (PlayBackLineBean lineBean : lineBeanList) {
            if (lineBean.isSelected()) {
                return lineBean;
            }
        }
        return null;
    }

}
