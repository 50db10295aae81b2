/*
 * Shows a full-width dialog that lists share-login accounts in a single-select FlowTagLayout and
 * passes the chosen entry back to LoginActivity. onCreate sets the content view, adjusts the
 * window position, then attaches an inner BaseAdapter to the tag layout. The adapter's
 * selectedIndex is the shared state: it is set to 0 at start, changed by the tag-selection
 * listener, and read by the login button to pick an entry from shareApps for activity.shareLogin.
 * Each adapter row loads its icon asynchronously, falls back to a local drawable if that fails,
 * and shows itself as pressed when it is the selected position. The share_top view only dismisses
 * the dialog.
 */
package com.jd.wjloginclient;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.flowtag.FlowTagLayout;
import com.jd.flowtag.OnTagsSelectedListener;
import com.jd.flowtag.TagFilter;
import com.jd.pingou.R;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

import jd.wjlogin_sdk.model.ShareAppsInfo;

/**
 * The owning LoginActivity serves two roles: it is the dialog's context, and it receives the
 * chosen entry through shareLogin.
 */
@SuppressLint("ValidFragment")
public class ShareAppsDialog extends Dialog {

    /**
     * The adapter's getView and the login click both read this list by position, so its positions
     * must line up with the adapter's positions.
     */
    private List<ShareAppsInfo> shareApps;
    private LoginActivity activity;
    private FlowTagLayout tagLayout;

    public ShareAppsDialog(LoginActivity activity, List<ShareAppsInfo> shareApps) {
        // The ActionSheetDialogStyle theme is applied at construction, before onCreate adjusts the
        // window attributes.
        super(activity, R.style.ActionSheetDialogStyle);
        this.shareApps = shareApps;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_full_screen);
        // The window attributes are changed after setContentView. This places the dialog low on
        // the screen and makes it span the full width.
        setBottomLayout();
        tagLayout = (FlowTagLayout) findViewById(R.id.size_flow_layout);
        final ShareAppsAdapter<ShareAppsInfo> adapter = new ShareAppsAdapter<>(activity);
        tagLayout.setTagCheckedMode(1);
        tagLayout.setAdapter(adapter);
        adapter.addItems(shareApps);
        // Items are added first, and then index 0 is preselected. Until another tag is chosen, the
        // first entry is highlighted and is the one the login button uses.
        adapter.setSelected(0);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is taken from shareApps at the adapter's current selectedIndex, so the
                // list and the adapter must agree on positions.
                activity.shareLogin(shareApps.get(adapter.selectedIndex));
            }
        });
        findViewById(R.id.share_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tagLayout.setOnTagSelectListener(new OnTagsSelectedListener() {

            @Override
            public void onTagsSelected(FlowTagLayout parent, List<Integer> selected) {
                // Only the first selected position is used. A null or empty selection leaves the
                // previous choice unchanged, so deselecting a tag does not clear the login target.
                if (selected != null && selected.size() > 0) {
                    adapter.setSelected(selected.get(0));
                }
            }
        });


    }

    //设置出现在底部
    private void setBottomLayout() {
        //整个dialog的layout
        DisplayMetrics dm = new DisplayMetrics();
        // The full display height in pixels becomes the window's y offset while x stays 0. For
        // example, on a 1920-pixel-tall display y becomes 1920.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        WindowManager.LayoutParams mWindowparams = this.getWindow().getAttributes();
        mWindowparams.x = 0;
        mWindowparams.y = height;
        mWindowparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowparams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Passes the edited attributes through the Dialog's attribute-change hook so the new
        // position and size are applied.
        this.onWindowAttributesChanged(mWindowparams);
    }

    //--------------- 标签适配器 --------------------
    public class ShareAppsAdapter<T> extends BaseAdapter implements TagFilter {

        private final Context context;
        private final List<T> items;
        /**
         * The position drawn as pressed in getView and read by the login click in onCreate. It
         * starts at 0 and only setSelected changes it.
         */
        private int selectedIndex = 0;

        public ShareAppsAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so an ID names the same item only while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and never uses convertView. The row's data comes from
            // the outer shareApps list at this position.
            View view = LayoutInflater.from(activity).inflate(R.layout.share_icon_item, null);
            final ImageView icon = (ImageView) view.findViewById(R.id.shareapp_icon);
            // The icon loads asynchronously. On failure the row shows the jd_thirdlogin drawable,
            // and on completion the returned bitmap is set. The start and cancel events do
            // nothing.
            JDImageUtils.loadImage(shareApps.get(position).getIconUrl(), new JDImageLoadingListener() {
                @Override
                public void onLoadingStarted(String string, View view) {

                }

                @Override
                public void onLoadingFailed(String string, View view, JDFailReason failReason) {
                    icon.setImageResource(R.drawable.jd_thirdlogin);
                }

                @Override
                public void onLoadingComplete(String string, View view, Bitmap bitmap) {
                    icon.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String string, View view) {

                }
            });
            TextView userName = (TextView) view.findViewById(R.id.username);
            userName.setText(shareApps.get(position).getLoginName());
            TextView nickName = (TextView) view.findViewById(R.id.nickname);
            nickName.setText(shareApps.get(position).getNickName());

            ImageView itemSel = (ImageView) view.findViewById(R.id.item_sel);
            // Only the row at selectedIndex gets the pressed state on its item_sel image; this is
            // how the current choice is shown.
            if (position == selectedIndex) {
                itemSel.setPressed(true);
            } else {
                itemSel.setPressed(false);
            }

            return view;
        }

        /**
         * Appends rather than replaces, so adding the same list twice shows each entry twice. It
         * then asks the layout to redraw.
         */
        public void addItems(List<T> events) {
            items.addAll(events);
            notifyDataSetChanged();
        }

        public void setSelected(int selected) {
            this.selectedIndex = selected;
            // Notifying the layout makes getView run again, so the pressed marker moves to the new
            // index.
            notifyDataSetChanged();
        }

        @Override
        public boolean accept(int position) {
            // Every position passes the filter, so every tag can be selected.
            return true;
        }
    }
}
