// Plain stand-in for the maker's video SDK player view com.jd.lib.unification.video.view.VideoPlayer:
// it shows the cover picture and keeps the play state; no video is decoded.
package com.jd.lib.unification.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VideoPlayer extends FrameLayout {

    private final ImageView cover;
    private Uri videoUri;
    private boolean playing;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCoverBitmap(Bitmap bitmap) {
        cover.setImageBitmap(bitmap);
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        playing = videoUri != null && videoUri.getPath() != null && videoUri.getPath().length() > 0;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    /**
     * Only stored and never called, since nothing plays to an end here; a MediaPlayer calls this
     * listener's onCompletion when playback reaches the end.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}
