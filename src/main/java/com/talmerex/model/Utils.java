/*
 * Static helpers that load whole files into memory: a text asset as one string, or a file on disk
 * as a byte array, each returning null on failure.
 */
package com.talmerex.model;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {
    public static String readTextFileFromAssets(Context context, String fileName) {
        StringBuilder content = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(fileName);
            // No charset is given, so the platform default decodes the asset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline follows every line, so the result ends with one even when the asset
                // did not.
                content.append(line).append("\n");
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return content.toString();
    }

    public static byte[] readFile(String file) {
        File modelFile = new File(file);
        // A missing file returns null early; read errors are printed and also yield null, so
        // callers cannot tell the two apart.
        if (!modelFile.exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(modelFile);
             BufferedInputStream bis = new BufferedInputStream(inputStream)) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                return bos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
