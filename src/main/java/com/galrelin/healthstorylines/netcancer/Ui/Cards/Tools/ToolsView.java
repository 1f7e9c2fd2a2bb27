/*
 * Shows a horizontal strip of tool tiles built from a list of quests. setContent turns the quests
 * into ToolItems, colors them from the theme or the default palette, appends add and remove tiles,
 * and installs a fresh adapter. The adapter's callbacks are turned into ToolsViewListener calls.
 * Deleting a tile goes through a confirmation dialog, and removed quests are reported by remote
 * id. resetToolsDeletedData rebuilds the strip from the theme stored in shared preferences when
 * the adapter has tiles pending removal.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ThemeJSON;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.GeneralAlertDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Menu.IconFont;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class ToolsView extends LinearLayout {

    public interface ToolsViewListener {
        void onToolsPressed(String categoryUrl);

        void removeTool(ArrayDeque<Long> deletedQuestIds);

        void editMode(boolean enable);
    }

    /**
     * Fallback palette used when no theme JSON is given; colors are cycled by tile position.
     */
    private final String[] DEFAULT_COLORS = {"#4cb9d6", "#ecad56", "#89bf60", "#9778a6", "#eb6f64"};

    private RecyclerView mRecyclerView;
    private ToolsViewListAdapter mAdapter;
    private GeneralAlertDialog.StaticGeneralAlertDialog mAlertDialog;
    /**
     * Reused across setContent calls: setToolItems clears and refills this same list, which the
     * adapter receives.
     */
    private List<ToolItem> mToolItems = new ArrayList<>();
    private ToolsViewListener mListener;

    public ToolsView(Context context) {
        super(context);
        init();
    }

    public ToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public List<ToolItem> getToolsItems() {
        return mToolItems;
    }

    public boolean isEditMode() {
        // Reports false before the first setContent, when no adapter exists yet.
        return mAdapter == null ? false : mAdapter.isEditMode();
    }

    public void setEditMode(boolean enable) {
        if (mAdapter != null)
            mAdapter.setEditModeEnabled(enable);
    }

    public void resetToolsDeletedData(List<Quest> dataList) {
        if (mAdapter == null) {
            return;
        }
        // Rebuilds only when the adapter reports removals. The theme is reloaded from the stored
        // JSON, and a missing entry falls back to the default palette.
        if (mAdapter.isToolItemsToRemove()) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.theme_shared_pref), Context.MODE_PRIVATE);
            String getStoredJson = sharedPreferences.getString(getContext().getString(R.string.theme_shared_pref_json), null);
            ThemeJSON json = null;
            if (getStoredJson != null) {
                Gson gson = new Gson();
                json = gson.fromJson(getStoredJson, ThemeJSON.class);
            }

            setContent(dataList, json);
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tools_view_layout, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }


    public void setContent(List<Quest> dataList, ThemeJSON json) {
        // Read before the adapter is replaced, so edit mode survives a rebuild by being switched
        // back on in the new adapter.
        boolean isEditMode = isEditMode();

        // A null list is treated as empty, which still yields the add tile and a greyed remove
        // tile.
        List<Quest> dataListObj = dataList == null ? new ArrayList<>() : dataList;
        if (json != null) {
            setToolItems(dataListObj, json.colors);
        } else {
            setToolItems(dataListObj, DEFAULT_COLORS);
        }
        mAdapter = new ToolsViewListAdapter(mToolItems, new ToolsViewListAdapter.ToolsViewOnItemClickListener() {
            @Override
            public void onClick(ToolItem toolItem) {
                if (mListener != null) {
                    mListener.onToolsPressed(toolItem.getToolUrlExtra());
                }
            }

            @Override
            public void editMode(boolean isEditMode) {
                if (mListener != null) {
                    mListener.editMode(isEditMode);
                }
            }

            @Override
            public void onRemoveTool(List<ToolItem> toolItems) {
                if (mListener != null) {
                    // Each removed tile contributes its quest's remote id, in the order the
                    // adapter passes them.
                    ArrayDeque<Long> deletedQuestIds = new ArrayDeque<Long>();
                    for (ToolItem toolItem : toolItems) {
                        deletedQuestIds.add(toolItem.getRemoteQuestId());
                    }
                    mListener.removeTool(deletedQuestIds);
                }
            }

            @Override
            public void maxHeight(float height) {
                // The adapter's reported height becomes this view's minimum height.
                setMinimumHeight((int) height);
            }

            @Override
            public void showAlert(ToolItem toolItem) {
                mAlertDialog = new GeneralAlertDialog.StaticGeneralAlertDialog(new GeneralAlertDialog.StaticGeneralAlertDialog.StaticGeneralAlertDialogListener() {
                    @Override
                    public void onPositiveClicked() {
                        // Deletion happens only after the user confirms; cancelling leaves the
                        // tiles as they were.
                        mAdapter.deleteTool();
                    }

                    @Override
                    public void onNegativeClicked() {

                    }
                });
                mAlertDialog.showAlert(getContext(), "Delete " + toolItem.getToolName() + " ?",
                        getContext().getString(R.string.string_delete), getContext().getString(R.string.healthy_moment_cancel));
            }

        });
        mRecyclerView.setAdapter(mAdapter);
        if (isEditMode) {
            setEditMode(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setToolItems(List<Quest> dataList, String[] colors) {
        mToolItems.clear();
        List<ToolItem> toolItems = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            ToolItem toolItem = new ToolItem();
            toolItem.setQuest(dataList.get(i));
            toolItem.setIconFont(IconFont.getIcon(getContext(), dataList.get(i).getIcon()));
            toolItem.setToolName(dataList.get(i).getTitle());
            toolItem.setIconColor(getColor(android.R.color.white));
            toolItem.setStrokeColor(getColor(android.R.color.white));
            toolItem.setIconId(0);
            toolItem.setCore(dataList.get(i).isCore());
            toolItem.setToolUrlExtra(ToolItem.formatUrl(dataList.get(i).getCategory_name(), dataList.get(i).getRemote_id(), getContext()));
            toolItems.add(toolItem);
        }

        // Core quests go to the front, each inserted at index 0, so their order reverses: core
        // quests A then B end up as B, A, followed by the non-core quests in input order.
        for (ToolItem item : toolItems) {
            if (item.isCore()) {
                mToolItems.add(0, item);
            } else {
                mToolItems.add(item);
            }
        }

        // Next the journal quest moves to the very front. This lookup must come before the add and
        // remove tiles are appended, because those have no quest and getToolItemByTitle calls
        // getQuest on every item.
        ToolItem item = getToolItemByTitle(getContext().getString(R.string.cards_journal_quest), mToolItems);
        if (item != null) {
            mToolItems.remove(item);
            mToolItems.add(0, item);
        }

        //assign background and text colors to toolItems based on the colors
        for (int i = 0; i < mToolItems.size(); i++) {
            // Colors repeat every colors.length tiles: with the five default colors, the sixth
            // quest tile gets the first color again. The array must not be empty, and each entry
            // must parse with Color.parseColor.
            int color = Color.parseColor(colors[i % colors.length]);
            mToolItems.get(i).setBackgroundColor(color);
            mToolItems.get(i).setTextColor(color);
            // Quest tiles are all marked non-core here, so from this point on the core flag marks
            // only the add and remove tiles.
            mToolItems.get(i).setCore(false);
        }

        ToolItem addPlanItem = new ToolItem();
        addPlanItem.setIconFont(null);
        addPlanItem.setToolName(getContext().getResources().getString(R.string.add_tools));
        addPlanItem.setBackgroundColor(getColor(android.R.color.white));
        addPlanItem.setTextColor(getColor(R.color.darker_gray));
        addPlanItem.setIconColor(getColor(R.color.card_blue));
        addPlanItem.setStrokeColor(getColor(R.color.card_blue));
        addPlanItem.setIconId(R.drawable.add_cards);
        addPlanItem.setCore(true);
        // The add tile's URL extra comes from the extra_store string rather than from formatUrl.
        addPlanItem.setToolUrlExtra(getContext().getString(R.string.extra_store));
        mToolItems.add(addPlanItem);

        ToolItem removePlanItem = new ToolItem();
        removePlanItem.setIconFont(null);
        removePlanItem.setToolName(getContext().getResources().getString(R.string.remove_tools));
        removePlanItem.setBackgroundColor(getColor(android.R.color.white));
        removePlanItem.setIconId(R.drawable.remove_tools);
        removePlanItem.setCore(true);

        // With no quests the remove tile is drawn grey; otherwise it is drawn red.
        if (dataList.size() == 0) {
            int greyTextColor = getColor(R.color.light_gray);
            removePlanItem.setTextColor(greyTextColor);
            removePlanItem.setIconColor(greyTextColor);
            removePlanItem.setStrokeColor(greyTextColor);
        } else {
            removePlanItem.setTextColor(getColor(R.color.darker_gray));
            removePlanItem.setIconColor(getColor(R.color.card_red));
            removePlanItem.setStrokeColor(getColor(R.color.card_red));
        }
        mToolItems.add(removePlanItem);
    }

    private int getColor(int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    private ToolItem getToolItemByTitle(String title, List<ToolItem> toolItems) {
        for (ToolItem item : toolItems) {
            // Compares against the quest title, not the tile name, so every item searched must
            // carry a quest.
            if (item.getQuest().getTitle().equals(title)) {
                return item;
            }
        }
        return null;
    }


    public void setListener(ToolsViewListener listener) {
        this.mListener = listener;
    }

}
