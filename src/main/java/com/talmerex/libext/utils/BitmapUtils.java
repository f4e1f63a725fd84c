package com.talmerex.libext.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as PNG into the public DCIM directory, replacing any file of the same
     * name. Returns "" for a null bitmap, null on an I/O error, and the absolute path on success.
     */
    public static String saveBitmap(Bitmap bitmap, String bitName) {
        if (bitmap == null) {
            return "";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String path = dir.getAbsolutePath();
        File file = new File(path, bitName);
        FileOutputStream outStream = null;
        try {
            // 获取文件流
            outStream = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Scans filePath, which saveBitmap already wrote into DCIM, so the gallery lists it; an
     * inserted MediaStore row would stay empty beside it. The scan's callback only logs the
     * result.
     */
    public static void saveImageToGallery(Context context, String filePath, String mineType) {
        MediaScannerConnection
                .scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("Scanner", "-> uri=" + uri);
                    }
                });
    }

    /**
     * 保存视频到相册
     */
    public static void saveVideoToGallery(Context context, String path, String mineType) {
        // The recording is already written into DCIM, so a scan lists it in the gallery; an
        // inserted MediaStore row would stay empty beside it.
        MediaScannerConnection
                .scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("Scanner", "-> uri=" + uri);
                    }
                });
    }
}
