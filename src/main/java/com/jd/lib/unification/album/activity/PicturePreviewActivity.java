/*
 * Shows a full-screen pager over a list of local pictures and videos. The user can pick or unpick
 * the current item up to a count limit, and the picks go back to the calling activity. The browsed
 * list comes through LocalMediaCache, and the current picks and settings come through intent
 * extras; onCreate reads both once, before building views and adapters. Paging, the pick button,
 * the thumbnail strip's delete callback and the results from the video and image editors all
 * change the same two lists, mCurrentPhotoList and mSelectedMedia, then refresh the strip and the
 * confirm button. Dragging the page down and releasing it ends the screen: the browsed list goes
 * back into the cache, and the picks, edited videos and edited images are set as the result.
 */
package com.jd.lib.unification.album.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.un.utils.StringUtils;
import com.jd.lib.unification.album.adapter.PreviewPictureAdapter;
import com.jd.lib.unification.album.adapter.SelectPictureAdapter;
import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.mInterface.IBack;
import com.jd.lib.unification.album.utils.FileUtil;
import com.jd.lib.unification.album.utils.LocalMediaCache;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.lib.unification.image.editor.ImageEditorActivity;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ui.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own click listener, as the strip's delete callback and as the back handler that the
 * pager's finishing animation is started through.
 */
public class PicturePreviewActivity extends FragmentActivity implements View.OnClickListener, SelectPictureAdapter.DeletePictureCallBack, IBack {

    /**
     * Offset passed to the thumbnail strip's scrollTo after a pick, and when a page that is
     * already picked is shown.
     */
    private static final int SCROLL_TO_RIGHT = 9999;

    /**
     * Tapping it goes back through onCooActivityBack with code "1".
     */
    private LinearLayout mBackContainer;
    /**
     * Holds the pick toggle; setPrompt hides it for videos outside the allowed duration range, so
     * those cannot be picked from here.
     */
    private LinearLayout mSelectContainer;
    /**
     * Opens the video editor when tapped on a video page; its text, colour and icon are set in
     * setPrompt from the duration and editorSwitch.
     */
    private TextView mPrompt;
    //图片美化
    private TextView tvPicBeautify;
    /**
     * Only ever hidden here (on video pages), never shown.
     */
    private ImageView ivBeautifyHint;
    private Button mConfirm;
    /**
     * Shows the picked or not-picked icon for the current page.
     */
    private ImageView mSelect;
    /**
     * Thumbnail strip of the picks; it is visible only while mSelectedMedia is non-empty.
     */
    private HorizontalListView mListView;
    private DropDownViewPager mViewPager;
    //预览用的adapter
    private PreviewPictureAdapter mPreviewPictureAdapter;
    //选择图片用的adapter
    private SelectPictureAdapter mSelectPictureAdapter;
    /**
     * Picks, in order. Every path that adds a video puts it at index 0, and isHaveVideo and
     * removeFirstVideo read only that slot, so at most one video is kept and it stays first.
     */
    private ArrayList<LocalMedia>  mSelectedMedia;
    /**
     * List shown by the pager, popped from LocalMediaCache; edited results are inserted into it
     * right after the page they came from.
     */
    private ArrayList<LocalMedia>  mCurrentPhotoList;
    /**
     * Its background turns transparent while a drag-down is in progress and black again when the
     * drag recovers.
     */
    private View mRootView;

    /**
     * Videos produced by the editor in this session; they are removed from mCurrentPhotoList when
     * the screen is dragged away, and they are returned as "editVideos".
     */
    private final ArrayList<LocalMedia> mEditVideos = new ArrayList<>();
    /**
     * Index into mCurrentPhotoList of the shown page. It is set from the intent, by page changes
     * and by setNewMediaPosition.
     */
    private int mCurrentPosition = 0;
    //可选择的视频时长范围（秒）
    private String videoMinDuration = "3";
    /**
     * Durations are kept as strings of whole seconds and parsed with Long.parseLong wherever they
     * are used, so a non-numeric extra throws NumberFormatException there.
     */
    private String videoMaxDuration = "10";
    private RelativeLayout rlTopBlackLayer;
    private RelativeLayout rlBottomBlackLayer;

    /**
     * Only when this is true are the duration and editor settings read from the intent; otherwise
     * the defaults "3", "10" and 0 stay.
     */
    private boolean loadVideo = false;
    //视频编辑开关，0是不开启
    private int editorSwitch = 0;
    //是否开启图片美化
    private boolean canBeautifyPic;
    //存放编辑好的图片
    private ArrayList<LocalMedia> picEditorList = new ArrayList<>();

    /**
     * Path last sent to an editor; onActivityResult compares the returned path with it to tell an
     * unchanged item from a newly written file.
     */
    private String editorMediaPath = "";

    //需要选择的最大图片、视频数量，默认1
    private int needSelectCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and full-screen flags are set before super.onCreate and before the layout
        // is attached, because a window feature request must come before content is set.
        StartUpTrace.recordActivityOnCreateStart("com.jd.lib.unification.album.activity.PicturePreviewActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // getData must run before initViews, because initViews reads editorSwitch and
        // mSelectedMedia; the adapters need the views, and the listeners need both.
        WrapContentViewLayout.wrapContentView(this, R.layout.lib_ec_activity_album_preview);
        getData();
        initViews();
        initAdapter();
        registerListener();
    }

    /**
     * Default position 0, min "3", max "10", editor switch 0 and count 1 apply whenever an extra
     * is absent; an empty duration string also falls back to its default.
     */
    private void getData()
    {
        Intent intent = getIntent();

        // The browsed list travels through a shared cache rather than the intent; popList takes it
        // out, and onDropDownRelease puts it back.
        mCurrentPhotoList  = LocalMediaCache.getInstance().popList();
        mSelectedMedia     = intent.getParcelableArrayListExtra("selcteMedias");
        mCurrentPosition   = intent.getIntExtra("position", mCurrentPosition);
        loadVideo = intent.getBooleanExtra("loadVideo", false);
        if (loadVideo) {
            videoMinDuration = intent.getStringExtra("videoMinDuration");
            videoMaxDuration = intent.getStringExtra("videoMaxDuration");
            editorSwitch = intent.getIntExtra("videoEditoAction", 0);

            if (StringUtils.isEmpty(videoMinDuration)) {
                videoMinDuration = "3";
            }

            if (StringUtils.isEmpty(videoMaxDuration)) {
                videoMaxDuration = "10";
            }
        }

        canBeautifyPic = intent.getBooleanExtra("needEditorPic",false);

        needSelectCount = intent.getIntExtra("canSelectedMediaCount",1);
    }

    /**
     * The confirm button starts disabled, and only setCompleteProgress enables it once picks
     * exist. The prompt is hidden up front when the video editor is off.
     */
    private void initViews() {
        mRootView = findViewById(R.id.lib_ec_album_preview_root);
        rlTopBlackLayer = (RelativeLayout)findViewById(R.id.lib_ec_album_preview_title_bar);
        rlBottomBlackLayer = (RelativeLayout)findViewById(R.id.lib_ec_album_preview_bottom);
        mBackContainer = (LinearLayout) findViewById(R.id.lib_ec_preview_back_container);
        mSelect = (ImageView) findViewById(R.id.lib_ec_album_preview_select);
        mSelectContainer = (LinearLayout) findViewById(R.id.lib_ec_preview_select_container);
        mViewPager = (DropDownViewPager) findViewById(R.id.lib_ec_album_preview_viewpager);
        mListView = (HorizontalListView) findViewById(R.id.lib_ec_album_preview_horizontal_view);
        mPrompt = (TextView) findViewById(R.id.lib_ec_album_preview_prompt);
        mConfirm = (Button) findViewById(R.id.lib_ec_photo_album_confirm);
        mConfirm.setEnabled(false);

        tvPicBeautify = (TextView) findViewById(R.id.lib_ec_album_preview_pic_beautify);
        ivBeautifyHint = (ImageView) findViewById(R.id.iv_beautify_hint);
        if (editorSwitch == 0) {
            mPrompt.setVisibility(View.GONE);
        }
        showListView();
    }

    private void showListView() {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * If the cache had no list, no adapters are set and mPreviewPictureAdapter stays null; the
     * drag listener checks for that null before each use.
     */
    private void initAdapter() {

        if (mCurrentPhotoList != null) {
            mSelectPictureAdapter = new SelectPictureAdapter(this, mSelectedMedia);
            mSelectPictureAdapter.setCallBack(this);
            mListView.setAdapter(mSelectPictureAdapter);

            mPreviewPictureAdapter = new PreviewPictureAdapter(getSupportFragmentManager(),mCurrentPhotoList);
            mViewPager.setAdapter(mPreviewPictureAdapter);

            initViewPager();
        }
    }

    /**
     * Jumps the pager to the start page, sets its pick icon from the item's own picked flag, and
     * fills in the confirm label.
     */
    private void initViewPager() {
        if (mCurrentPosition >= 0 && mCurrentPhotoList.size() > 0) {
            LocalMedia  media = mCurrentPhotoList.get(mCurrentPosition);
            setCurrentPosition(media);
            boolean isPicked = media.isPicked();
            int resId = isPicked ? R.drawable.lib_uni_album_image_select_icon : R.drawable.lib_uni_album_image_not_select_icon;
            mSelect.setImageResource(resId);
            setCompleteProgress();
        }
    }

    /**
     * Finds the item's index by path. The loop does not stop at the first match, so with duplicate
     * paths the last match wins. The result is handed to the adapter before the pager is moved
     * without animation, and then the prompt is set for the item.
     */
    private void setCurrentPosition(LocalMedia media) {
        for (int i = 0; i < mCurrentPhotoList.size(); i++) {
            LocalMedia item = mCurrentPhotoList.get(i);
            if (media.getPath().equals(item.getPath())) {
                mCurrentPosition = i;
            }
        }
        mPreviewPictureAdapter.setCurrentPosition(mCurrentPosition);
        mViewPager.setCurrentItem(mCurrentPosition, false);

        setPrompt(media,true);
    }

    /**
     * Both black overlays are given this listener even though onClick has no branch for their ids.
     */
    private void registerListener() {
        rlTopBlackLayer.setOnClickListener(this);
        rlBottomBlackLayer.setOnClickListener(this);
        mBackContainer.setOnClickListener(this);
        mSelectContainer.setOnClickListener(this);
        mPrompt.setOnClickListener(this);
        tvPicBeautify.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mViewPager.setDropViewPagerListener(dropViewPagerListener);
    }

    /**
     * Links the drag-to-dismiss pager to the current fragment and to this screen's overlays. Each
     * query returns null or false while there is no adapter or no current fragment.
     */
    private DropDownViewPager.DropViewPagerListener dropViewPagerListener = new DropDownViewPager.DropViewPagerListener() {
        @Override
        public Intent getIntent() {
            return PicturePreviewActivity.this.getIntent();
        }

        @Nullable
        @Override
        public String getUniqueIdentifier() {
            // The current fragment's URI identifies the shown item to the pager.
            return mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null ? mPreviewPictureAdapter.getCurrentFragment().getUri() : null;
        }

        @Nullable
        @Override
        public View getCurrentView() {
            return mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null ? mPreviewPictureAdapter.getCurrentFragment().getView() : null;
        }

        @Override
        public boolean canDropDown() {
            // Whether a drag can start is left to the current fragment.
            return mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null ? mPreviewPictureAdapter.getCurrentFragment().canDropDown() : false;
        }

        @Override
        public void onDropDownStart(boolean cancelled) {
            if (mRootView != null) {
                mRootView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                mPreviewPictureAdapter.getCurrentFragment().pauseVideo();
            }
            //手势下拉图片页面，黑色图层隐藏
            if (rlTopBlackLayer != null && rlTopBlackLayer.getVisibility() == View.VISIBLE) {
                rlTopBlackLayer.setVisibility(View.INVISIBLE);
            }
            if (rlBottomBlackLayer != null && rlBottomBlackLayer.getVisibility() == View.VISIBLE) {
                rlBottomBlackLayer.setVisibility(View.INVISIBLE);
            }
            //手势下拉时，选择图片列表布局隐藏
            if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDropDownRecovered(boolean restartVideo) {
            if (mRootView != null) {
                mRootView.setBackgroundColor(Color.BLACK);
            }
            //下拉恢复后，黑色图层和选择图片列表重新显示
            if (rlTopBlackLayer != null && rlTopBlackLayer.getVisibility() == View.INVISIBLE) {
                rlTopBlackLayer.setVisibility(View.VISIBLE);
            }
            if (rlBottomBlackLayer != null && rlBottomBlackLayer.getVisibility() == View.INVISIBLE) {
                rlBottomBlackLayer.setVisibility(View.VISIBLE);
            }
            if (mListView != null && mListView.getVisibility() == View.INVISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }
            if (restartVideo && mPreviewPictureAdapter != null && mPreviewPictureAdapter.getCurrentFragment() != null) {
                // The video restarts only when the pager asks for it.
                mPreviewPictureAdapter.getCurrentFragment().startVideoAfterInitAnimationEnd();
            }
        }

        @Override
        public void onDropDownRelease(String id, boolean cancelled) {
            //清除编辑生成的视频
            if (mEditVideos.size() > 0) {
                removeNewEditVideo();
                initSelectedStatus(mEditVideos);
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selcteMedias", mSelectedMedia);
            intent.putParcelableArrayListExtra("editVideos", mEditVideos);
            intent.putParcelableArrayListExtra("editPics",picEditorList);

            LocalMediaCache.getInstance().putList(mCurrentPhotoList);

            setResult(RESULT_OK, intent);
            finish();

            if (cancelled) {
                overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            {
                mCurrentPosition = position;

                if (mCurrentPosition >= 0 && mCurrentPosition < mCurrentPhotoList.size()) {
                    LocalMedia media = mCurrentPhotoList.get(mCurrentPosition);
                    if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
                        if (mSelectedMedia.contains(media)) {
                            mSelect.setImageResource(R.drawable.lib_uni_album_image_select_icon);
                            media.setPicked(true);
                            mListView.scrollTo(SCROLL_TO_RIGHT);
                        } else {
                            media.setPicked(false);
                            mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                        }
                    } else {
                        media.setPicked(false);
                        mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                    }
                    mCurrentPhotoList.set(mCurrentPosition, media);

                    setPrompt(media,false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * For a video, the duration in ms is cut to whole seconds by integer division. With min 3 and
     * max 10, 10999 ms gives 10 and falls in range, 11000 ms gives 11 and is over max, and 2999 ms
     * gives 2 and is under min. The isSetCurrentPosition argument is not read here.
     */
    private void setPrompt(LocalMedia media,boolean isSetCurrentPosition) {
        if (PictureMimeType.isVideo(media.getPictureType())) {
            mPrompt.setVisibility(View.VISIBLE);
            tvPicBeautify.setVisibility(View.GONE);
            ivBeautifyHint.setVisibility(View.GONE);
            long durationSeconds = media.getDuration() / 1000;
            long minDuration = Long.parseLong(videoMinDuration);
            long maxDuration = Long.parseLong(videoMaxDuration);
            //大于最大可选择时长,灰色提示
            if (durationSeconds > maxDuration) {
                // Over max with switch 1 or 2: a clipping icon and 12sp tinted text. With switch
                // 3: 15sp white text with no icon. Any other switch value hides the prompt. In
                // every over-max case the select toggle is hidden, so only the editor can turn the
                // video into a pick.
                if (editorSwitch == 1 || editorSwitch == 2) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.lib_uni_album_preview_video_clipping_icon);
                    mPrompt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    mPrompt.setTextColor(getResources().getColor(R.color.lib_uni_album_preview_cut_font_color));
                    mPrompt.setTextSize(12);
                    mPrompt.setText(getString(R.string.uni_album_over_ten_seconds_prompt));
                } else if (editorSwitch == 3) {
                    mPrompt.setTextSize(15);
                    mPrompt.setText(getString(R.string.uni_album_video_beautify_clip));
                    mPrompt.setTextColor(Color.WHITE);
                    mPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mPrompt.setVisibility(View.GONE);
                }
                mSelectContainer.setVisibility(View.GONE);
            } else if (durationSeconds >= minDuration && durationSeconds <= maxDuration) {
                // In range, the prompt is shown for any non-zero editorSwitch, and the item can be
                // picked.
                if (editorSwitch != 0) {
                    mPrompt.setTextColor(Color.WHITE);
                    mPrompt.setTextSize(15);
                    mPrompt.setText(getString(R.string.uni_album_video_beautify_clip));
                    mPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mPrompt.setVisibility(View.GONE);
                }
                mSelectContainer.setVisibility(View.VISIBLE);
            } else {
                // Shorter than the minimum: it can be neither edited nor picked.
                mPrompt.setVisibility(View.GONE);
                mSelectContainer.setVisibility(View.GONE);
            }
        } else {
            // Pictures never show the video prompt and can always be picked; the beautify entry
            // depends only on canBeautifyPic.
            mPrompt.setVisibility(View.GONE);
            mSelectContainer.setVisibility(View.VISIBLE);
            if (canBeautifyPic) {
                tvPicBeautify.setVisibility(View.VISIBLE);
            } else {
                tvPicBeautify.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reaching exactly needSelectCount blocks further picks, with a toast that differs if a video
     * is already picked. A second video is refused. An accepted video goes to index 0 and a
     * picture to the end, which keeps the video-first order of mSelectedMedia.
     */
    private void selectPicture(LocalMedia media) {

        if (mSelectedMedia.size() == needSelectCount) {
            if (isHaveVideo()) {
                Toast.makeText(this, getString(R.string.uni_album_video_picture_limit), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.uni_album_select_max_toast, needSelectCount), Toast.LENGTH_SHORT).show();
            }
        } else {
            //是否有视频
            boolean isHaveVideo = isHaveVideo();
            //是否是视频
            boolean isVideo = PictureMimeType.isVideo(media.getPictureType());
            if (isHaveVideo && isVideo) {
                Toast.makeText(this, getString(R.string.uni_album_one_video_at_most), Toast.LENGTH_SHORT).show();
            } else {
                mSelect.setImageResource(R.drawable.lib_uni_album_image_select_icon);
                media.setPicked(true);
                if (isVideo) {
                    mSelectedMedia.add(0, media);
                } else {
                    mSelectedMedia.add(media);
                }
                mSelectPictureAdapter.notifyDataSetChanged();
                mListView.scrollTo(SCROLL_TO_RIGHT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Results that are not RESULT_OK are ignored, and both editor cases bail out once the pick
     * limit is reached. 1004 handles the video editor and 1005 the image editor, matching the
     * request codes used in goVideoEditorActivity and goPicEditorActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1004:
                if (mSelectedMedia != null && mSelectedMedia.size() >= needSelectCount) return;
                if (data != null) {
                    String videoOutPath = data.getStringExtra("videoEditorOutPath");
                    // The returned file must exist and yield a video MIME type; otherwise nothing
                    // changes.
                    if (!StringUtils.isEmpty(videoOutPath) && new File(videoOutPath).exists()) {
                        long videoDuration = FileUtil.getVideoDuration(videoOutPath);
                        String videoType = PictureMimeType.createVideoType(videoOutPath);

                        if (!StringUtils.isEmpty(videoType)) {
                            //判断是否同一个视频
                            if (TextUtils.equals(editorMediaPath, videoOutPath)) {
                                // Same path as was sent: the current item becomes the pick. Any
                                // earlier video at index 0 is dropped first, so a single video
                                // remains at the head.
                                LocalMedia media = mCurrentPhotoList.get(mCurrentPosition);
                                if (!media.isPicked()) {
                                    media.setPicked(true);
                                    mCurrentPhotoList.set(mCurrentPosition, media);
                                    mPreviewPictureAdapter.notifyDataSetChanged();
                                    removeFirstVideo();
                                    if (mSelectedMedia != null) {
                                        addSelectedVideo(media);
                                    }
                                }
                            } else {
                                // New file: the edited video is inserted right after the current
                                // page and shown. The original is unpicked, the new video is
                                // recorded in mEditVideos, and it replaces any video at the head
                                // of the picks.
                                LocalMedia media = new LocalMedia(videoOutPath, videoDuration, true, videoType);
                                LocalMedia itemMedia = mCurrentPhotoList.get(mCurrentPosition);
                                itemMedia.setPicked(false);
                                setNewMediaPosition(media);
                                mEditVideos.add(media);
                                removeFirstVideo();
                                addSelectedVideo(media);
                            }
                            showListView();
                            setCompleteProgress();
                        }
                    }
                }
                break;
            case 1005:
                if (mSelectedMedia != null && mSelectedMedia.size() >= needSelectCount) return;
                if (data != null) {
                    // The editor must report success through "editorReturn" before its path is
                    // used.
                    boolean success = data.getBooleanExtra("editorReturn", false);
                    if(!success) return;

                    String imagePath = data.getStringExtra("imageEditorReturnPath");
                    if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                        //判断是否同一张图片
                        if (TextUtils.equals(editorMediaPath, imagePath)) {
                            // Same image returned: the current item is added to the picks unless
                            // it is already there.
                            LocalMedia media = mCurrentPhotoList.get(mCurrentPosition);
                            if (!media.isPicked()) {
                                media.setPicked(true);
                                mCurrentPhotoList.set(mCurrentPosition, media);
                                mPreviewPictureAdapter.notifyDataSetChanged();
                                if (mSelectedMedia != null) {
                                    if (!mSelectedMedia.contains(media)) {
                                        media.setPicked(true);
                                        mSelectedMedia.add(media);
                                        notifySelectPictureAdapter();
                                    }
                                }
                            }
                        } else {
                            // New image: it is inserted after the original and recorded in
                            // picEditorList. If the original was picked, the new image takes its
                            // slot in mSelectedMedia, keeping the order; otherwise it is appended.
                            LocalMedia newMedia = new LocalMedia(imagePath,true);
                            LocalMedia itemMedia = mCurrentPhotoList.get(mCurrentPosition);
                            itemMedia.setPicked(false);
                            setNewMediaPosition(newMedia);
                            picEditorList.add(newMedia);
                            if (mSelectedMedia != null) {
                                if (mSelectedMedia.contains(itemMedia)) {
                                    int oldIndex = mSelectedMedia.indexOf(itemMedia);
                                    newMedia.setPicked(true);
                                    mSelectedMedia.set(oldIndex, newMedia);
                                    notifySelectPictureAdapter();
                                } else {
                                    newMedia.setPicked(true);
                                    mSelectedMedia.add(newMedia);
                                    notifySelectPictureAdapter();
                                }

                            }
                        }

                        showListView();
                        setCompleteProgress();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the media picked and puts it at index 0, the slot the rest of the class reads as the
     * only video.
     */
    private void addSelectedVideo(LocalMedia media) {
        media.setPicked(true);
        mSelectedMedia.add(0, media);
        notifySelectPictureAdapter();
    }

    /**
     * Hands the list to the strip and shows the current page as picked. Every caller has just made
     * the current item a pick.
     */
    private void notifySelectPictureAdapter() {
        mSelectPictureAdapter.setSelectedMedias(mSelectedMedia);
        mSelect.setImageResource(R.drawable.lib_uni_album_image_select_icon);
        mSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts the media right after the shown page and moves to it; for example, position 2
     * becomes 3 and the new item sits at index 3, pushing the old item 3 to 4.
     */
    private void setNewMediaPosition(LocalMedia media) {
        mCurrentPosition++;
        mCurrentPhotoList.add(mCurrentPosition, media);
        mPreviewPictureAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    @Override
    public void onDelete(LocalMedia media) {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            media.setPicked(false);
            mSelectedMedia.remove(media);
            mSelectPictureAdapter.notifyDataSetChanged();
            if (mCurrentPhotoList != null) {
                if (mCurrentPosition >= 0 && mCurrentPhotoList.size() > 0) {
                    LocalMedia currentPhotoMedia = mCurrentPhotoList.get(mCurrentPosition);
                    if (currentPhotoMedia.getPath().equals(media.getPath())) {
                        currentPhotoMedia.setPicked(false);
                        mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                    }
                    showListView();
                    setCompleteProgress();
                }
            }
        }
    }

    /**
     * Removes every pick whose path equals the media's path, using the iterator so that removal
     * during the loop is allowed.
     */
    private void cancelSelectedPicture(LocalMedia media) {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            media.setPicked(false);

            mSelect.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);

            Iterator<LocalMedia> it = mSelectedMedia.iterator();
            while (it.hasNext()) {
                LocalMedia item = it.next();
                if (item.getPath().equals(media.getPath())) {
                    it.remove();
                }
            }
            mSelectPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the head pick only if it is a video; picture-only lists are left unchanged.
     */
    private void removeFirstVideo() {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0 && PictureMimeType.isVideo(mSelectedMedia.get(0).getPictureType())) {
            mSelectedMedia.remove(0);
        }
    }

    /**
     * Toggles the current page: a picked item is unpicked, otherwise selectPicture applies the
     * count and video limits.
     */
    private void clickSelectButton() {
        if (mCurrentPhotoList != null) {
            if (mCurrentPosition >= 0 && mCurrentPhotoList.size() > 0) {
                LocalMedia media = mCurrentPhotoList.get(mCurrentPosition);
                setPickState(media.isPicked(), media);
            }
        }
    }

    /**
     * After either branch, the strip's visibility and the confirm label are recomputed from
     * mSelectedMedia.
     */
    private void setPickState(boolean isPicked, LocalMedia media) {
        if (isPicked) {
            cancelSelectedPicture(media);
        } else {
            selectPicture(media);
        }
        showListView();
        setCompleteProgress();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lib_ec_photo_album_confirm) {
            onConfirm();
        } else if (id == R.id.lib_ec_preview_select_container) {
            clickSelectButton();
        } else if (id == R.id.lib_ec_album_preview_prompt) {
            // The prompt acts only on video pages and needs both duration strings to be non-empty.
            LocalMedia media = mCurrentPhotoList.get(mCurrentPosition);
            if (PictureMimeType.isVideo(media.getPictureType())) {
                if (!StringUtils.isEmpty(videoMinDuration) && !StringUtils.isEmpty(videoMaxDuration)) {
                    goVideoEditorActivity(media);
                }
            }
        } else if (id == R.id.lib_ec_album_preview_pic_beautify) {
            goPicEditorActivity(mCurrentPhotoList.get(mCurrentPosition));
        } else if (id == R.id.lib_ec_preview_back_container) {
            onCooActivityBack("1");
        }
    }

    /**
     * Does nothing for an empty path or when editorSwitch is 0. Seconds become milliseconds ("10"
     * gives 10000), and the function control is editorSwitch minus one, so a switch of 3 sends 2.
     */
    private void goVideoEditorActivity(LocalMedia media) {
        String videoPath = media.getPath();
        if (!StringUtils.isEmpty(videoPath) && editorSwitch != 0) {
            editorMediaPath = videoPath;
            Intent intent = new Intent(this, VideoEditorActivity.class);
            VideoParam videoParam = new VideoParam();
            videoParam.editorVideoPath = videoPath;
            videoParam.cutMaxTime = Long.parseLong(videoMaxDuration) * 1000;
            videoParam.cutMinTime = Long.parseLong(videoMinDuration) * 1000;
            videoParam.editorFunctionControl = editorSwitch - 1;
            intent.putExtra("videoParam", videoParam);
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * Records the path first so that the 1005 result can be matched against it.
     */
    private void goPicEditorActivity(LocalMedia media) {
        Intent imageEditorIntent = new Intent(this,ImageEditorActivity.class);
        editorMediaPath = media.getPath();
        ImageParam imageParam = new ImageParam();
        imageParam.editorImagePath = media.getPath();
        imageEditorIntent.putExtra("imageParam", imageParam);
        startActivityForResult(imageEditorIntent, 1005);
    }

    /**
     * Back press goes through the pager's finishing animation with code "4" instead of finishing
     * directly.
     */
    @Override
    public void onBackPressed() {
        onCooActivityBack("4");
    }

    /**
     * Removes from the browsed list each item whose non-empty path equals that of any generated
     * video; removal goes through the iterator while the inner loop scans mEditVideos.
     */
    private void removeNewEditVideo() {
        Iterator<LocalMedia> it = mCurrentPhotoList.iterator();
        while (it.hasNext()) {
            String path = it.next().getPath();
            if (!StringUtils.isEmpty(path)) {
                for (LocalMedia media : mEditVideos) {
                    if (path.equals(media.getPath())) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Marks each edited video picked only if its path equals the head pick's path; with no picks,
     * flags are left as they are.
     */
    private void initSelectedStatus(ArrayList<LocalMedia> editVideos) {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            String path = mSelectedMedia.get(0).getPath();
            for (LocalMedia media : editVideos) {
                if (!StringUtils.isEmpty(path) && path.equals(media.getPath())) {
                    media.setPicked(true);
                } else {
                    media.setPicked(false);
                }
            }
        }
    }

    /**
     * Returns the picks with "back_finish" set. Unlike the drag release, it does not put the
     * browsed list back into the cache or return edited items.
     */
    private void onConfirm() {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selcteMedias",mSelectedMedia);
            intent.putExtra("back_finish", true);
            setResult(RESULT_OK, intent);
            finish();
    }

    //判断已选中的是否有视频
    private boolean isHaveVideo() {
        boolean haveVideo = false;
        if (mSelectedMedia != null && mSelectedMedia.size() != 0) {
            String pictureType = mSelectedMedia.get(0).getPictureType();
            haveVideo = !StringUtils.isEmpty(pictureType) && PictureMimeType.isVideo(pictureType);
        }
        return haveVideo;
    }

    /**
     * With picks, the button is enabled and reads the complete label followed by count/limit, for
     * example 2 of 9 shows the label then "2/9". With none, it is disabled and the strip is
     * hidden.
     */
    private void setCompleteProgress() {
        if (mSelectedMedia != null && mSelectedMedia.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mConfirm.setEnabled(true);
            mConfirm.setText(getString(R.string.uni_album_complete) + mSelectedMedia.size() + "/" + needSelectCount);
        } else {
            mConfirm.setEnabled(false);
            mListView.setVisibility(View.GONE);
            mConfirm.setText(getString(R.string.uni_album_complete));
        }
    }

    @Override
    public void onCooActivityBack(String backCode) {
        if (mViewPager != null)
            mViewPager.finishWithAnimation(backCode);
    }
}
