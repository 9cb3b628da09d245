/*
 * Joins a list of longs with a separator.
 */
package com.tortavo.classcommonlib.utils;

import java.util.List;

public class ToolUtils {
    /** 把列表用分隔符连成字符串，例如 [2, 3] 和 "," 得到 "2,3" */
    public static String array2String(List<Long> list, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes only between items: an empty list gives "" and [7] gives "7".
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
