/*
 * Events from DragRelativeLayout: press, drag step, drag end, or tap.
 */
package com.tortavo.classcommonlib.ui.drag;

public interface OnDragViewListener {
    void onClick();

    void dragMoveEnd();

    void dragMoving();

    void onDown();
}
