package com.jd.lib.unification.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.unalbumwidget.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;

/**
 * The folder list of the album: cover, name and count of each folder.
 */
public class SelectAlbumAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(String title, ArrayList<LocalMedia> currentMediaList);
    }

    private final Context context;
    private final ArrayList<LocalMediaFolder> folders;
    private final JDDisplayImageOptions options = JDDisplayImageOptions.createSimple().isUseThumbnail(true).cacheInMemory(true);

    public SelectAlbumAdapter(Context context, ArrayList<LocalMediaFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public LocalMediaFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.lib_uni_album_folder_item, parent, false);
        LocalMediaFolder folder = folders.get(position);
        ((TextView) view.findViewById(R.id.lib_uni_album_folder_name)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.lib_uni_album_folder_count)).setText(String.valueOf(folder.getImageNum()));
        ImageView cover = (ImageView) view.findViewById(R.id.lib_uni_album_folder_cover);
        JDImageUtils.displayImage("file://" + folder.getFirstImagePath(), cover, options);
        return view;
    }
}
