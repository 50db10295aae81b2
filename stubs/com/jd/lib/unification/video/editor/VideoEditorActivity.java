// Plain stand-in for the maker's video SDK editor screen: no cutting. It copies the video named
// by VideoParam.editorVideoPath to a new file and returns that file as the edited video.
package com.jd.lib.unification.video.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.image.editor.ImageEditorActivity;

import java.io.File;

public class VideoEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoParam param = getIntent().getParcelableExtra("videoParam");
        File out = param == null ? null : ImageEditorActivity.copyBeside(this, param.editorVideoPath, "_clip");
        if (out != null) {
            setResult(RESULT_OK, new Intent().putExtra("videoEditorOutPath", out.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
