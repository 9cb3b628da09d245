package com.tortavo.androiddownloadsdk.logmodule;

/**
 * Error codes of the download SDK. 1001 (network) and 0 (retries used up) are passed as literals.
 */
public class ErrorCode {
    public static final int RECORD_QUERY_ERROR = 2001;
    public static final int RECORD_MEDIAINFO_ERROR = 2002;
    public static final int FILE_DOWN_IOERROR = 2003;
    public static final int NOT_ENOUGH_SPACE = 2004;
    public static final int DELTET_FILE_ERROR = 2005;
}
