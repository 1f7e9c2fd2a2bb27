/*
 * Mutable holder for what one tile in the tools strip shows and opens. ToolsView fills its fields
 * through the setters, and formatUrl builds a tool's page URL from a category name and a quest id.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Tools;

import android.content.Context;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Ui.Menu.IconFont;

public class ToolItem {

    /**
     * Color fields hold resolved color values from Color.parseColor or ContextCompat.getColor, as
     * ToolsView passes them, not resource ids.
     */
    private int mBackgroundColor;
    private int mStrokeColor;
    private int mIconColor;
    private int mTextColor;
    private boolean mIsCore;
    /**
     * Drawable resource id; ToolsView sets 0 on quest tiles and a drawable on the add and remove
     * tiles.
     */
    private int mIconId;
    private String mToolName;
    private IconFont mIconFont;
    private Quest mQuest;
    private long mRemoteQuestId;
    private String mUrlExtra;

    public void setIconId(int iconId) {
        mIconId = iconId;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setIconColor(int color) {
        mIconColor = color;
    }

    public int getIconColor() {
        return mIconColor;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public long getRemoteQuestId() {
        // Read from the stored quest, so setQuest must have run first; the add and remove tiles
        // built by ToolsView have no quest.
        return mQuest.getRemote_id();
    }


    public void setToolName(String name) {
        mToolName = name;
    }

    public String getToolName() {
        return mToolName;
    }

    public void setIconFont(IconFont iconFont) {
        mIconFont = iconFont;
    }

    public IconFont getIconFont() {
        return mIconFont;
    }

    public void setCore(boolean isCore) {
        mIsCore = isCore;
    }

    public boolean isCore() {
        return mIsCore;
    }

    public void setQuest(Quest quest) {
        mQuest = quest;
    }

    public Quest getQuest() {
        return mQuest;
    }

    public void setToolUrlExtra(String urlExtra) {
        this.mUrlExtra = urlExtra;
    }

    public String getToolUrlExtra() {
        return mUrlExtra;
    }

    public static String formatUrl(String name, long id, Context context) {
        String urlFormat = context.getResources().getString(R.string.tool_url_format);
        // The resource string supplies the pattern, which receives the name as its first argument
        // and the id as its second.
        String parsedURL = String.format(urlFormat, name, id);
        return parsedURL;
    }
}
