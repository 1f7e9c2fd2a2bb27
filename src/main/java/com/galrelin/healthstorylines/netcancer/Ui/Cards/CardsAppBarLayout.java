package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ThemeJSON;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.ProgressIndicator;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Tools.ToolsView;

import java.util.ArrayDeque;
import java.util.List;

/**
 * The customized header view. This is the horizontal scrollable list of
 * different trackers, together with a progress indicator.
 */
public class CardsAppBarLayout extends AppBarLayout implements AppBarLayout.OnOffsetChangedListener {

    // Listeners
    private CardsAppBarLayoutListener mListener;

    // progress indicators
    private ProgressIndicator mProgressIndicator;

    // tool's container and edit container
    private ToolsView mToolsView;

    // Declare the toolbar layout.
    private CollapsingToolbarLayout mCollapsingToolBarLayout;

    // Dimensions
    private int headerHeight;

    // Appbar data
    private int mVerticalOffset;

    /**
     * The user's scroll choice, which is reapplied after every temporary change forced by a
     * content update.
     */
    private boolean isScrollable = true;

    private List<Quest> mQuestsList;

    public CardsAppBarLayout(Context context) {
        super(context);
        init();
    }

    public CardsAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflate the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.cards_appbar_layout, this, true);

        // Assign the listener to this class.
        addOnOffsetChangedListener(this);

        // Init dimens and offset
        headerHeight = (int) getResources().getDimension(R.dimen.cards_layout_header_height);

        mToolsView = (ToolsView) findViewById(R.id.toolsView); // tool container

        // The ProgressIndicator is looked up under this id in cards_appbar_layout.
        mProgressIndicator = (ProgressIndicator) findViewById(R.id.symptoms_slider_header);  // mProgressIndicator

        // Init the toolbar
        mCollapsingToolBarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingLayout);

        // when a tool is pressed, launch its card
        mToolsView.setListener(new ToolsView.ToolsViewListener() {
            @Override
            public void onToolsPressed(String toolName) {
                if (mListener != null) {
                    mListener.onToolsPressed(toolName);
                }
            }

            @Override
            public void editMode(boolean isEdit) {
            }

            @Override
            public void removeTool(ArrayDeque<Long> removedID) {
                if (mListener != null) {
                    mListener.removeTool(removedID);
                }
            }
        });

        // when the progress indicator is pressed, pass on this click to the listener
        mProgressIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onProgressIndicatorClicked();
                }
            }
        });
    }


    /**
     * Cancel the edit mode if triggered
     * @return true if mode was reverted, false if there was no mode to revert.
     */
    public boolean onBackPressed() {
        // Returns true only when edit mode was on and is now turned off.
        return setToolsViewEditMode(false);
    }

    public void setScroll(boolean scroll) {
        isScrollable = scroll;
        // Stored first so that runnables already posted restore the new value, not an old one.
        enableScroll(isScrollable);
    }

    public void setToolsEditMode(boolean value, List<Quest> questList) {
        if (mToolsView != null) {
            mToolsView.setEditMode(value);
            mToolsView.resetToolsDeletedData(questList);
        }
    }

    /**
     * Control the scrolling of the appbar
     *
     * @param scroll flag if it should scroll or not.
     */
    private void enableScroll(boolean scroll) {
        // SCROLL with EXIT_UNTIL_COLLAPSED lets the toolbar scroll away down to its collapsed
        // height. Flags of 0 pin it in place.
        if (scroll)
            ((LayoutParams) mCollapsingToolBarLayout.getLayoutParams())
                    .setScrollFlags(LayoutParams.SCROLL_FLAG_SCROLL | LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        else
            ((LayoutParams) mCollapsingToolBarLayout.getLayoutParams())
                    .setScrollFlags(0);
    }

    /**
     * Set current session progress for the Progress Indicator.
     *
     * @param questsCompleted is the number of questsCompleted that the user has completed for
     *                        the session.
     * @param totalQuests     is the total number of questsCompleted the user has to do for this session.
     */
    public void setProgress(int questsCompleted, int totalQuests) {
        // Scrolling is forced on during the update, and the stored choice is put back by a
        // runnable posted to the main thread. While the view is detached, View.post holds the
        // runnable until it is attached.
        enableScroll(true);

        // Set the questsCompleted to the Progress Indicator
        mProgressIndicator.setProgress(questsCompleted, totalQuests);
        // The post runs after the current message, so the restore happens after the changes queued
        // by setProgress.
        mProgressIndicator.post(new Runnable() {
            @Override
            public void run() {
                enableScroll(isScrollable);
            }
        });
    }

    public void setProgressBarArrow(boolean upArrow) {
        enableScroll(true);

        // Set the arrow direction of the Progress Indicator
        mProgressIndicator.setArrowUp(upArrow);
        mProgressIndicator.post(new Runnable() {
            @Override
            public void run() {
                enableScroll(isScrollable);
            }
        });
    }

    /**
     * Set the quests that will be shown in this app bar layout.
     *
     * @param questsList is the list that contains the quests that will be displayed in this layout.
     */
    public void setToolContent(List<Quest> questsList) {
        // The list is kept so that setToolsViewEditMode can reset the deleted-tools data against
        // it later.
        mQuestsList = questsList;

        // get the theme from the shared prefs
        SharedPreferences preferences = getContext().getSharedPreferences(getContext().getString(R.string.theme_shared_pref), Context.MODE_PRIVATE);

        // theme for icons
        String activeThemeJSONString = preferences.getString(getContext().getString(R.string.theme_shared_pref_json), null);
        // When no theme is stored, null is passed on to the tools view.
        ThemeJSON themeJSON = null;
        if (activeThemeJSONString != null) {
            Gson gson = new Gson();
            themeJSON = gson.fromJson(activeThemeJSONString, ThemeJSON.class);
        }

        // Set the quests in the view
        enableScroll(true);
        mToolsView.setContent(questsList, themeJSON);
        mToolsView.post(new Runnable() {
            @Override
            public void run() {
                enableScroll(isScrollable);
            }
        });
    }

    /**
     * Set the edit mode of the tools view
     *
     * @param editMode is the flag if edit mode is enabled or not.
     * @return true if it applied the edit mode and false if it is the same value it is getting.
     */
    public boolean setToolsViewEditMode(boolean editMode) {
        // Nothing is done when the mode is unchanged, so repeated calls cause no extra scroll
        // toggling or reset.
        if (mToolsView != null && editMode != mToolsView.isEditMode()) {
            enableScroll(true);
            mToolsView.setEditMode(editMode);
            mToolsView.resetToolsDeletedData(mQuestsList);
            mToolsView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    enableScroll(isScrollable);
                }
            });
            // true tells onBackPressed that the back press was consumed.
            return true;
        } else
            return false;
    }

    /**
     * Set the listener that will monitor the events in the collapsed and expanded view.
     *
     * @param listener is the implementor of the listener.
     */
    public void setListener(CardsAppBarLayoutListener listener) {
        mListener = listener;
    }

    /**
     * @return the expanded state of the app bar
     */
    public boolean isExpanded() {
        // mVerticalOffset is already absolute, and 0 means fully expanded.
        return Math.abs(mVerticalOffset) == 0;
    }

    public boolean isExpandedWithOffSet() {
        // Counts as expanded while less than headerHeight pixels have collapsed, for example 40
        // when the header is 120.
        return Math.abs(mVerticalOffset) < headerHeight;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Stored as absolute because AppBarLayout reports the offset as 0 or negative.
        mVerticalOffset = Math.abs(verticalOffset);
    }

    //Listens for the user's interaction with the layout.
    public interface CardsAppBarLayoutListener {
        void onToolsPressed(String questName);

        void onProgressIndicatorClicked();

        void removeTool(ArrayDeque<Long> removedQuests);
    }
}
