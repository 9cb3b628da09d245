/* Stand-in for the maker's whiteboard SDK (classboardsdk): what a board connects with. */
package com.tortavo.classboardsdk;

public class QXCClassBoardParams {
    /** The class token. */
    public String params;
    public String name;
    /** The URL answering the whiteboard server line list. */
    public String proxy;
}
