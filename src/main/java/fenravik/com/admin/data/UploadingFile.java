/*
 * Tracks one file queued for upload, built either from a content Uri or from a path string.
 * Whichever source is not given stays null, so a caller must check which getter returns a value.
 * uploaded starts at 0 and changes only through setUploaded.
 */
package fenravik.com.admin.data;

import android.net.Uri;

public class UploadingFile {
    Uri muri;
    String filename;
    String mpath;
    int uploaded=0;
    public UploadingFile(Uri muri,String filename)
    {
        this.muri=muri;
        this.filename=filename;
    }
    public UploadingFile(String mpath,String filename)
    {
        this.mpath=mpath;
        this.filename=filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMuri(Uri muri) {
        this.muri=muri;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }
    public int getUploaded() {
        return uploaded;
    }

    public String getFilename() {
        return filename;
    }
    public Uri getMuri() {
        return muri;
    }
    public String getMpath() {
        return mpath;
    }
}
