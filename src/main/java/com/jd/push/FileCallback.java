/*
 * Target location plus the error and file callbacks; dir and fileName are package-visible so code
 * in the package can build the output path.
 */
package com.jd.push;

import java.io.File;

import okhttp3.Call;

/**
 * Result of a {@link RequestCall} saved as the file dir/fileName; called on the main thread.
 */
public abstract class FileCallback {

    final String dir;
    final String fileName;

    public FileCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);
}
