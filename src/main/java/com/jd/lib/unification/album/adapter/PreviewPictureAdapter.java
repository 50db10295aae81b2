package com.jd.lib.unification.album.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.frag.PreviewPictureFragment;

import java.util.ArrayList;

/**
 * One PreviewPictureFragment per media of the list; the page shown first may start its video.
 */
public class PreviewPictureAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<LocalMedia> medias;
    private int currentPosition = -1;
    private PreviewPictureFragment currentFragment;

    public PreviewPictureAdapter(FragmentManager fm, ArrayList<LocalMedia> medias) {
        super(fm);
        this.medias = medias;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public PreviewPictureFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        PreviewPictureFragment fragment = PreviewPictureFragment.newInstance(medias.get(position));
        if (position == currentPosition) {
            fragment.adapterStart();
            currentPosition = -1;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return medias == null ? 0 : medias.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Items are inserted into the list, so every page is rebuilt on a change.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentFragment != null && currentFragment != object) {
            currentFragment.pauseVideo();
        }
        currentFragment = (PreviewPictureFragment) object;
    }
}
