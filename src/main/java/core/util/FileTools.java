/*
 * File helpers for drawing a view into a bitmap, saving a bitmap as a PNG in the public Pictures
 * folder and announcing it to the media scanner, and writing or reading a whole text file. The
 * saver and the reader report failure as false or null, while the writer throws.
 */
package core.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileTools {

    /**
     * 把 view 画成 Bitmap
     */
    public static Bitmap loadBitmapFromView(View view, int width, int height) {
        // createBitmap throws on a zero or negative size, so such sizes give null here instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 把图片存入相册（Pictures 目录）并通知媒体库，返回是否成功
     */
    public static boolean viewSaveToImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The current time in milliseconds keeps file names apart between saves.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try {
            // If the folder still does not exist, opening the stream throws and the method returns
            // false.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return false;
                }
            } finally {
                out.close();
            }
            // The broadcast is sent only after the PNG is fully written and closed, so galleries
            // pick up a complete file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 写入文本文件，目录不存在时创建
     */
    public static void writeFileToSD(String dir, String fileName, String text) throws Exception {
        File folder = new File(dir);
        // Only a missing folder that cannot be created throws here.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new java.io.IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            // Overwrites any earlier content; the text is always encoded as UTF-8.
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 读取文本文件，文件不存在时返回 null
     */
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        // A missing path or a directory gives null, and so does any read error; an empty file
        // gives an empty builder.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), charset);
            try {
                char[] buffer = new char[1024];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, n);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
        return sb;
    }
}
