/*
 * Shows one local picture or video for preview. Images load into a zoomable image view, while for
 * videos a cover frame is cut on a background thread and handed to the main thread through the
 * handler, then the clip plays in the video player on tap or after an entry animation. The flags
 * isPaused, isPlayed and adapterStart tie the outside calls (adapterStart,
 * startVideoAfterInitAnimationEnd, startVideo, pauseVideo, stopVideo) to the lifecycle callbacks.
 * init needs the views bound, so it runs from onCreateView; clicks on anything but the play icon
 * ask an IBack host to go back.
 */
package com.jd.lib.unification.album.frag;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.lib.un.utils.StringUtils;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.mInterface.IBack;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.lib.unification.album.view.CooTouchImageView;
import com.jd.lib.unification.video.view.VideoPlayer;
import com.jd.unalbumwidget.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

public class PreviewPictureFragment extends Fragment implements View.OnClickListener {

    JDDisplayImageOptions options = JDDisplayImageOptions.createSimple().isUseThumbnail(true).considerExifParams(true);
    @Nullable
    private CooTouchImageView touchImageView;
    @Nullable
    private VideoPlayer videoView;
    private boolean isVideo;

    private ImageView videoIcon;
    private String path = "";

    private LocalMedia localMedia;
    private boolean isPaused;
    private boolean isPlayed;
    private boolean adapterStart = false;
    private Bitmap coverBitmap;

    private static final int CREATE_THUMB_SUCCESS = 200;
    /**
     * Receives the cover built by init's worker thread, which posts CREATE_THUMB_SUCCESS 300 ms
     * after writing coverBitmap.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case CREATE_THUMB_SUCCESS:
                    // The fragment may have been detached or destroyed before the delayed message
                    // arrives, and onDestroy nulls coverBitmap, so every piece is checked before
                    // use.
                    if (getActivity() != null && videoView != null && touchImageView != null && coverBitmap != null) {
                        videoView.setCoverBitmap(coverBitmap);
                        touchImageView.setImageBitmap(coverBitmap);
                    }
            }
            return false;
        }
    });

    public static PreviewPictureFragment newInstance(LocalMedia localMedia) {
        PreviewPictureFragment fragment = new PreviewPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("localMedia", localMedia);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            localMedia = bundle.getParcelable("localMedia");
        }
        // An empty fallback keeps init from failing on getPath; with an empty path init returns
        // before loading any image or cover.
        if (localMedia == null) {
            localMedia = new LocalMedia("", 0, false, "");
        }
        super.onCreate(savedInstanceState);
    }

    public void adapterStart() {
        adapterStart = true;
    }

    public void startVideo() {
        if (videoView != null && touchImageView != null && isVideo && !videoView.isPlaying()) {
            // When isPaused is true the URI is already loaded and start continues from there;
            // otherwise the URI and cover are set again first, so playback begins from a fresh
            // load.
            if (!isPaused) {
                videoView.setVideoUri(Uri.parse(path));
                videoView.setCoverBitmap(coverBitmap);
            }
            videoView.start();
            isPlayed = true;
            videoIcon.setVisibility(View.GONE);
            touchImageView.setVisibility(View.GONE);
        }
    }

    public void pauseVideo() {
        if (videoView != null && touchImageView != null && isVideo && videoView.isPlaying()) {
            isPaused = true;
            videoView.pause();
            videoIcon.setVisibility(View.VISIBLE);
            touchImageView.setVisibility(View.VISIBLE);
        }
    }

    public void stopVideo() {
        // A paused player is left as is, but isPaused is always cleared, so the next startVideo
        // reloads the URI instead of resuming.
        if (videoView != null && touchImageView != null && !isPaused && isVideo && videoView.isPlaying()) {
            videoView.stop();
            touchImageView.setVisibility(View.VISIBLE);
        }
        isPaused = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params are not applied from a
        // container.
        View v = inflater.inflate(R.layout.lib_ec_preview_viewpager_item, null);
        videoView = v.findViewById(R.id.lib_ec_preview_video_view);
        videoView.setBackgroundColor(Color.TRANSPARENT);

        touchImageView = v.findViewById(R.id.lib_ec_preview_viewpager_item);
        videoIcon = v.findViewById(R.id.lib_ec_preview_video_icon);

        touchImageView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        v.setOnClickListener(this);
        videoIcon.setOnClickListener(this);

        // Marking the clip paused on completion makes the next tap call start without reloading
        // the URI.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoIcon.setVisibility(View.VISIBLE);
                isPaused = true;
            }
        });

        init();

        return v;
    }

    public void init() {
        if (videoView == null || touchImageView == null) {
            return;
        }

        path = localMedia.getPath();
        isVideo = PictureMimeType.isVideo(localMedia.getPictureType());

        // The URI is set before the empty-path check, so the player gets it even for images or an
        // empty path.
        videoView.setVideoUri(Uri.parse(path));

        if (StringUtils.isEmpty(path)) {
            return;
        }

        if (isVideo) {
            // Build the video cover off the main thread, then hand it over via the handler
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Runs on the worker thread; coverBitmap may stay null if no frame can be
                    // read, which the handler's null check covers.
                    coverBitmap = createVideoThumbnail(path);
                    handler.sendEmptyMessageDelayed(CREATE_THUMB_SUCCESS, 300);
                }
            }.start();
        } else {
            videoView.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            JDImageUtils.displayImage("file://" + path, touchImageView, options, false);
        }
    }

    public void startVideoAfterInitAnimationEnd() {
        // isPlayed keeps an auto-start from happening after the clip has already been played once,
        // and clearing adapterStart makes each adapterStart call allow at most one auto-start.
        if (isVideo && adapterStart && !isPlayed && videoView != null && !videoView.isPlaying()) {
            startVideo();
            adapterStart = false;
        }
    }

    public Bitmap createVideoThumbnail(String url) {
        return StringUtils.isEmpty(url) ? null : ThumbnailUtils.createVideoThumbnail(url.startsWith("file://") ? url.replace("file://", "") : url, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While an auto-start is pending the icon is left as it is, since startVideo will hide it.
        if (isVideo && !adapterStart && videoView != null) {
            if (!videoView.isPlaying()) {
                videoIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops playback unless it is already paused.
        stopVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The cover is recycled here because the handler and startVideo may still hand it to the
        // views until destruction.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the play icon starts the video; taps on the image, player or page root go back with
        // the code "3".
        if (v.getId() == videoIcon.getId()) {
            if (isVideo) {
                startVideo();
            }
        } else {
            if (getActivity() instanceof IBack) {
                ((IBack) getActivity()).onCooActivityBack("3");
            }
        }
    }

    public boolean canDropDown() {
        // Videos always allow the drag-down; images allow it only when not zoomed, and a missing
        // image view blocks it.
        return isVideo || (touchImageView != null && !touchImageView.isZoomed());
    }

    public String getUri() {
        return localMedia != null ? localMedia.getPath() : null;
    }
}
