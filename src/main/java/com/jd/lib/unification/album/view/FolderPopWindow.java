/*
 * Dropdown popup listing the album folders through SelectAlbumAdapter. The popup and its adapter
 * share the caller's folder list, so the caller fills that same list later, and showAsDropDown
 * refreshes the adapter before each show. A tap reports the tapped folder's name and items to the
 * item listener; any dismissal reaches the dismiss callback.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jd.lib.unification.album.adapter.SelectAlbumAdapter;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.unalbumwidget.R;

import java.util.ArrayList;

/**
 * The folder list that drops down under the album's title bar.
 */
public class FolderPopWindow extends PopupWindow {

    public interface OnDismissCallBack {
        void onDismissCallBack();
    }

    private final ArrayList<LocalMediaFolder> folders;
    private final SelectAlbumAdapter adapter;
    private SelectAlbumAdapter.OnItemClickListener onItemClickListener;
    private OnDismissCallBack onDismissCallBack;

    public FolderPopWindow(Context context, ArrayList<LocalMediaFolder> folders) {
        // Full width and as tall as its content. It is focusable so the back key and taps outside
        // can close it.
        super(LayoutInflater.from(context).inflate(R.layout.lib_uni_album_folder_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.folders = folders;
        // A background is set so that, with outside touches enabled, a tap outside the list
        // dismisses the popup.
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        setOutsideTouchable(true);
        ListView listView = (ListView) getContentView().findViewById(R.id.lib_uni_album_folder_list);
        adapter = new SelectAlbumAdapter(context, folders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to the folder list by index. Tapping does not close the popup, so the
                // listener dismisses it if needed.
                LocalMediaFolder folder = FolderPopWindow.this.folders.get(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(folder.getName(), folder.getImages());
                }
            }
        });
        // Fires for every dismissal: back key, outside tap or a dismiss call.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissCallBack != null) {
                    onDismissCallBack.onDismissCallBack();
                }
            }
        });
    }

    public void setOnItemClickListener(SelectAlbumAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDismissCallBack(OnDismissCallBack onDismissCallBack) {
        this.onDismissCallBack = onDismissCallBack;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The folders are loaded after the window is made.
        adapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }
}
