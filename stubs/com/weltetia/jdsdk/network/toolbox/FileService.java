// Stand-in for the maker's network SDK (com.weltetia.jdsdk.network.toolbox.FileService): app
// directories by number (1: images) and saving bytes into them.
package com.weltetia.jdsdk.network.toolbox;

import android.content.Context;

import com.weltetia.jdsdk.JdSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileService {

    public static final int IMAGE_DIR = 1;

    public static class Directory {
        private final File dir;

        Directory(File dir) {
            this.dir = dir;
        }

        public String getPath() {
            return dir.getPath();
        }
    }

    /** The directory under the app's external files (or internal files), made when missing; null without it. */
    public static Directory getDirectory(int type) {
        if (type != IMAGE_DIR || JdSdk.getInstance().getApplication() == null) {
            return null;
        }
        Context context = JdSdk.getInstance().getApplicationContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "image");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new Directory(dir);
    }

    public static boolean saveToSDCard(Directory directory, String name, byte[] data) {
        if (directory == null || data == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(directory.getPath(), name));
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
