/*
 * Lets the user pick local photos and videos from a four-column grid grouped into folders, and
 * returns the picks to the caller as a result. onCreate reads an AlbumParam from the intent,
 * builds the views and the grid adapter, then asks for storage permission. On a grant, images
 * and/or videos load through LocalMediaUtil, are merged on the UI thread into mMedias and
 * mMediaFolders, and fillData hands a combined first folder to the adapter. mSelectImages is the
 * selection list shared with the adapter, the preview screens and the camera results, and
 * setBottomStatusBar is called after it changes so the buttons match. Camera and preview screens
 * are started for a result with request codes 1001 to 1003, and onActivityResult merges what they
 * return.
 */
package com.jd.lib.unification.album.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.un.utils.StringUtils;
import com.jd.lib.unification.album.adapter.PictureAlbumAdapter;
import com.jd.lib.unification.album.adapter.SelectAlbumAdapter;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.mInterface.IDialogListener;
import com.jd.lib.unification.album.utils.AlbumUtils;
import com.jd.lib.unification.album.utils.DialogUtils;
import com.jd.lib.unification.album.utils.FileUtil;
import com.jd.lib.unification.album.utils.GridSpacingItemDecoration;
import com.jd.lib.unification.album.utils.LocalMediaCache;
import com.jd.lib.unification.album.utils.LocalMediaUtil;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionFail;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionSuccess;
import com.jd.lib.unification.album.utils.permission.core.PermissionHelper;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.lib.unification.album.view.FolderPopWindow;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.unalbumwidget.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.DpiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册图列表
 */
public class PhotoAlbumActivity extends FragmentActivity implements View.OnClickListener, PictureAlbumAdapter.ClickPictureCallBack, PictureAlbumAdapter.OnItemClickListener, SelectAlbumAdapter.OnItemClickListener, FolderPopWindow.OnDismissCallBack
{

    private ImageView mBack;//返回按钮
    private TextView albumTitle;//标题
    private Button mConfirm;//确认按钮
    private TextView previewButton;//预览按钮
    private RelativeLayout rlBottom; //底部栏
    private String source; //来源
    private PictureAlbumAdapter pictureAlbumAdapter;

    /**
     * All media from the first image folder and the first video folder; fillData turns it into the
     * combined folder at index 0.
     */
    private final ArrayList<LocalMedia> mMedias = new ArrayList<>();
    private FolderPopWindow popWindow;
    /**
     * Gets folders from index 1 onward of each load, merged by name; setFirstFolder then inserts
     * the combined folder at index 0.
     */
    private final ArrayList<LocalMediaFolder> mMediaFolders = new ArrayList<>();//存放本地图片目录
    private View titleBarView; //标题栏
    /**
     * Values 1 and 3 make openMediaCenter pass recording limits (1 gives recordFunctionControl 0,
     * 3 gives 1); any other value gives 2. Also handed to the adapter.
     */
    private int cameraOrVideoAction = 0; //为相机录制添加视频控制
    /**
     * Durations are kept as strings of seconds and parsed with Long.parseLong or Integer.parseInt
     * where they are used; onCreate restores these defaults when the parameter is empty.
     */
    private String videoMinDuration = "3"; // 视频最小录制时长
    private String videoMaxDuration = "10"; // 视频最大录制时长
    /**
     * 0 loads images and then videos, 1 loads images only, and any other value loads videos only;
     * 0 and 2 also forward the video limits to the preview screens.
     */
    private int loadCameraOrVideo = 0; //加载相机或者视频
    /**
     * 0 means no editing; a non-zero value becomes editorFunctionControl = value - 1 in
     * openMediaCenter, and loadLocalVideo treats 1 or 2 as needing editing.
     */
    private int videoEditorAction = 0;  //视频是否需要裁剪
    private boolean picEditor = false; //是否需要图片编辑
    private boolean showAnimatePic = false;
    private AlbumParam albumParam;//参数Bean
    /**
     * Maximum number of picks. 1 is single-pick mode: the bottom bar is hidden and a tap returns
     * at once. With no AlbumParam this default of 2 stays.
     */
    private int needSelectCount = 2; //需要选中的图片个数
    /**
     * The list the grid shows. A folder choice or a preview result replaces it, and new camera
     * items are inserted at index 0.
     */
    private ArrayList<LocalMedia> mCurrentMediaList = new ArrayList<>();//当前相册的媒体列表
    /**
     * These two flags let each loader's callback be handled once, so a repeated callback cannot
     * add the same media twice.
     */
    private   boolean isImageLoaded;    // 是否已经加载完第一个相册的图片
    private   boolean isVideoLoaded;    // 是否已经加载完第一个相册的视频
    /**
     * Created in onCreate when the parameters give no preselection, so the adapter always starts
     * with a list.
     */
    private  ArrayList<LocalMedia> mSelectImages;
    /**
     * Set just before the preview opens from a grid tap and cleared in onActivityResult; while it
     * is set, further taps are ignored.
     */
    private boolean isStartPreviewActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Records the start of onCreate for the startup trace before any other work is done.
        StartUpTrace.recordActivityOnCreateStart("com.jd.lib.unification.album.activity.PhotoAlbumActivity");
        super.onCreate(savedInstanceState);
        WrapContentViewLayout.wrapContentView(this,R.layout.lib_uni_album_activity_photo_album);
        Intent intent = getIntent();
        // instanceof is false when the extra is missing. Without parameters every field keeps its
        // default: both media types load, and two items can be picked.
        if(intent != null && intent.getParcelableExtra("albumParam") instanceof  AlbumParam){
            albumParam =  intent.getParcelableExtra("albumParam");
            if(albumParam != null){
                source =  albumParam.source;//来源
                cameraOrVideoAction = albumParam.cameraOrVideoAction;
                loadCameraOrVideo = albumParam.loadCameraOrVideo;
                // The video limits are read only when videos are loaded (modes 0 and 2); empty
                // strings fall back to "3" and "10" seconds.
                if(loadCameraOrVideo == 0 || loadCameraOrVideo == 2){
                    videoMinDuration = albumParam.videoMinTime;
                    videoMaxDuration = albumParam.videoMaxTime;
                    videoEditorAction =albumParam.videoEditorAction;
                    if(StringUtils.isEmpty(videoMinDuration)){
                        videoMinDuration = "3";
                    }
                    if(StringUtils.isEmpty(videoMaxDuration)){
                        videoMaxDuration = "10";
                    }
                }
                // Copies the preselected media into a list owned by this screen, which the adapter
                // then edits.
                if (albumParam.selectedMedia != null && !albumParam.selectedMedia.isEmpty()){
                    mSelectImages = new ArrayList<>();
                    mSelectImages.addAll(albumParam.selectedMedia);
                }
                picEditor = albumParam.needEditorPic;
                showAnimatePic = albumParam.showAnimatePic;
                needSelectCount = albumParam.canSelectMediaCount;
                // A count of zero or less means up to 9 picks.
                if(needSelectCount <= 0){
                    needSelectCount = 9;
                }
            }
        }

        if(mSelectImages == null){
            mSelectImages = new ArrayList<>();
        }

        // Views and the adapter must exist before loading starts, because fillData and
        // setBottomStatusBar use them.
        initViews();
        registerListener();
        applyPermission();
    }

    /**
     * 初始化布局
     */
    private void initViews()
    {
        titleBarView = findViewById(R.id.lib_ec_photo_album_title_bar);
        mBack = findViewById(R.id.lib_ec_photo_album_left);
        albumTitle = findViewById(R.id.lib_ec_photo_album_title);
        RecyclerView mRecyclerView = findViewById(R.id.lib_ec_photo_album_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Four columns with a 4dp gap between cells.
        int spanCount = 4;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, DpiUtil.dip2px(this, 4), false));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // Turns off change animations so that rebinding a cell after its selection changes does
        // not cross-fade it.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        rlBottom = findViewById(R.id.lib_ec_photo_album_bottom);
        previewButton = findViewById(R.id.lib_ec_album_preview); // 预览
        mConfirm = findViewById(R.id.lib_ec_photo_album_confirm); // 确定
        int photoNumsMax = 1;
        // The bottom bar is hidden only when exactly one pick is allowed, since a tap confirms
        // straight away.
        rlBottom.setVisibility(needSelectCount == photoNumsMax ? View.GONE : View.VISIBLE);
        JDDisplayImageOptions options = initImageOptions();

        // The popup receives mMediaFolders while it is still empty; the loaders fill it later.
        popWindow = new FolderPopWindow(this,mMediaFolders);
        popWindow.setOnItemClickListener(this);
        popWindow.setOnDismissCallBack(this);
        // The adapter starts with the empty current list and the shared selection list; fillData
        // supplies real data once loading ends.
        if(pictureAlbumAdapter == null){
            pictureAlbumAdapter = new PictureAlbumAdapter(this,cameraOrVideoAction,source,videoMinDuration,videoMaxDuration,mCurrentMediaList,mSelectImages,needSelectCount,options);
        }
        mRecyclerView.setAdapter(pictureAlbumAdapter);

        pictureAlbumAdapter.setCallBack(this);
        // Sets the button state from any preselected items before loading begins.
        setBottomStatusBar(mSelectImages);
    }

    /**
     * Thumbnail options: EXIF orientation is applied, and bitmaps are cached in memory only, never
     * on disk. Decoding uses RGB_565, which takes 2 bytes per pixel, and an inSampleSize of 16, so
     * a 4096x3072 photo decodes to 256x192.
     */
    private JDDisplayImageOptions initImageOptions() {
        JDDisplayImageOptions options = JDDisplayImageOptions.createSimple()
               .considerExifParams(true);

        options.cacheInMemory(true);
        options.cacheOnDisk(false);
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodingOptions.inSampleSize = 2 * 2 * 2 * 2;
        options.decodingOptions(decodingOptions);

        return options;
    }

    private void registerListener()
    {
        // 返回按钮
        mBack.setOnClickListener(this);
        // 相册目录选择 标题按钮
        albumTitle.setOnClickListener(this);
        // 预览按钮
        previewButton.setOnClickListener(this);
        // 确定按钮
        mConfirm.setOnClickListener(this);
    }

    /**
     * 申请权限
     */
    private void applyPermission() {
        // On API 16 and later both storage read and write are requested; below that only write is
        // requested, because the read permission arrived in API 16. Request code 200 links the
        // outcome to onSuccess or onFail through their annotations.
        String [] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }
                : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        PermissionHelper.with(this)
                .permissions(permissions)
                .requestCode(200)
                .listener(this)
                .request();
    }


    @PermissionSuccess(requestCode = 200)
    public void onSuccess() {
        // Media loads only once storage access is granted.
        loadMediaData();
    }

    /**
     * 没有权限，关闭当前Activity
     */
    @PermissionFail(requestCode = 200)
    public void onFail() {
        // Closes without setting a result.
        finish();
    }

    /**
     * 获取图片和视频数据
     */
    private void loadMediaData()
    {
        if(loadCameraOrVideo == 0){ //加载图片和视频
            loadLocalMedia(true);
        }else if(loadCameraOrVideo == 1){//默认加载图片
            loadLocalMedia(false);
        }else{//加载视频
            loadLocalVideo();
        }
    }

    /**
     * 加载一个本地的图片
     * @param isLoadVideo 为true需要加载完图片后加载视频
     */
    private void loadLocalMedia(final boolean isLoadVideo){
        // Asks LocalMediaUtil for image folders. The callback hands its work to the UI thread
        // before it touches the lists or the adapter.
        LocalMediaUtil.localMedia(1,0L,0L,false, this, new LocalMediaUtil.LocalMediaLoadListener()
        {
            @Override
            public void loadComplete(final ArrayList<LocalMediaFolder> folders)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                       // The flag makes any later repeat of this callback a no-op.
                       if(!isImageLoaded){
                           isImageLoaded = true;
                           // Folder 0 is used as the all-images folder: its items go into mMedias,
                           // and folders 1 and later go into the folder list.
                           if (folders != null && folders.size() > 0)
                           {
                               // 1.首次默认加载所有图片
                               LocalMediaFolder folder = folders.get(0);
                               ArrayList<LocalMedia> localImg = folder.getImages();
                               // 2.其余图片文件夹加入目录列表
                               mMedias.addAll(localImg);
                               for (int i = 1; i < folders.size(); i++)
                               {
                                   LocalMediaFolder mediaFolder = folders.get(i);
                                   mMediaFolders.add(mediaFolder);
                               }
                           }
                           // When videos are also wanted, fillData waits for the video callback so
                           // that the combined folder holds both types.
                           if(isLoadVideo){
                               loadLocalVideo();
                           }else{
                               fillData();
                           }
                       }
                    }
                });
            }
        });
    }

    /**
     * 加载一个本地视频
     */
    private void loadLocalVideo(){
        // Editing flag and the duration bounds in seconds, with 3 and 10 used when the strings are
        // empty, are passed to the video query.
        boolean needEditorVideo = (videoEditorAction == 1 || videoEditorAction == 2);
        LocalMediaUtil.localMedia(2,(!StringUtils.isEmpty(videoMinDuration) ? Long.parseLong(videoMinDuration) : 3L),(!StringUtils.isEmpty(videoMaxDuration) ? Long.parseLong(videoMaxDuration) : 10L),needEditorVideo, this, new LocalMediaUtil.LocalMediaLoadListener()
        {
            @Override
            public void loadComplete(final ArrayList<LocalMediaFolder> videoFolders)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(!isVideoLoaded)
                        {
                            isVideoLoaded = true;
                            // A null result fills nothing, and the grid stays empty.
                            if (videoFolders != null)
                            {
                                if (videoFolders.size() > 0)
                                {
                                    // 1.首次默认加载所有视频
                                    LocalMediaFolder folder = videoFolders.get(0);
                                    ArrayList<LocalMedia> localImg = folder.getImages();
                                    mMedias.addAll(localImg);
                                    // 2.视频文件夹与同名图片文件夹合并
                                    filterDuplicateAlbum(videoFolders,mMediaFolders);
                                }
                                // Sorting by date interleaves the photos and videos in mMedias
                                // before the combined folder is built. When nothing was found,
                                // fillData is skipped.
                                if (mMedias.size() != 0){
                                    LocalMediaUtil.sortMediaByDate(mMedias);
                                    fillData();
                                }
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Index 0 is skipped because that folder's items were already copied into mMedias. Each
     * remaining video folder is matched to an image folder by exact name: on a match its items are
     * appended and the count is updated, otherwise the whole folder is appended. For example,
     * images [Camera(5)] plus videos [all, Camera(2), Movies(1)] give Camera(7) and Movies(1).
     * Items in a merged folder are not re-sorted.
     */
    private void filterDuplicateAlbum(ArrayList<LocalMediaFolder> videoFolders,ArrayList<LocalMediaFolder> mMediaFolders){
        for (int i = 1; i < videoFolders.size(); i++){
            LocalMediaFolder mediaFolder = videoFolders.get(i);
            boolean isExist = false;
            for (int j = 0; j < mMediaFolders.size();j++){
                LocalMediaFolder localMediaFolder = mMediaFolders.get(j);
                if(mediaFolder.getName().equals(localMediaFolder.getName())){
                    isExist = true;
                    //把视频的文件加入到图片的文件中
                    localMediaFolder.getImages().addAll(mediaFolder.getImages());
                    localMediaFolder.setImageNum(localMediaFolder.getImages().size());
                    break;
                }
            }
            if(!isExist){
                mMediaFolders.add(mediaFolder);
            }
        }

    }

    /**
     * set first folder
     *
     * @param result
     */
    private void setFirstFolder(ArrayList<LocalMedia> result) {
        // 相机胶卷
        LocalMediaFolder cameraFolder = new LocalMediaFolder();
        // result must not be empty; fillData checks this first. The cover is whatever item comes
        // first after the load order or the date sort.
        LocalMedia image = result.get(0);
        cameraFolder.setFirstImagePath(image.getPath());//设置相机胶卷的第一个图片为相册的显示图标
        String cameraRollName = getString(R.string.uni_album_title);
        cameraFolder.setImageNum(result.size());
        cameraFolder.setName(cameraRollName);
        cameraFolder.setImages(result);
        // Index 0 makes the combined folder the first entry in the popup and the one fillData
        // shows.
        mMediaFolders.add(0, cameraFolder);
    }

    /**
     * 填充数据
     */
    private void fillData()
    {
        // Each loader calls this at most once because of its guard flag; a second call would
        // insert a second combined folder.
        if (!mMedias.isEmpty())
        {
            setFirstFolder(mMedias);
            mCurrentMediaList = mMediaFolders.get(0).getImages();
            if(pictureAlbumAdapter != null){
                pictureAlbumAdapter.setData(mCurrentMediaList,mSelectImages);
                // The item click listener is registered only here, once there is data to tap.
                pictureAlbumAdapter.setOnItemClickListener(this);
            }
        }
    }

    /**
     * 添加视频
     * @param path
     */
    private void addVideo(String path) {
        // Builds a video entry with its duration read from the file and puts it first in both the
        // visible list and the selection. Callers enforce the pick limit before calling this.
        String videoType = PictureMimeType.createVideoType(path);
        long fileDuration = FileUtil.getVideoDuration(path);
        LocalMedia localMedia = new LocalMedia(path,fileDuration,true,videoType);
        //把创建的视频资源放入到列表中
        mCurrentMediaList.add(0,localMedia);
        mSelectImages.add(0,localMedia);
        pictureAlbumAdapter.setData(mCurrentMediaList,mSelectImages);
        setBottomStatusBar(mSelectImages);
    }

    /**
     * 如果是单选赋值路径返回
     * @param intent intent
     */
    private void returnPathAndFinish(Intent intent) {
        // Single-pick path: 100 means a recorded video and 101 a photo. For any other value the
        // path stays empty and that entry is still returned.
        int result = intent.getIntExtra("videoRecordReturnState",0);
        if(needSelectCount == 1 && mSelectImages != null){
            mSelectImages.clear();
            String path = "";
            //result为100表示录制视频，101表示拍摄照片
            if (result == 100) {
                path = intent.getStringExtra("videoPath");
            } else if (result == 101) {
                path = intent.getStringExtra("photoPath");
            }
            LocalMedia localMedia = new LocalMedia(path,false);
            mSelectImages.add(localMedia);
            onConfirm();
        }
    }

    /**
     * 展示视频或者图片
     */
    private void showMedia(Intent intent){
        //非单选页面跳转
        int result = intent.getIntExtra("videoRecordReturnState",0);
        // A recording is used only if its file exists. If the first selected item is a video, the
        // new recording replaces it. If the first item is a photo, the recording is added only
        // while under the limit. With nothing selected, it is simply added.
        if (result == 100) {
            final String videoPath = intent.getStringExtra("videoPath");
            if(!StringUtils.isEmpty(videoPath)){
                File videoFile = new File(videoPath);
                if(videoFile.exists()){
                    if(mSelectImages != null && mSelectImages.size() > 0){
                       // 选中的列表中第一项是视频，就替换视频
                       boolean isVideo =  PictureMimeType.isVideo(mSelectImages.get(0).getPictureType());
                       if(isVideo){
                           // A stored true means the user asked not to be asked again, so the
                           // replacement happens without the dialog.
                           boolean isSave = AlbumUtils.getVideoReplaceReminders(this);
                           if(!isSave){
                               //显示替换视频提示框
                               DialogUtils.getInstance().showReplaceVideoDialog(PhotoAlbumActivity.this, getString(R.string.uni_album_replace_video_prompt_toast), new IDialogListener()
                               {
                                   @Override
                                   public void onCheckClick(boolean isChecked)
                                   {
                                       // The checkbox choice is saved as soon as it changes,
                                       // whichever button is pressed afterwards.
                                       AlbumUtils.setVideoReplaceReminders(PhotoAlbumActivity.this,isChecked);
                                   }

                                   @Override
                                   public void onLeftClick()
                                   {

                                   }

                                   @Override
                                   public void onRightClick()
                                   {
                                       //替换视频
                                       mSelectImages.remove(0);
                                       addVideo(videoPath);
                                   }
                               });
                           }else{
                               //替换视频
                               mSelectImages.remove(0);
                               addVideo(videoPath);
                           }
                        }else{
                           // As for a photo, at the limit a toast is shown and the video is not
                           // listed.
                           if(mSelectImages.size() >= needSelectCount){
                               Toast.makeText(this, getString(R.string.uni_album_select_max_toast,needSelectCount), Toast.LENGTH_SHORT).show();
                               return;
                           }
                           //添加视频
                           addVideo(videoPath);
                        }
                    }else{
                        //添加视频
                        addVideo(videoPath);
                    }
                }
            }
        } else if (result == 101) {
            String photoPath = intent.getStringExtra("photoPath");
            if(!StringUtils.isEmpty(photoPath)){
                File photoFile = new File(photoPath);
                if(photoFile.exists()){
                    // A photo is rejected when the selection is exactly at the limit. For example,
                    // with a limit of 9 and 9 picks, a toast shows and nothing changes.
                    if(mSelectImages != null && mSelectImages.size() == needSelectCount){
                        Toast.makeText(this, getString(R.string.uni_album_select_max_toast,needSelectCount), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LocalMedia localMedia = new LocalMedia(photoPath,true);
                    // The photo goes first in the grid but last in the selection, whereas a video
                    // goes first in both.
                    mCurrentMediaList.add(0,localMedia);
                    if(mSelectImages == null){
                        mSelectImages = new ArrayList<>();
                    }
                    mSelectImages.add(localMedia);
                    pictureAlbumAdapter.setData(mCurrentMediaList,mSelectImages);
                    setBottomStatusBar(mSelectImages);
                }
            }
        }
    }
    private void onConfirm(){
        Intent intent = new Intent();
        // The caller reads the picks under this key, spelled exactly as it is here.
        intent.putParcelableArrayListExtra("selcteMedias", mSelectImages);
        // The cached preview list is no longer needed once the screen closes.
        LocalMediaCache.getInstance().clear();
        intent.putExtra("back_finish",true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.lib_ec_photo_album_left)
        {
            // Back closes without setting a result and drops the cached preview list.
            LocalMediaCache.getInstance().clear();
            finish();
        }
        else if (viewId == R.id.lib_ec_photo_album_title) //下拉文件夹显示
        {
            // Before loading finishes there are no folders, so tapping the title does nothing.
            if(mMediaFolders == null || mMediaFolders.size() == 0){
                return;
            }
            showPopUpWindow();
        }
        else if (viewId == R.id.lib_ec_album_preview) //触发预览功能
        {
            goPreviewActivity();
        }else if (viewId == R.id.lib_ec_photo_album_confirm) //触发确定功能
        {
            onConfirm();
        }
    }


    /**
     * preview image
     */

    private void goPreviewActivity()
    {
        // Debounced. Only the current selection is previewed, starting at item 0. It goes both as
        // an extra and into LocalMediaCache, and the result comes back under 1003.
        if(!AlbumUtils.isFastDoubleClick()){
            Intent intent = new Intent(this, PicturePreviewActivity.class);
            LocalMediaCache.getInstance().putList(mSelectImages);
            intent.putExtra("source",source);
            intent.putParcelableArrayListExtra("selcteMedias",mSelectImages);
            intent.putExtra("position",0);
            // Video limits are forwarded only in modes that load videos.
            if(loadCameraOrVideo == 0 || loadCameraOrVideo == 2){
                intent.putExtra("loadVideo",true);
                intent.putExtra("videoMinDuration",videoMinDuration);
                intent.putExtra("videoMaxDuration",videoMaxDuration);
                intent.putExtra("videoEditoAction",videoEditorAction);
            }
            intent.putExtra("needEditorPic",picEditor);
            intent.putExtra("picBeautifyAnimateSwitch",showAnimatePic);
            intent.putExtra("canSelectedMediaCount",needSelectCount);
            startActivityForResult(intent, 1003);
        }
    }

    /**
     * 显示相册目录下拉框
     */
    private void showPopUpWindow()
    {
        if(popWindow != null){
            // Toggles the popup. The back button is hidden while it is open, and the title arrow
            // points up.
            if (popWindow.isShowing())
            {
                popWindow.dismiss();
                mBack.setVisibility(View.VISIBLE);
            }
            else
            {
                //显示时旋转箭头图标
                Drawable upDrawable = ContextCompat.getDrawable(this, R.drawable.lib_uni_album_photo_album_up_arrow);
                albumTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
                popWindow.showAsDropDown(titleBarView);
                mBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 相册关闭监听
     */
    @Override
    public void onDismissCallBack()
    {
        // Restores the down arrow and the back button however the popup was closed.
        Drawable downDrawable = ContextCompat.getDrawable(this, R.drawable.lib_uni_album_photo_album_down_arrow);
        albumTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
        mBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismisses an open popup so that its window does not outlive the activity.
        if(popWindow != null && popWindow.isShowing()){
            popWindow.dismiss();
        }
    }

    /**
     * 相册的点击事件
     * @param title
     * @param currentMediaList
     */
    @Override
    public void onItemClick(String title, ArrayList<LocalMedia> currentMediaList)
    {
        // Switches the grid to the chosen folder's media. The selection is kept across folders.
        if(popWindow != null && popWindow.isShowing()){
            popWindow.dismiss();
        }
        mCurrentMediaList = currentMediaList;
        albumTitle.setText(title);
        pictureAlbumAdapter.setData(mCurrentMediaList,mSelectImages);
    }

    /**
     * 选中回调监听
     */
    @Override
    public void onSelectChange(ArrayList<LocalMedia> currentMediaList)
    {
        // Adopts the adapter's list so that confirm and preview work on the same selection the
        // grid shows.
        mSelectImages = currentMediaList;
        setBottomStatusBar(currentMediaList);
    }

    /**
     * 底部状态栏
     */
    private void setBottomStatusBar(ArrayList<LocalMedia> currentMediaList)
    {
        // A null list leaves the buttons unchanged. An empty list disables preview and confirm.
        if (currentMediaList != null)
        {
            if (currentMediaList.size() == 0)
            { // 没有选中图片
                previewButton.setEnabled(false);
                mConfirm.setEnabled(false);
                mConfirm.setText(getString(R.string.uni_album_complete));
            }
            else
            { // 选择了图片
                previewButton.setEnabled(true);
                mConfirm.setEnabled(true);
                // The label shows the count over the limit; for example, 3 picks out of 9 give the
                // complete text, 3, the slash text and 9.
                mConfirm.setText(getString(R.string.uni_album_complete) +
                        currentMediaList.size()
                        + getString(R.string.uni_album_slash) + needSelectCount);
            }
        }

    }

    /**
     * 相机回调监听
     */
    @Override
    public void openVideo()
    {
        // The camera needs camera and storage access. Codes 300 for video and 400 for photo send
        // the outcome to separate annotated callbacks.
        String [] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionHelper.with(this)
                .permissions(permissions)
                .requestCode(300)
                .listener(this)
                .request();
    }

    @Override
    public void openCamera()
    {
        String [] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionHelper.with(this)
                .permissions(permissions)
                .requestCode(400)
                .listener(this)
                .request();

    }

    @PermissionSuccess(requestCode = 300)
    public void onSuccessOpenVideo() {
        //录相
       openMediaCenter("0");
    }

    @PermissionFail(requestCode = 300)
    public void onFailOpenVideo() {
       // A denial closes the whole album screen, not only the camera request.
       finish();
    }

    @PermissionSuccess(requestCode = 400)
    public void onSuccessOpenCamera() {
        //照相
        openMediaCenter("1");
    }

    @PermissionFail(requestCode = 400)
    public void onFailOpenCamera() {
        finish();
    }

    /**
     * 打开拍摄中心
     * @param state "1"为照相，"0"为录像
     */
    private void openMediaCenter(String state){
        // Turns the screen's settings into recorder parameters. For example, action 3 with editor
        // action 2 and limits "3" and "10" gives recordFunctionControl 1, record times 10 and 3,
        // needEditor true, editorFunctionControl 1, and cut bounds of 10000 and 3000 ms. Any
        // action other than 1 or 3 gives recordFunctionControl 2 and no limits.
        Intent intent = new Intent(this,VideoRecorderActivity.class);
        VideoParam videoParam = new VideoParam();
        if(cameraOrVideoAction == 1 || cameraOrVideoAction == 3){
            videoParam.recordMaxTime = Integer.parseInt(videoMaxDuration);
            videoParam.recordMinTime = Integer.parseInt(videoMinDuration);
            if(cameraOrVideoAction == 1){
                videoParam.recordFunctionControl = 0;
            }else{
                videoParam.recordFunctionControl = 1;
            }
            if(videoEditorAction == 0){
                videoParam.needEditor = false;
            }else{
                videoParam.editorFunctionControl = videoEditorAction - 1;
                videoParam.needEditor = true;
                videoParam.cutMaxTime = Long.parseLong(videoMaxDuration)*1000L;
                videoParam.cutMinTime = Long.parseLong(videoMinDuration)*1000L;
            }
        }else{
            videoParam.recordFunctionControl = 2;
        }
        // A state other than "1" or "0" leaves recordCurrentState at its default. The result comes
        // back under 1001.
        if(state.equals("1")){
            videoParam.recordCurrentState = 1;
        }else if(state.equals("0")){
            videoParam.recordCurrentState = 0;
        }
        intent.putExtra("videoParam",videoParam);
        startActivityForResult(intent,1001);
    }

    /**
     * 图片的选中回调
     * @param currentMediaList  所有的图片文件
     * @param selectImages      选中的图片文件
     * @param position
     */
    @Override
    public void onPictureItemClick(ArrayList<LocalMedia> currentMediaList, ArrayList<LocalMedia> selectImages, int position,View itemView)
    {
        // Taps are ignored while a preview is opening and when they come too fast after the last
        // one.
        if(isStartPreviewActivity){
            return;
        }
        if(AlbumUtils.isFastDoubleClick()){
            return;
        }
        // Single-pick mode returns the tapped item at once and skips the preview.
        if(needSelectCount == 1){ //如果是一个照片当前选择项即为返回项
            if(currentMediaList.get(position) == null){
                return;
            }
            mSelectImages.clear();
            mSelectImages.add(currentMediaList.get(position));
            onConfirm(); //返回选中文件
        }else{
            //多选
            LocalMedia pictureBean = currentMediaList.get(position);
            boolean isVideo = PictureMimeType.isVideo(pictureBean.getPictureType());
            long pictureBeanDuration = pictureBean.getDuration();
            // Videos longer than 600000 ms (10 minutes) are rejected. So are videos shorter than
            // the minimum in seconds times 1000: with a minimum of "3", a clip of 2500 ms shows a
            // toast.
            if(isVideo && pictureBeanDuration > 600 * 1000){
                Toast.makeText(this, getString(R.string.uni_album_over_ten_minutes_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            if(isVideo && pictureBeanDuration < Long.parseLong(videoMinDuration)*1000){
                Toast.makeText(this, getString(R.string.uni_album_less_three_seconds_toast,videoMinDuration), Toast.LENGTH_SHORT).show();
                return;
            }
            // Set before the preview starts so that a second tap cannot open another one.
            isStartPreviewActivity = true;
            mSelectImages = selectImages;

            Intent intent = new Intent(this, PicturePreviewActivity.class);
            // The whole visible list goes to the cache, and onActivityResult pops it for request
            // 1002.
            LocalMediaCache.getInstance().putList(currentMediaList);
            intent.putExtra("source",source);
            intent.putParcelableArrayListExtra("selcteMedias",mSelectImages);
            intent.putExtra("position",position);
            if(loadCameraOrVideo == 0 || loadCameraOrVideo == 2){
                intent.putExtra("loadVideo",true);
                intent.putExtra("videoMinDuration",videoMinDuration);
                intent.putExtra("videoMaxDuration",videoMaxDuration);
                intent.putExtra("videoEditoAction",videoEditorAction);
            }
            intent.putExtra("needEditorPic",picEditor);
            intent.putExtra("picBeautifyAnimateSwitch",showAnimatePic);
            intent.putExtra("canSelectedMediaCount",needSelectCount);
            // Uses the shared-element overload below so the preview can open from the tapped cell.
            startActivityForResult(PhotoAlbumActivity.this,intent,1002,itemView);
        }
    }

    /**
     * 启动共享元素
     * @param act
     * @param i
     * @param requestCode
     * @param itemView
     */
    public void startActivityForResult(FragmentActivity act, Intent i, int requestCode, View itemView){
        // Any null argument aborts without starting anything. Otherwise the cell's captured view
        // values go with the intent, and the default transition is replaced with none.
        if(act == null || i == null || itemView == null){
            return;
        }
        i.putExtra(DropDownViewPager.EXTRA_VIEW_INFO, DropDownViewPager.captureValues(itemView));
        act.startActivityForResult(i,requestCode);
        act.overridePendingTransition(0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared for every result, including a cancel, so taps work again. Only
        // RESULT_OK is processed further.
        isStartPreviewActivity = false;
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1001: //录像后回调页面
                    if(data != null){
                        // A camera result in single-pick mode returns at once; otherwise the new
                        // media is added to the grid.
                        if(needSelectCount == 1){
                            returnPathAndFinish(data);
                        }else{
                            showMedia(data);
                        }
                    }
                break;
                case 1002: //预览页面回调
                    if(data != null){
                        // Grid preview result: the selection is replaced, and the visible list
                        // becomes the list popped from the cache.
                        mSelectImages = data.getParcelableArrayListExtra("selcteMedias");
                        ArrayList<LocalMedia> videoMediaList = data.getParcelableArrayListExtra("editVideos");
                        mCurrentMediaList = LocalMediaCache.getInstance().popList();
                        if(videoMediaList != null && videoMediaList.size() > 0){
                            // Each edited video is inserted at index 0, so the last one ends up
                            // first: [v1, v2] gives v2, v1, then the older items.
                            for (int i = 0; i < videoMediaList.size(); i++){
                                //将形成的视频加入到列表中的第一个
                                if(mCurrentMediaList == null){
                                    mCurrentMediaList = new ArrayList<>();
                                }
                                mCurrentMediaList.add(0,videoMediaList.get(i));
                            }
                        }
                        // back_finish true means the preview was confirmed, so this screen returns
                        // the picks too.
                        boolean isFinish = data.getBooleanExtra("back_finish",false);
                        if(isFinish){
                            onConfirm();
                        }else{
                            pictureAlbumAdapter.setData(mCurrentMediaList,mSelectImages);
                            setBottomStatusBar(mSelectImages);
                        }
                    }
                break;
                case 1003://预览选中项后的回调
                    if(data != null){
                        // Selection preview result: the visible list is kept, since this preview
                        // used only the selection.
                        mSelectImages = data.getParcelableArrayListExtra("selcteMedias");
                        ArrayList<LocalMedia> photoMediaList = data.getParcelableArrayListExtra("editPics");
                        // Edited pictures are inserted at index 0 first, then the edited videos,
                        // so the videos end up in front of the pictures.
                        if(photoMediaList != null && photoMediaList.size() > 0){
                            for (int i = 0; i < photoMediaList.size(); i++){
                                //将编辑后的图片加入到列表中的第一个
                                if(mCurrentMediaList == null){
                                    mCurrentMediaList = new ArrayList<>();
                                }
                                mCurrentMediaList.add(0,photoMediaList.get(i));
                            }
                        }

                        ArrayList<LocalMedia> videoMediaList = data.getParcelableArrayListExtra("editVideos");
                        if(videoMediaList != null && videoMediaList.size() > 0){
                            for (int i = 0; i < videoMediaList.size(); i++){
                                //将形成的视频加入到列表中的第一个
                                if(mCurrentMediaList == null){
                                    mCurrentMediaList = new ArrayList<>();
                                }
                                mCurrentMediaList.add(0,videoMediaList.get(i));
                            }
                        }
                        boolean isFinish = data.getBooleanExtra("back_finish",false);
                        if(isFinish){
                            onConfirm();
                        }else{
                            pictureAlbumAdapter.setData(mCurrentMediaList,mSelectImages);
                            setBottomStatusBar(mSelectImages);
                        }
                    }
                    break;
            }
        }
    }
}
