package com.ixrator.doctor.exam.oss;

/**
 * Receives an ArrayList of FileItem, or the error when the listing failed.
 */
public interface FileListCallback {
    /**
     * Called on the main thread; check the type with instanceof before use.
     */
    void onResult(Object result);
}
