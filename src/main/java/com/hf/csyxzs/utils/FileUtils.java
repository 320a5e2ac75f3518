/*
 * File-system and stream helpers: an existence check, and a loop that reads a stream to its end
 * into a UTF-8 string.
 */
package com.hf.csyxzs.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtils {

    public static boolean exist(String path) {
        return new File(path).exists();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String getFileContent(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            // Copies 4 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
