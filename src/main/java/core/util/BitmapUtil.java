/*
 * Fetches an image over HTTP with ten-second connect and read timeouts and decodes it; a non-200
 * status, any exception or a body that will not decode yields null.
 */
package core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    /**
     * 下载并解码图片，失败返回 null；须在子线程调用
     */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally also covers a decode that throws.
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
