/*
 * Callbacks a mood card container makes to its owner: on top of the shared container callbacks, it
 * reports a completed card with its quest, objective and entry, and obtains the MoodCard to show.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.interfaces;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.MoodCard;

public interface  MoodCardContainerListener extends CardContainer.CardContainerListener{
    void onCardCompletion(Quest quest, Objective objective, Entry entryModel);
    MoodCard getMoodCard();
}
