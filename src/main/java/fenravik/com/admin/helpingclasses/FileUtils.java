/*
 * getRealPath returns a path that can be opened as a File. A file Uri passes through unchanged.
 * Any other Uri has its stream copied into the picked folder of the app cache, named by
 * getDisplayName, which falls back to the Uri's last path segment and then to a time-based name.
 */
package fenravik.com.admin.helpingclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a file path that can be opened as a File: a file: Uri gives its own
 * path, any other Uri is copied into the app's cache folder under its display name.
 */
public class FileUtils {

    public static String getRealPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = getDisplayName(context, uri);
        if (name == null || name.isEmpty()) {
            // An empty or missing name becomes file_ followed by the current milliseconds.
            name = "file_" + System.currentTimeMillis();
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // getName keeps only the part after the last separator, dropping any folders in the
        // display name. Picking a file with the same name again overwrites the earlier copy.
        File out = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // openInputStream can return null, and that case is sent to the same catch as a failed
            // read.
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.getAbsolutePath();
    }

    private static String getDisplayName(Context context, Uri uri) {
        // try-with-resources closes the cursor on every path. Only the first row's display name is
        // read.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Reached when the query gives no row, has no display-name column, or throws.
        return uri.getLastPathSegment();
    }
}
