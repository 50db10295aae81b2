/*
 * Shows a drop-down list of menu items, each with an icon, a title and either a count badge or a
 * red dot. The popup inflates a list layout and hands it a private adapter that keeps its own copy
 * of the items. A row click goes to the registered listener, and the popup then dismisses itself.
 * setMode switches both the list background and the adapter's row styling. Builder wraps
 * construction, configuration and showing into chained calls.
 */
package com.jd.push;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.pingou.PGApp;
import com.jd.pingou.R;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NaviPopupMenu extends PopupWindow {
    private Context context;
    private MenuItemAdapter adapter;
    private View contentView;
    private ListView listView;
    private NaviPopupMenu.OnMenuItemSelectedListener listener;

    public NaviPopupMenu(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    /**
     * Mode 1 gives the dark background and mode 2 the light one. Other values keep the current
     * background but are still stored in the adapter, and the list is redrawn so rows pick up the
     * mode.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 1:
                this.listView.setBackgroundResource(R.drawable.jd_popupwindow_bg_black);
                break;
            case 2:
                this.listView.setBackgroundResource(R.drawable.jd_popupwindow_bg);
        }

        this.adapter.setMode(mode);
        this.adapter.notifyDataSetChanged();
    }

    private void initView() {
        this.contentView = View.inflate(this.context, R.layout.jd_navi_sub_menu, null);
        this.listView = (ListView)this.contentView.findViewById(R.id.listview);
        this.setContentView(this.contentView);
        this.setWidth(ScreenUtil.dpToPx(160.0F));
        // The height follows the list while the width is fixed at 160dp.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A non-null background, together with the focusable and outside-touchable flags, lets
        // outside touches and the back key dismiss the popup on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.web_popwin_anim);
        // The adapter is created only here, so setItems and setMode depend on the constructor
        // having run initView.
        this.listView.setAdapter(this.adapter = new NaviPopupMenu.MenuItemAdapter());
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a click does nothing and the popup stays open.
                if (NaviPopupMenu.this.listener != null) {
                    NaviPopupMenu.this.listener.onItemSelected(parent, view, (NaviPopupMenu.MenuItem)NaviPopupMenu.this.adapter.getItem(position), position);
                    NaviPopupMenu.this.dismiss();
                }

            }
        });
    }

    public void setItems(List<? extends NaviPopupMenu.MenuItem> items) {
        this.adapter.setItems(items);
    }

    public void setOnItemSelectedListener(NaviPopupMenu.OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, NaviPopupMenu.MenuItem item, int position);
    }

    /**
     * Keeps its own ArrayList, so later changes to the caller's list do not show until setItems is
     * called again.
     */
    private static class MenuItemAdapter extends BaseAdapter {
        private List<NaviPopupMenu.MenuItem> items = new ArrayList();
        private int mode;

        public MenuItemAdapter() {
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Replaces all items; null leaves the list empty.
         */
        public void setItems(List<? extends NaviPopupMenu.MenuItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }

            this.notifyDataSetChanged();
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * Row ids are positions, so they are not stable per item.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the holder kept in the view tag. A new row is inflated from
         * PGApp.getInstance() rather than from the popup's context.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            NaviPopupMenu.ItemViewHolder h;
            if (convertView == null) {
                h = new NaviPopupMenu.ItemViewHolder();
                convertView = View.inflate(PGApp.getInstance(), R.layout.jd_menuwindow_list_item, null);
                h.iconView = (SimpleDraweeView)convertView.findViewById(R.id.imageView);
                h.titleView = (TextView)convertView.findViewById(R.id.tv);
                h.redDot =  (ImageView)convertView.findViewById(R.id.red);
                h.countView = (TextView)convertView.findViewById(R.id.count);
                convertView.setTag(h);
            } else {
                h = (NaviPopupMenu.ItemViewHolder)convertView.getTag();
            }

            // Only mode 1 changes the title color.
            if (this.mode == 1) {
                h.titleView.setTextColor(-788999);
            }

            NaviPopupMenu.MenuItem item = this.items.get(position);
            JDImageUtils.displayImage(item.getIconUrl(), h.iconView);
            h.titleView.setText(item.getTitle());
            // A positive count shows the badge and hides the dot; 150 shows 99+ and 7 shows 7.
            if (item.getCount() > 0) {
                h.countView.setVisibility(View.VISIBLE);
                h.redDot.setVisibility(View.GONE);
                if (item.getCount() > 99) {
                    h.countView.setText("99+");
                } else {
                    h.countView.setText(String.valueOf(item.getCount()));
                }
            } else if (item.isRedDot()) {
                h.countView.setVisibility(View.GONE);
                h.redDot.setVisibility(View.VISIBLE);
            } else {
                h.countView.setVisibility(View.GONE);
                h.redDot.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private static class ItemViewHolder {
        SimpleDraweeView iconView;
        ImageView redDot;
        TextView titleView;
        TextView countView;

        private ItemViewHolder() {
        }
    }

    /**
     * Wraps one NaviPopupMenu created up front, so the setters can be chained before show.
     */
    public static class Builder {
        private NaviPopupMenu popup;

        public Builder(Context context) {
            this.popup = new NaviPopupMenu(context);
        }

        public NaviPopupMenu.Builder items(List<? extends NaviPopupMenu.MenuItem> items) {
            this.popup.setItems(items);
            return this;
        }

        public NaviPopupMenu.Builder mode(int mode) {
            this.popup.setMode(mode);
            return this;
        }

        public NaviPopupMenu.Builder listener(NaviPopupMenu.OnMenuItemSelectedListener listener) {
            this.popup.setOnItemSelectedListener(listener);
            return this;
        }

        public void dismiss() {
            if (this.popup.isShowing()) {
                this.popup.dismiss();
            }

        }

        /**
         * Shows the popup below the anchor, offset by x and y pixels, only if it is not already
         * showing, and returns it either way.
         */
        public NaviPopupMenu show(View anchor, int x, int y) {
            if (!popup.isShowing()) {
                this.popup.showAsDropDown(anchor, x, y);
            }

            return this.popup;
        }

        public boolean isShowing() {
            return popup.isShowing();
        }
    }

    /**
     * A row shows getCount when it is above 0. isRedDot is used only when the count is 0 or less.
     */
    public interface MenuItem {
        String getIconUrl();

        String getTitle();

        boolean isRedDot();

        int getCount();
    }
}
