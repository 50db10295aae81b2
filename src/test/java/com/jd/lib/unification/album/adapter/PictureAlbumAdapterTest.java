/*
 * Tests for PictureAlbumAdapter that bind its view holders by hand through onCreateViewHolder and
 * onBindViewHolder instead of laying out a RecyclerView, then click the tiles and check what
 * reached the listener and the callback. Every adapter works over the same two items, a picture at
 * position 0 and a video at position 1. The opened list collects the positions given to
 * onPictureItemClick, and reported keeps the last list given to onSelectChange. JUnit makes a new
 * instance for each test, so both start out empty in each test.
 */
package com.jd.lib.unification.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.unalbumwidget.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PictureAlbumAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Position 0 uses the two-argument constructor; position 1 uses the four-argument one with a
     * video/mp4 type, so the two tiles are bound as different kinds of media.
     */
    private final ArrayList<LocalMedia> media = new ArrayList<>(Arrays.asList(
            new LocalMedia("/m/a.jpg", false), new LocalMedia("/m/b.mp4", 8000, false, "video/mp4")));
    private final ArrayList<Integer> opened = new ArrayList<>();
    private ArrayList<LocalMedia> reported;

    /**
     * Only the third argument of the constructor, videoMin and the selection list change between
     * tests; the rest is fixed. Both listeners are installed before the helper returns, and
     * getItemCount runs once first, as a grid would call it before binding anything.
     */
    private PictureAlbumAdapter adapter(int cameraOrVideoAction, String videoMin, ArrayList<LocalMedia> selection) {
        PictureAlbumAdapter adapter = new PictureAlbumAdapter(context, cameraOrVideoAction, null, videoMin, "10",
                media, selection, 9, JDDisplayImageOptions.createSimple());
        adapter.setOnItemClickListener(new PictureAlbumAdapter.OnItemClickListener() {
            @Override
            public void onPictureItemClick(ArrayList<LocalMedia> data, ArrayList<LocalMedia> select, int position, View imageView) {
                opened.add(position);
            }
        });
        adapter.setCallBack(new PictureAlbumAdapter.ClickPictureCallBack() {
            @Override
            public void openCamera() {
            }

            @Override
            public void openVideo() {
            }

            @Override
            public void onSelectChange(ArrayList<LocalMedia> localMedias) {
                reported = localMedias;
            }
        });
        adapter.getItemCount();
        return adapter;
    }

    /**
     * A null holder gets a fresh TYPE_PICTURE holder under a bare FrameLayout parent. Passing in
     * an existing holder rebinds it the way recycling would, so it keeps whatever state the
     * earlier bind left on it.
     */
    private RecyclerView.ViewHolder bind(PictureAlbumAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            holder = adapter.onCreateViewHolder(new FrameLayout(context), PictureAlbumAdapter.TYPE_PICTURE);
        }
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void videoWithoutBoundsRebindsARecycledTile() {
        // videoMin is empty here. The holder is first bound to the picture and then reused for the
        // video, and a click must report only the video's position 1, not the picture's 0.
        PictureAlbumAdapter adapter = adapter(0, "", new ArrayList<LocalMedia>());
        RecyclerView.ViewHolder holder = bind(adapter, null, 0);
        bind(adapter, holder, 1); // the picture's tile now shows the video
        holder.itemView.performClick();
        assertEquals(Arrays.asList(1), opened);
    }

    @Test
    public void eachAdapterKeepsItsOwnCameraTileOffset() {
        PictureAlbumAdapter plain = adapter(0, "3", new ArrayList<LocalMedia>());
        RecyclerView.ViewHolder holder = bind(plain, null, 0);
        // This second adapter takes camera action 2 and is created after the plain adapter bound
        // its holder. The plain adapter must still map its click to position 0, so the offset
        // cannot be held in state that the adapters share.
        adapter(2, "3", new ArrayList<LocalMedia>()); // another album grid with a camera tile
        bind(plain, holder, 0).itemView.performClick();
        assertEquals(Arrays.asList(0), opened);
    }

    @Test
    public void tickWithoutSelectionListStartsOne() {
        // With a null selection list, ticking the check layout of position 0 must still report a
        // new list that holds just that item.
        PictureAlbumAdapter adapter = adapter(0, "3", null);
        bind(adapter, null, 0).itemView.findViewById(R.id.lib_ec_photo_album_checked_layout).performClick();
        assertEquals(Arrays.asList(media.get(0)), reported);
    }
}
