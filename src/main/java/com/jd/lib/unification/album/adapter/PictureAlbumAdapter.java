/*
 * Feeds a RecyclerView grid of local pictures and videos, with a leading camera or video-capture
 * tile when cameraOrVideoAction is not 0. Binding reads the item at position minus headCount from
 * mLocalMedias, marks it picked if mSelectImages contains it, and sets tile size, duration label
 * and overlay. Taps on the check area go through onCheck, which edits mSelectImages in place and
 * reports it through ClickPictureCallBack; taps elsewhere on a picture tile go to
 * OnItemClickListener. Both lists are held by reference and swapped together by setData.
 */
package com.jd.lib.unification.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.un.utils.StringUtils;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.utils.AlbumUtils;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.unalbumwidget.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.DpiUtil;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;

public class PictureAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types from getItemViewType; TYPE_CAMERA is returned only for position 0, and only when
     * cameraOrVideoAction is not 0.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_CAMERA = 2;
    /**
     * Each adapter keeps its own. getItemCount rewrites it, and bind and click code subtract it to
     * turn a position into an index in mLocalMedias.
     */
    public int headCount = 0;
    private Context mContext;
    private String source;
    private ClickPictureCallBack callBack;
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mInflater;
    private ArrayList<LocalMedia> mLocalMedias;
    private ArrayList<LocalMedia> mSelectImages;
    private JDDisplayImageOptions options;
    /**
     * Bounds in whole seconds as decimal text, parsed on each bind; if either is empty, videos get
     * no duration label and no length check.
     */
    private String videoMinDuration = "";
    private String videoMaxDuration = "";
    /**
     * 0 means no leading tile; 1 or 3 makes it a video-capture tile, and any other value a camera
     * tile.
     */
    private int cameraOrVideoAction = 0;
    /**
     * Selection limit tested in onCheck; a value of 1 also hides the check icon on every picture
     * tile.
     */
    private int needSelectCount = 0;

    /**
     * Stores both lists without copying, so picks made in onCheck land in the caller's
     * mSelectImages list, as long as it was not null.
     */
    public PictureAlbumAdapter(Context context, int cameraOrVideoAction, String from, String videoMinDuration, String videoMaxDuration, ArrayList<LocalMedia> localMedias, ArrayList<LocalMedia> mSelectImages, int needSelectCount, JDDisplayImageOptions jdDisplayImageOptions) {
        this.mContext = context;
        this.cameraOrVideoAction = cameraOrVideoAction;
        this.source = from;
        this.videoMinDuration = videoMinDuration;
        this.videoMaxDuration = videoMaxDuration;
        mInflater = LayoutInflater.from(mContext);
        this.mLocalMedias = localMedias;
        this.mSelectImages = mSelectImages;
        this.options = jdDisplayImageOptions;
        this.needSelectCount = needSelectCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCallBack(ClickPictureCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces both lists and redraws every row; picked flags are recomputed from the new
     * selection as each row is bound.
     */
    public void setData(ArrayList<LocalMedia> localMedias, ArrayList<LocalMedia> mSelectImages) {
        this.mLocalMedias = localMedias;
        this.mSelectImages = mSelectImages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with cameraOrVideoAction 2, position 0 is TYPE_CAMERA and positions 1 and on
        // are TYPE_PICTURE; with 0, every position is TYPE_PICTURE.
        return cameraOrVideoAction == 0 ? TYPE_PICTURE : (position == 0) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public int getItemCount() {
        if(cameraOrVideoAction == 0){
            headCount = 0;
            return (mLocalMedias == null || mLocalMedias.size() == 0) ? 0 : mLocalMedias.size() ;
        }else{
            headCount = 1;
            // With the tile, a null or empty list still gives one row, the tile alone; five media
            // give six rows, and position 3 maps to index 2.
            return (mLocalMedias == null || mLocalMedias.size() == 0) ? 1 : mLocalMedias.size() + 1 ;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_CAMERA) {
            View itemView = mInflater.inflate(R.layout.lib_uni_album_camera_item, null);
            holder = new HeaderViewHolder(itemView);
        } else {
            View itemView = mInflater.inflate(R.layout.lib_uni_album_item_photo_album, null);
            holder = new AlbumViewHolder(itemView);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is worked out again from the position, and the instanceof checks below skip any
        // holder of the other kind.
        int type = getItemViewType(position);

        if (type == TYPE_CAMERA) {
            if (holder instanceof HeaderViewHolder) {
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                // Actions 1 and 3 pick the video icon and openVideo, others the photo icon and
                // openCamera; the click does nothing while no callback is set.
                if (cameraOrVideoAction == 1 || cameraOrVideoAction == 3) {
                    headerHolder.imageView.setImageResource(R.drawable.lib_uni_album_shoot_video_icon_g);
                } else {
                    headerHolder.imageView.setImageResource(R.drawable.lib_uni_album_take_photos_icon_g);
                }

                headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            if (cameraOrVideoAction == 1 || cameraOrVideoAction == 3) {
                                callBack.openVideo();
                            } else {
                                callBack.openCamera();
                            }
                        }
                    }
                });
            }
        } else if (type == TYPE_PICTURE) {
            if (holder instanceof AlbumViewHolder) {
                final AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
                // Four square tiles per row: a width of 1080 from DpiUtil gives (1080 - 5) / 4 =
                // 268. Only RelativeLayout params are resized.
                int width= (DpiUtil.getWidth(mContext) - 5)/4;
                if (width > 0 && viewHolder.image.getLayoutParams() instanceof RelativeLayout.LayoutParams ) {
                    RelativeLayout.LayoutParams relativeLayoutParams= (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
                    relativeLayoutParams.width = width;
                    relativeLayoutParams.height = width;
                    viewHolder.image.setLayoutParams(relativeLayoutParams);
                }
                // Single-pick mode hides the check area and icon here; the branches below set
                // checkedLayout again for pictures and for videos with both bounds, while the
                // checked icon stays hidden.
                viewHolder.checkedLayout.setVisibility(needSelectCount == 1 ? View.GONE : View.VISIBLE);
                viewHolder.checked.setVisibility(needSelectCount == 1 ? View.GONE : View.VISIBLE);
                // With the tile present the first media sits at position 1, so index 0 here.
                final LocalMedia image = mLocalMedias.get(position - headCount);
                // The picked flag is rewritten on every bind from mSelectImages, whose contains
                // matches with equals, so the list and not the stored flag decides the check icon.
                if (mSelectImages != null && mSelectImages.size() > 0) {
                    if (mSelectImages.contains(image)) {
                        image.setPicked(true);
                    } else {
                        image.setPicked(false);
                    }
                } else{
                    image.setPicked(false);
                }
                if (PictureMimeType.isVideo(image.getPictureType()) && (StringUtils.isEmpty(videoMinDuration) || StringUtils.isEmpty(videoMaxDuration))) {
                    // Without both duration bounds, a video gets no duration label and no length
                    // check. Its thumbnail, check icon and click listeners are set below.
                    viewHolder.duration.setVisibility(View.GONE);
                    viewHolder.floatView.setVisibility(View.GONE);
                } else if (PictureMimeType.isVideo(image.getPictureType())) {
                    viewHolder.duration.setVisibility(View.VISIBLE);
                    viewHolder.duration.setText(AlbumUtils.parseTime(image.getDuration()));
                    // Integer division truncates, so 2999 gives 2. With bounds "3" and "60": 2 is
                    // below the minimum, 45 is in range, 120 is above the maximum but under 600,
                    // and 700 reaches the last branch.
                    long durationSeconds = image.getDuration() / 1000;
                    // A bound that is not a decimal number makes Long.parseLong throw
                    // NumberFormatException during the bind.
                    long videoMinDur = Long.parseLong(videoMinDuration);
                    long videoMaxDur = Long.parseLong(videoMaxDuration);
                    // Below the minimum, the overlay is shown and the check area hidden. Within
                    // range, the check area is shown. Above the maximum and under 10 minutes, both
                    // are hidden. From 10 minutes on, the video cannot be picked at all.
                    if (durationSeconds < videoMinDur) {
                        // 小于最短时长
                        viewHolder.checkedLayout.setVisibility(View.GONE);
                        viewHolder.floatView.setVisibility(View.VISIBLE);
                    } else if (videoMinDur <= durationSeconds && durationSeconds <= videoMaxDur) {
                        // 在时长范围内的正常选择
                        viewHolder.checkedLayout.setVisibility(View.VISIBLE);
                        viewHolder.floatView.setVisibility(View.GONE);
                    } else if (videoMaxDur < durationSeconds && durationSeconds < 10 * 60) {
                        // 大于最长时长
                        viewHolder.checkedLayout.setVisibility(View.GONE);
                        viewHolder.floatView.setVisibility(View.GONE);
                    } else {
                        // Also reached when videoMaxDur is 600 or more and the duration exceeds
                        // it, since the branch above can then never match.
                        viewHolder.checkedLayout.setVisibility(View.GONE);
                        viewHolder.floatView.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.duration.setVisibility(View.GONE);
                    viewHolder.floatView.setVisibility(View.GONE);
                    viewHolder.checkedLayout.setVisibility(View.VISIBLE);
                }

                JDImageUtils.displayImage("file://" + image.getPath(), viewHolder.image, options);

                if (image.isPicked()) {
                    viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_select_icon);
                } else {
                    viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
                }
                // Listeners capture the bind-time position. headCount is read when the click
                // happens.
                viewHolder.checkedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCheck(position - headCount, viewHolder);
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // The listener receives the adapter's own lists, not copies, and an
                            // index into data rather than an adapter position.
                            onItemClickListener.onPictureItemClick(mLocalMedias, mSelectImages, position - headCount, viewHolder.image);
                        }
                    }
                });
            }
        }
    }
    /**
     * Looks only at the first selected item, which works because onCheck inserts any video at
     * index 0.
     */
    private boolean isHaveVideo() {
        if (mSelectImages == null) {
            return false;
        }
        if (mSelectImages.size() == 0) {
            return false;
        }
        return PictureMimeType.isVideo(mSelectImages.get(0).getPictureType());
    }

    /**
     * Toggles the item at this index in mLocalMedias. A pick is refused with a toast when the
     * selection is full or would hold a second video, and is otherwise added; an unpick removes
     * it. Each accepted change sets the icon on the holder directly instead of rebinding, then
     * hands the whole list to callBack.
     */
    private void onCheck(int position, AlbumViewHolder viewHolder) {
        boolean select = false;
        LocalMedia image = mLocalMedias.get(position);
        select = !image.isPicked();
        //选中了但是已经超过可选择的值
        boolean isHaveVideo = isHaveVideo();
        boolean isVideo = PictureMimeType.isVideo(image.getPictureType());

        // Created on the first pick so there is a list to add to; this new list belongs to the
        // adapter alone, not to whoever passed null.
        if(select && mSelectImages == null){
            mSelectImages = new ArrayList<>();
        }
        if(select){// 选中
            // The size limit is tested before the one-video rule: with needSelectCount 9 and 9
            // picked, a second video gets the limit toast, whose text depends on whether a video
            // is already picked.
            if(mSelectImages != null && mSelectImages.size() >= needSelectCount){
                if(isHaveVideo){
                    Toast.makeText(mContext, mContext.getString(R.string.uni_album_video_picture_limit), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext, mContext.getString(R.string.uni_album_select_max_toast, this.needSelectCount), Toast.LENGTH_SHORT).show();
                }
            }else if(isHaveVideo && isVideo){
                Toast.makeText(mContext, mContext.getString(R.string.uni_album_one_video_at_most), Toast.LENGTH_SHORT).show();
            }else{
                // A video goes to the front so isHaveVideo finds it at index 0; pictures go to the
                // end.
                if(isVideo) {
                    mSelectImages.add(0, image);
                }else{
                    mSelectImages.add(image);
                }
                image.setPicked(select);
                viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_select_icon);
                if(callBack != null) {
                    callBack.onSelectChange(mSelectImages);
                }
            }

        }else{//取消
           image.setPicked(select);
            viewHolder.checked.setImageResource(R.drawable.lib_uni_album_image_not_select_icon);
            // remove matches with equals, the same test binding uses for membership.
            mSelectImages.remove(image);
            if(callBack != null) {
                callBack.onSelectChange(mSelectImages);
            }
        }
    }

    /**
     * 图片
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView checked;
        TextView duration;
        LinearLayout checkedLayout;
        View floatView;

        /**
         * Views are looked up once per holder and reused on every bind of that holder.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.lib_ec_photo_album_image);
            floatView =  itemView.findViewById(R.id.float_view);
            checked = (ImageView) itemView.findViewById(R.id.lib_ec_photo_album_checked);
            checkedLayout= (LinearLayout)itemView.findViewById(R.id.lib_ec_photo_album_checked_layout);
            duration = (TextView) itemView.findViewById(R.id.lib_ec_tv_duration);
        }
    }

    /**
     * 相机
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.lib_ec_preview_camera_icon);
        }
    }

    /**
     * Receives taps outside the check area of picture tiles.
     */
    public interface OnItemClickListener {
        /**
         * item点击事件
         *
         * @param select  已选中的图片
         */
        void onPictureItemClick(ArrayList<LocalMedia> data, ArrayList<LocalMedia> select, int position, View imageView);
    }

    /**
     * openCamera or openVideo follows a tap on the leading tile, and onSelectChange follows each
     * accepted pick or unpick with the live selection list.
     */
    public interface ClickPictureCallBack {
        /**
         * 点击 item 事件监听器.
         *
         */
        void openCamera();
        void openVideo();
        void onSelectChange(ArrayList<LocalMedia> localMedias);
    }

}
