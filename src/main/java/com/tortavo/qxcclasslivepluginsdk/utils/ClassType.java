package com.tortavo.qxcclasslivepluginsdk.utils;

/**
 * Class types of a dual-teacher class (classTypeAndUpMediaNotify): the master class, where the main
 * teacher teaches, and a slave class following it.
 */
public class ClassType {

    public static final int MASTER = 3;
    public static final int SLAVE = 4;

    public static boolean isMaster(int classType) {
        return classType == MASTER;
    }

    public static boolean isSlave(int classType) {
        return classType == SLAVE;
    }
}
