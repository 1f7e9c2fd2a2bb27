package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Conversation;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ConversationList;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.MenuExtraJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.MenuExtraRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.MenuExtraRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ThemeRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ThemeRequestListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Builds the menu grid from resource arrays plus extras stored by the server sync, and refreshes
 * it on broadcasts.
 */
public class MenuFragment extends Fragment {

    public class MenuItem implements Serializable {
        public String name;
        public int iconId;
        public IconFont iconFont;
        public String extra;
        public String actionType;
        public int menuId;

        /**
         * This constructor gives an empty IconFont. The two-argument one leaves iconFont null.
         */
        public MenuItem() {
            this.iconFont = new IconFont();
        }
        public MenuItem(String name, int iconId) {
            this.name = name;
            this.iconId = iconId;
        }
    }

    private ViewGroup mFooter;
    private int mCurrentSelectedMenu = -1;

    public static final String REQUEST_TYPE_JSON = "json";

    protected SpiceManager mSpiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);
    private BroadcastReceiver mReceiver;

    private int mMessageNum = 0;

    private LinearLayout mMenuItemsView;
    private ArrayList<MenuItem> mItems = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered on the activity here and unregistered in onDestroy. The pair
        // must stay matched.
        setupBroadcastListener();

        if (isPartnerApp()) {
            loadTheme();
        }

        // The extras result comes back as the menu-extra-loaded broadcast, which rebuilds the menu
        // through updateMenu.
        loadMenuExtras();
    }

    private void setupBroadcastListener() {
        String themeLoadedString = getString(R.string.action_theme_loaded);
        String menuExtraLoadedString = getString(R.string.action_menu_extra_loaded);
        IntentFilter intentFilter = new IntentFilter("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED");
        intentFilter.addAction(themeLoadedString);
        intentFilter.addAction(menuExtraLoadedString);
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dispatches by action. The theme action is registered but causes no update.
                String action = intent.getAction();
                if ("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED".equals(action)) {
                    updateMessageNumber();
                } else if (themeLoadedString.equals(action)) {
                    // nothing to update when the theme is loaded
                } else if (menuExtraLoadedString.equals(action)) {
                    updateMenu();
                } else if ("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED".equals(action)) {
                    updateDisplayInfo();
                }
            }
        };
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop follow onStart and onStop. The isStarted check avoids a second start
        // after the fragment is restarted.
        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    private void loadTheme() {
        ThemeRequest request = new ThemeRequest();
        mSpiceManager.execute(request, REQUEST_TYPE_JSON,
            -1L, new ThemeRequestListener(getActivity()));
    }

    private void loadMenuExtras() {
        MenuExtraRequest request = new MenuExtraRequest();
        mSpiceManager.execute(request, REQUEST_TYPE_JSON,
                -1L, new MenuExtraRequestListener(getActivity()));
    }

    private boolean isPartnerApp() {
        return false;
    }

    private void updateMessageNumber() {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getString(R.string.conversations_shared_pref), Context.MODE_PRIVATE);
        String converstationsString = sharedPrefs.getString(getString(R.string.conversations_shared_pref_json_remote), null);
        // Sums unread counts over all stored conversations. No stored JSON gives 0.
        int num = 0;
        if (converstationsString != null) {
            Gson gson = new Gson();
            ConversationList conv = gson.fromJson(converstationsString, ConversationList.class);
            for (Conversation c : conv) {
                num += c.getUnread_count();
            }
        }
        this.mMessageNum = num;
        // Finds the button whose tag equals the messages extra string. It is null when no item has
        // that extra or the menu is not built yet.
        MenuItemButton button = (MenuItemButton) this.getView().findViewWithTag(getString(R.string.extra_messages));
        if (button != null){
            // Zero is sent as "" because the int overload would show "0".
            if (this.mMessageNum != 0) {
                button.setNotification(mMessageNum);
            } else {
                button.setNotification("");
            }
        }
    }

    private void updateMenu() {
        // Items are rebuilt before the layout so the buttons reflect the latest extras.
        setupMenuItems();
        setupMenuLayout();
    }

    public void updateDisplayInfo() {
        updateDisplayName();
        updateDisplayPic();
    }

    private void updateDisplayName() { }

    private void updateDisplayPic() { }

    private void setupMenuItems() {
        // Cleared first so repeated broadcasts don't duplicate items.
        this.mItems.clear();

        String[] names = getResources().getStringArray(R.array.menu_item_names);
        TypedArray images = getResources().obtainTypedArray(R.array.menu_item_images);
        TypedArray menuIds = getResources().obtainTypedArray(R.array.menu_item_ids);
        String[] actionTypes = getResources().getStringArray(R.array.menu_item_actions);
        String[] extras = getResources().getStringArray(R.array.menu_item_extras);

        // The five arrays are read by position, so each needs at least names.length entries. A
        // missing image or id becomes -1.
        for (int ind = 0; ind < names.length; ind++) {
            String name = names[ind];
            int imgId = images.getResourceId(ind, -1);
            int menuId = menuIds.getResourceId(ind, -1);

            MenuItem item = new MenuItem(name, imgId);
            item.actionType = actionTypes[ind];
            item.extra = extras[ind];
            item.menuId = menuId;

            this.mItems.add(item);
        }

        images.recycle();
        menuIds.recycle();

        SharedPreferences prefs = this.getActivity().getSharedPreferences(getString(R.string.menu_shared_pref), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonStr = prefs.getString(getString(R.string.menu_shared_pref_json), null);

        if (jsonStr != null) {
            MenuExtraJSON[] menuExtras = gson.fromJson(jsonStr, MenuExtraJSON[].class);
            for (int ind = 0; ind < menuExtras.length; ind++) {
                MenuItem item = new MenuItem();
                item.name = menuExtras[ind].title;
                item.extra = getString(R.string.extra_menu_extra_url) + menuExtras[ind].id;
                item.actionType = getString(R.string.menu_action_webview);
                // Looks up the id resource named menu_item_extra_<index>. It is 0 when no such
                // resource exists.
                item.menuId = getResources().getIdentifier("menu_item_extra_" + ind, "id", getActivity().getPackageName());
                item.iconFont = IconFont.getIcon(getContext(), menuExtras[ind].icon);

                // add it to items (just before the last item)
                int settingsFinalPosition = mItems.size() - 1;
                mItems.add(settingsFinalPosition, item);
            }
        }
    }

    private void setupMenuLayout() {
        // Broadcasts can arrive while the fragment has no activity. Building views then is
        // skipped.
        if (this.getActivity() == null) {
            return;
        }

        mMenuItemsView.removeAllViews();

        // add to layout
        int menuItemNum = getResources().getInteger(R.integer.menu_item_number);
        LinearLayout layout = null;
        for (int ind = 0; ind < mItems.size(); ind++) {

            // A new row starts every menuItemNum items. For example, 8 items with 3 per row give
            // rows of 3, 3 and 2.
            if (ind % menuItemNum == 0) {
                layout = new LinearLayout(getActivity());
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER);
                mMenuItemsView.addView(layout);
            }

            if (layout != null) {
                final MenuItem item  = mItems.get(ind);

                MenuItemButton menuButton = new MenuItemButton(getActivity());
                // The tag is the extra, so updateMessageNumber and matchUrl-based selection can
                // find this button.
                menuButton.setTag(item.extra);
                menuButton.setContent(item);
                // The id comes from menuId, so setMenuItemSelected can look the button up.
                menuButton.setId(item.menuId);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String analyticString = getContext().getString(R.string.analytics_menu_button_format);
                        String menuButtonAction = String.format(analyticString, item.name);
                    }
                });

                layout.addView(menuButton);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public int matchUrl(String url) {
        for (MenuItem item : mItems) {
            // The first item whose extra equals the url wins. -1 means no match.
            if (item.extra.equals(url)) {
                return item.menuId;
            }
        }
        return -1;
    }

    public void setMenuItemSelected(int menuId) {
        // Same single-selection rule as BottomBarView: clear the previous one, then select the new
        // one unless it is -1.
        if (mCurrentSelectedMenu != -1) {
            getView().findViewById(mCurrentSelectedMenu).setSelected(false);
            mCurrentSelectedMenu = -1;
        }
        if (menuId != -1) {
            getView().findViewById(menuId).setSelected(true);
            mCurrentSelectedMenu = menuId;
        }
    }
}
