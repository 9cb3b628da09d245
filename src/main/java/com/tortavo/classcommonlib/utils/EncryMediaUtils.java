package com.tortavo.classcommonlib.utils;

import com.tortavo.classcommonlib.log.KLog;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The downloaded media files' name and their light encryption.
 */
public class EncryMediaUtils {

    /** Bytes at the head of a file that encrypt transforms. */
    private static final int HEAD_LENGTH = 1024;
    private static final byte KEY = (byte) 0x5A;

    /** "3.mp4" gives "3"; a name without a '.' is returned as it is. */
    public static String getFileNameNoEx(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * XORs the file's first HEAD_LENGTH bytes with KEY in place: the length stays the same, and a
     * second call gives the original file back.
     */
    public static void encrypt(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            byte[] head = new byte[(int) Math.min(HEAD_LENGTH, file.length())];
            file.readFully(head);
            for (int i = 0; i < head.length; i++) {
                head[i] ^= KEY;
            }
            file.seek(0);
            file.write(head);
        } catch (IOException e) {
            KLog.d("encrypt " + path + ": " + e);
        }
    }
}
