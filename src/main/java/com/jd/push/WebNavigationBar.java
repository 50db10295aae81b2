/*
 * Drives a web page's title bar: a back button, a title text, a share button in the second seat,
 * and a more button in the first seat that opens a NaviPopupMenu. Page configs arrive as JSON, are
 * parsed into NavItem objects and are merged into NavItemList, whose rules add, drop or clear
 * entries. renderItems then copies the list into pendingItems and shows the more button only when
 * the list is not empty. toggleMenu builds or refreshes the popup from pendingItems, and button
 * and menu clicks go to the NavListener. hideFirstSeat stops the first seat from rendering until
 * enable is called and the items are rendered again.
 */
package com.jd.push;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.pingou.PGApp;
import com.jd.pingou.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebNavigationBar implements View.OnClickListener {
    /**
     * Gates renderItems: while false the first seat stays hidden and pendingItems is not updated.
     */
    private boolean enabled = true;

    private RelativeLayout firstSeat;
    private RelativeLayout secondSeat;
    public NavItemList itemList;
    NaviPopupMenu.Builder menu;

    /**
     * Snapshot taken at the last render with a non-empty list; the popup is filled from this, not
     * from itemList directly.
     */
    private ArrayList<NavItem> pendingItems;

    LayoutInflater inflater;
    private TextView titleView;
    private ImageView backButton;
    private ViewGroup root;
    private ViewGroup naviRoot;
    private Context context;
    private ImageView shareButton;
    private ViewGroup moreContainer;
    private ImageView moreButton;
    private NavListener listener;

    public WebNavigationBar(Context context, ViewGroup root) {
        this.context = context;
        this.root = root;
        this.naviRoot = (ViewGroup) this.root.findViewById(R.id.common_navi_root);
        if (this.naviRoot == null) {
            this.naviRoot = (ViewGroup) this.root.findViewById(R.id.app_webview_title);
        }

        this.inflater = LayoutInflater.from(context);
        // The more container and its inner button both call onClick, so a tap on either toggles
        // the menu.
        this.moreContainer = (ViewGroup) this.inflater.inflate(R.layout.common_navi_icon_item_more, null, false);
        this.moreContainer.setOnClickListener(this);
        this.moreButton = (ImageView) this.moreContainer.findViewById(R.id.web_title_more);
        this.moreButton.setOnClickListener(this);
        this.shareButton = (ImageView) this.inflater.inflate(R.layout.common_navi_icon_item_share, null, false);
        this.shareButton.setImageResource(R.drawable.web_navi_share_black);
        // This id lets onClick recognize the share button and lets the seat lookups tell whether
        // it is already attached.
        this.shareButton.setId(R.id.web_share_btn);
        this.shareButton.setOnClickListener(this);
        this.pendingItems = new ArrayList<>();

        this.titleView = (TextView) this.root.findViewById(R.id.titleText);
        this.backButton = (ImageView) this.root.findViewById(R.id.title_back);
        this.backButton.setOnClickListener(this);

        this.firstSeat = (RelativeLayout) this.root.findViewById(R.id.common_navi_first_seat);
        this.secondSeat = (RelativeLayout) this.root.findViewById(R.id.common_navi_second_seat);

        this.itemList = new NavItemList();
    }

    /**
     * A more tap toggles the menu before onMoreClicked runs. A share tap passes the share view,
     * whose tag may hold a callback type, and a back tap is forwarded. Without a listener only the
     * callbacks are skipped.
     */
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.web_more_container || id == R.id.web_title_more) {
            this.toggleMenu();
            if (this.listener != null) {
                this.listener.onMoreClicked();
            }
        } else if (id == R.id.web_share_btn) {
            if (this.listener != null) {
                this.listener.onShareClicked(v);
            }
        } else if (id == R.id.title_back) {
            if (this.listener != null) {
                this.listener.onBackClicked();
            }
        }

    }

    /**
     * Creates the popup in light mode on first use. Later calls only swap in the new items and
     * keep the original listener.
     */
    private void showMenu(ArrayList<NavItem> items) {
        if (this.menu == null) {
            this.menu = (new NaviPopupMenu.Builder(this.context)).items(items).mode(2).listener(new NaviPopupMenu.OnMenuItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, NaviPopupMenu.MenuItem item, int position) {
                    NavItem navItem = (NavItem) item;
                    // Only custom items act on selection, handing their jump URL to the listener;
                    // other types, such as share, do nothing here.
                    switch (navItem.type) {
                        case "custom":
                            if (WebNavigationBar.this.listener != null) {
                                WebNavigationBar.this.listener.onCustomItemClicked(navItem.jumpUrl);
                            }
                    }

                }
            });
        } else {
            this.menu.items(items);
        }
    }

    void toggleMenu() {
        if (this.menu != null && this.menu.isShowing()) {
            this.menu.dismiss();
        } else {
            this.showMenu(this.pendingItems);
            // The menu opens under the more button, shifted 120dp left and 8dp down.
            this.menu.show(this.moreButton, -ScreenUtil.dpToPx(120.0F), ScreenUtil.dpToPx(8.0F));
        }

    }

    /**
     * The tag is set only when the button is first added, so while it stays attached the earlier
     * callback type remains.
     */
    public void setShareButtonVisible(boolean show, String callbackType) {
        if (show) {
            if (this.secondSeat.findViewById(this.shareButton.getId()) == null) {
                this.secondSeat.addView(this.shareButton);
                this.shareButton.setTag(callbackType);
            }

            this.secondSeat.setVisibility(View.VISIBLE);
        } else {
            if (this.secondSeat.findViewById(this.shareButton.getId()) != null) {
                this.secondSeat.removeView(this.shareButton);
            }

            this.secondSeat.setVisibility(View.GONE);
        }

    }
    /**
     * Unlike the overload above, showing always resets the tag to an empty string, even when the
     * button is already attached.
     */
    public void setShareButtonVisible(boolean show) {
        if (show) {
            if (this.secondSeat.findViewById(this.shareButton.getId()) == null) {
                this.secondSeat.addView(this.shareButton);
            }
             this.shareButton.setTag("");
            this.secondSeat.setVisibility(View.VISIBLE);
        } else {
            if (this.secondSeat.findViewById(this.shareButton.getId()) != null) {
                this.secondSeat.removeView(this.shareButton);
            }

            this.secondSeat.setVisibility(View.GONE);
        }

    }
    public void setBackVisible(boolean show) {
        if (show) {
            if (this.backButton.getVisibility() != View.VISIBLE) {
                this.backButton.setVisibility(View.VISIBLE);
            }
        } else if (this.backButton.getVisibility() != View.GONE) {
            this.backButton.setVisibility(View.GONE);
        }

    }

    public TextView getTitleView() {
        return this.titleView;
    }

    /**
     * A clear_js item empties the list, so the render that follows removes the more button and
     * hides the first seat.
     */
    public void resetItems() {
        this.itemList.addItem(new WebNavigationBar.NavItem("clear_js"));
        this.renderItems(this.itemList);
    }

    /**
     * Only lifts the flag; nothing appears until the next renderItems call.
     */
    public void enable() {
        this.enabled = true;
    }

    public void hideFirstSeat() {
        this.firstSeat.removeAllViews();
        this.firstSeat.setVisibility(View.GONE);
        this.enabled = false;
    }

    /**
     * Shown items and the clear_js and hidemore commands go through addItem. A config that is not
     * shown removes the last listed entry of its type. A config that fails to parse changes
     * nothing, but the bar is still re-rendered.
     */
    public void addItemFromJson(JSONObject obj) {
        WebNavigationBar.NavItem item = WebNavigationBar.NavItem.parse(obj.toString());
        if (item != null) {
            if (item.show || TextUtils.equals(item.type, "clear_js") || TextUtils.equals(item.type, "hidemore")) {
                this.itemList.addItem(item);
            } else {
                this.itemList.removeItemByType(item.type);
            }
        }

        this.renderItems(this.itemList);
    }

    public void setListener(NavListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike addItemFromJson, a hidden config here removes only an entry equal in type, icon,
     * title and jump URL, and addItem ignores a parse failure.
     */
    public void addItemFromString(String itemConfig) {
        WebNavigationBar.NavItem item = WebNavigationBar.NavItem.parse(itemConfig);
        this.itemList.addItem(item);
        this.renderItems(this.itemList);
    }

    public void renderItems(WebNavigationBar.NavItemList items) {
        if (this.enabled) {
            this.firstSeat.setVisibility(View.VISIBLE);
        } else {
            this.firstSeat.setVisibility(View.GONE);
        }

        this.firstSeat.removeAllViews();
        if (this.enabled) {
            // With an empty list the old pendingItems are kept, but the more button is not
            // re-attached.
            if (items.items.size() > 0) {
                this.firstSeat.addView(this.moreContainer);
                this.pendingItems = new ArrayList<>();
                this.pendingItems.addAll(items.items);
            }

            this.firstSeat.setVisibility(!items.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public static class NavItem implements NaviPopupMenu.MenuItem {
        public String type;
        public boolean show = false;
        public String icon = "";
        public String title = "";
        public String jumpUrl = "";

        public NavItem() {
        }

        public NavItem(String type) {
            this.type = type;
        }

        public static WebNavigationBar.NavItem parse(String content) {
            if (!TextUtils.isEmpty(content)) {
                WebNavigationBar.NavItem item = new WebNavigationBar.NavItem();

                try {
                    JSONObject json = new JSONObject(content);
                    item.type = json.optString("type");
                    switch (item.type) {
                        case "share":
                            item.title = PGApp.getInstance().getResources().getString(R.string.webview_navi_share);
                            item.icon = "res:///" + R.drawable.webview_navi_share_icon;
                            break;
                        case "clear_js":
                            break;
                        default:
                            item.icon = json.optString("icon").trim();
                            item.jumpUrl = json.optString("jump").trim();
                            item.title = json.optString("title").trim();
                    }

                    item.type = json.optString("type");
                    item.show = "show".equals(json.optString("display"));
                    return item;
                } catch (Exception ex) {
                    LogUtils.errorWithThrowable("NavigatorHolder", "", ex);
                }
            }

            return null;
        }

        /**
         * Compares type, icon, title and jump URL but not show, so a hidden config with the same
         * fields matches a shown entry and removes it.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && o instanceof WebNavigationBar.NavItem) {
                WebNavigationBar.NavItem item = (WebNavigationBar.NavItem) o;
                return this.type.equals(item.type) && this.icon.equals(item.icon) && this.title.equals(item.title) && this.jumpUrl.equals(item.jumpUrl);
            } else {
                return false;
            }
        }

        public String getIconUrl() {
            return this.icon;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Items from page configs never show a count or a red dot.
         */
        public boolean isRedDot() {
            return false;
        }

        public int getCount() {
            return 0;
        }
    }

    /**
     * Inner class, so the hidemore command can hide the owning bar's share button.
     */
    public class NavItemList {
        public List<WebNavigationBar.NavItem> items;

        public NavItemList() {
            this.clear();
        }

        /**
         * A null item is ignored. clear_js empties the list, and hidemore empties it and hides the
         * share button. A hidden item removes its equal entry, and a shown item is added only when
         * no equal entry exists, so addItem never adds a duplicate.
         */
        public void addItem(WebNavigationBar.NavItem item) {
            if (item != null) {
                if ("clear_js".equals(item.type)) {
                    this.items = new ArrayList<>();
                } else if ("hidemore".equals(item.type)) {
                    this.items = new ArrayList<>();
                    WebNavigationBar.this.setShareButtonVisible(false);
                } else if (!item.show) {
                    this.removeItem(item);
                } else if (!this.contains(item)) {
                    this.items.add(item);
                }
            }

        }

        public void clear() {
            this.items = new ArrayList<>();
        }

        /**
         * Scans every entry and keeps the last matching index; only whether one was found is
         * returned.
         */
        public boolean contains(WebNavigationBar.NavItem item) {
            int lastMatch = -1;

            for (int i = 0; i < this.items.size(); ++i) {
                if ((this.items.get(i)).equals(item)) {
                    lastMatch = i;
                }
            }

            return lastMatch >= 0;
        }

        /**
         * Removes only the last equal entry.
         */
        public void removeItem(WebNavigationBar.NavItem item) {
            int lastMatch = -1;

            for (int i = 0; i < this.items.size(); ++i) {
                if ((this.items.get(i)).equals(item)) {
                    lastMatch = i;
                }
            }

            if (lastMatch >= 0) {
                this.items.remove(lastMatch);
            }

        }

        /**
         * Removes only the last entry of that type: with two custom items, one call drops the
         * later one.
         */
        public void removeItemByType(String type) {
            int lastMatch = -1;

            for (int i = 0; i < this.items.size(); ++i) {
                if ((this.items.get(i)).type.equals(type)) {
                    lastMatch = i;
                }
            }

            if (lastMatch >= 0) {
                this.items.remove(lastMatch);
            }

        }
    }

    /**
     * Receives the bar's clicks; onShareClicked gets the share view, so its tag can be read.
     */
    public interface NavListener {
        void onMoreClicked();

        void onShareClicked(View view);

        void onCustomItemClicked(String jumpUrl);

        void onBackClicked();
    }
}
