/*
 * Writes a bitmap to a new PNG file in the app's own files area and reports the path, using "" to
 * signal any failure.
 */
package qi.saoma.com.barcodereader.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Saves bitmap as a PNG in the app's "images" folder (external files, else internal files).
     * Returns the file path, or "" on failure.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // This can be null when external storage is not available, hence the fallback to internal
        // files.
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        // mkdirs only runs when the folder is missing; if it cannot be made, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        // The file name comes from the current time in milliseconds.
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect; a false result means the
            // bitmap was not written.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return "";
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closing in finally also covers the early return after a failed compress.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
