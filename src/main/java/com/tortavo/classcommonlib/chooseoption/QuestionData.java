/*
 * Maps an option type to its option labels. Types 0 and 1 each have two labels, and type 2 has
 * twelve letters. Arrays.asList lists are fixed-size.
 */
package com.tortavo.classcommonlib.chooseoption;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选项类型对应的选项名称：0 和 1 为固定的两个选项（判断题），其它类型为字母选项。
 */
public class QuestionData {
    public static Map<Integer, List<String>> msgTypeMap = new HashMap<>();

    static {
        msgTypeMap.put(0, Arrays.asList("对", "错"));
        msgTypeMap.put(1, Arrays.asList("是", "否"));
        msgTypeMap.put(2, Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"));
    }
}
