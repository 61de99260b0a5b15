/*
 * Stand-in for PickiT (com.hbisoft:pickit), which no registry here serves. Written from this
 * app's callers: getPath(uri, sdk) turns a picked Uri into a file path and reports it through
 * PickiTCallbacks. A file: Uri answers at once with its own path; any other Uri is copied on a
 * background thread into the cache folder (keeping its display name), with progress, and the
 * result is reported on the activity's main thread.
 */
package com.hbisoft.pickit;

import android.app.Activity;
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

public class PickiT {
    private final Context context;
    private final PickiTCallbacks listener;
    private final Activity activity;

    public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    public void getPath(Uri uri, int apiLevel) {
        listener.PickiTonUriReturned();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            boolean exists = path != null && new File(path).exists();
            listener.PickiTonCompleteListener(path, false, false, exists, exists ? "" : "File not found");
            return;
        }
        listener.PickiTonStartListener();
        final String[] nameAndSize = queryNameAndSize(uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(uri, nameAndSize[0], nameAndSize[1] == null ? -1 : Long.parseLong(nameAndSize[1]));
            }
        }).start();
    }

    private void copy(Uri uri, String name, long size) {
        File dir = new File(context.getCacheDir(), "Temp");
        dir.mkdirs();
        File out = new File(dir, new File(name).getName());
        String reason = "";
        boolean ok = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("Nothing to read at " + uri);
            }
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
                done += read;
                if (size > 0) {
                    final int percent = (int) (done * 100 / size);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.PickiTonProgressUpdate(percent);
                        }
                    });
                }
            }
        } catch (IOException | SecurityException e) {
            ok = false;
            reason = e.toString();
        }
        final String path = out.getAbsolutePath();
        final boolean success = ok;
        final String why = reason;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.PickiTonCompleteListener(path, false, true, success, why);
            }
        });
    }

    /** The Uri's display name (or its last segment) and its size in bytes, or null if unknown. */
    private String[] queryNameAndSize(Uri uri) {
        String name = null;
        String size = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = "" + cursor.getLong(sizeIndex);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file_" + System.currentTimeMillis();
        }
        return new String[]{name, size};
    }
}
