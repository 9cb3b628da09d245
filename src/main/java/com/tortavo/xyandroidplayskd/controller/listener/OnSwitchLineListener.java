/*
 * Receives the line the user picked, already marked selected in its bean.
 */
package com.tortavo.xyandroidplayskd.controller.listener;

import com.tortavo.xyandroidplayskd.bean.PlayBackLineBean;

public interface OnSwitchLineListener {
    public void lineSelectedClick(PlayBackLineBean lineBean);
}
