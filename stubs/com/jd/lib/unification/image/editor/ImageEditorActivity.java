// Plain stand-in for the maker's image editor screen: no editing. It copies the picture named by
// ImageParam.editorImagePath to a new file and returns that file as the edited picture.
package com.jd.lib.unification.image.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.lib.unification.album.entity.ImageParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageParam param = getIntent().getParcelableExtra("imageParam");
        File out = param == null ? null : copyBeside(this, param.editorImagePath, "_edit");
        Intent result = new Intent().putExtra("editorReturn", out != null);
        if (out != null) {
            result.putExtra("imageEditorReturnPath", out.getAbsolutePath());
        }
        setResult(out != null ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    /**
     * Copies path into the app's files folder as name + suffix + extension; null when it cannot.
     */
    public static File copyBeside(Context context, String path, String suffix) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String outName = dot < 0 ? name + suffix : name.substring(0, dot) + suffix + name.substring(dot);
        File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        File out = new File(dir, outName);
        try {
            InputStream in = new FileInputStream(path);
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            in.close();
            os.close();
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
