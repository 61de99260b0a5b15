/*
 * Stand-in for PickiT (com.hbisoft:pickit), which no registry here serves: the callbacks that
 * PickiT.getPath reports through, as this app implements them.
 */
package com.hbisoft.pickit;

public interface PickiTCallbacks {
    /** The Uri was handed back to the caller's thread and resolving starts. */
    void PickiTonUriReturned();

    /** A copy of the Uri's content into a local file has started. */
    void PickiTonStartListener();

    /** Percent of the copy done, 0 to 100 (only known when the size is). */
    void PickiTonProgressUpdate(int progress);

    /**
     * The path is ready (or not: wasSuccessful false and Reason says why). wasUnknownProvider is
     * true when the content had to be copied to a local file because it had no path of its own.
     */
    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason);
}
