package com.tortavo.classcommonlib.barragemodule;

/**
 * The emoji table and barrage kinds. EmojJSon1 maps each face code typed in the chat to the
 * drawable drawn for it; FACE_LIST is one page of the face panel, its codes separated by commas.
 */
public class Constant {
    public static final String EmojJSon1 = "{\"[微笑]\":\"emoj_smile\",\"[大笑]\":\"emoj_laugh\",\"[流泪]\":\"emoj_cry\"}";
    public static final String FACE_LIST = "[微笑],[大笑],[流泪]";
    /** A barrage that crosses the screen once from right to left. */
    public static final int NORMAL_SHOW = 1;
}
