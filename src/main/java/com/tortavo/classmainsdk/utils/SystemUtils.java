package com.tortavo.classmainsdk.utils;

/**
 * The user type from the manifest meta-data USER_TYPE: 1 is a teacher, anything else a student.
 */
public class SystemUtils {

    private static int userType;

    public static int getUserType() {
        return userType;
    }

    public static void setUserType(int type) {
        userType = type;
    }
}
