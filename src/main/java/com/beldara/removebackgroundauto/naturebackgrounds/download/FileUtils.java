/*
 * Reads a whole text file at a given path into one string, returning null when opening or reading
 * throws an IOException.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.download;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    public static String readFile(Context context, String filePath) {
        try {
            FileInputStream is = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine strips line terminators, so lines are joined with no separator between
            // them: a file holding "a", a newline and "b" yields "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
