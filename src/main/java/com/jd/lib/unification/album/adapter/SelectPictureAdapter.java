package com.jd.lib.unification.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.unalbumwidget.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;

/**
 * The strip of selected items under the preview, each with a delete mark.
 */
public class SelectPictureAdapter extends BaseAdapter {

    public interface DeletePictureCallBack {
        void onDelete(LocalMedia media);
    }

    private final Context context;
    private ArrayList<LocalMedia> medias;
    private DeletePictureCallBack callBack;
    private final JDDisplayImageOptions options = JDDisplayImageOptions.createSimple().isUseThumbnail(true).considerExifParams(true);

    public SelectPictureAdapter(Context context, ArrayList<LocalMedia> medias) {
        this.context = context;
        this.medias = medias;
    }

    public void setCallBack(DeletePictureCallBack callBack) {
        this.callBack = callBack;
    }

    public void setSelectedMedias(ArrayList<LocalMedia> medias) {
        this.medias = medias;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medias == null ? 0 : medias.size();
    }

    @Override
    public LocalMedia getItem(int position) {
        return medias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.lib_uni_album_select_item, parent, false);
        final LocalMedia media = medias.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.lib_uni_album_select_image);
        JDImageUtils.displayImage("file://" + media.getPath(), image, options);
        view.findViewById(R.id.lib_uni_album_select_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onDelete(media);
                }
            }
        });
        return view;
    }
}
