/* Stand-in for the maker's whiteboard SDK (classboardsdk): taps and drawing on a board. */
package com.tortavo.classboardsdk.inter;

import android.view.View;

public interface MyOnViewClickListener {
    void onClick(View view);

    void onDrawing();
}
