// Plain stand-in for the maker's video SDK recorder screen: no camera. Asked for a photo
// (VideoParam.recordCurrentState 1) it saves a plain picture; otherwise it saves an empty video
// file. It returns the file the way the recorder does.
package com.jd.lib.unification.video.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.jd.lib.unification.album.entity.VideoParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecorderActivity extends Activity {

    public static final int STATE_VIDEO = 100;
    public static final int STATE_PHOTO = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoParam param = getIntent().getParcelableExtra("videoParam");
        boolean photo = param != null && param.recordCurrentState == 1;
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        try {
            File out = File.createTempFile(photo ? "photo_" : "video_", photo ? ".jpg" : ".mp4", dir);
            FileOutputStream stream = new FileOutputStream(out);
            if (photo) {
                Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
                bitmap.eraseColor(Color.GRAY);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            }
            stream.close();
            Intent result = new Intent();
            result.putExtra("videoRecordReturnState", photo ? STATE_PHOTO : STATE_VIDEO);
            result.putExtra(photo ? "photoPath" : "videoPath", out.getAbsolutePath());
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
