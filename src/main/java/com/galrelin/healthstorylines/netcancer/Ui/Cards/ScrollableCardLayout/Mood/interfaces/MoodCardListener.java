/*
 * Callback through which a mood card reports a given answer and its question text.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.interfaces;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;

public interface MoodCardListener {
    void onActionCompleted(Answer answer, String questionText);
}
