/*
 * Returns the objectives whose type is in the given array, filtered by quest. Multiple-choice and
 * text objectives are kept only when their quest, looked up by quest remote id, has a title in the
 * supported quest array; objectives of any other type are kept without a check. Both queries go
 * through the ContentResolver, with the allowed values quoted into a SQL IN list.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveDataHelper {

    public static List<Objective> getObjectivesFromDatabase(Context context,
                                                            String[] supportedObjectivesTypes) {

        ContentResolver resolver = context.getContentResolver();
        String[] supportedQuests = context.getResources().getStringArray(R.array.
                storylines_supported_multiple_choice_and_text_quests);
        List<Objective> objectiveList = new ArrayList<>();

        // The objective types are inlined into the selection as quoted literals, with no selection
        // arguments.
        Cursor objectiveCursor = getObjectivesCursor(resolver, supportedObjectivesTypes);

        String multipleChoiceType = context.getString(R.string.storylines_multiple_choice_objective);
        String textType = context.getString(R.string.storylines_text_objective);

        while (objectiveCursor.moveToNext()) {

            Objective currentObjective = Objective.fromCursor(objectiveCursor);

            // Each multiple-choice or text objective triggers its own quest query, so the number
            // of queries grows with the number of such objectives.
            if (currentObjective.getType().equals(multipleChoiceType)) {
                Cursor questCursor = getQuestCursor(resolver, supportedQuests,
                        currentObjective.getQuest_remote_id());
                // Only the first matching quest row is read, and the objective is added only if
                // Quest.fromCursor returns a non-null quest.
                if (questCursor.moveToNext()) {
                    Quest quest = Quest.fromCursor(questCursor);
                    if (quest != null) {
                        objectiveList.add(currentObjective);
                    }
                }
                // Closed inside each branch so every per-objective cursor is released before the
                // next one is opened.
                questCursor.close();
            } else if (currentObjective.getType().equals(textType)) {
                Cursor questCursor = getQuestCursor(resolver, supportedQuests,
                        currentObjective.getQuest_remote_id());
                if (questCursor.moveToNext()) {
                    Quest quest = Quest.fromCursor(questCursor);
                    if (quest != null) {
                        objectiveList.add(currentObjective);
                    }
                }
                questCursor.close();
            } else {
                objectiveList.add(currentObjective);
            }
        }

        objectiveCursor.close();

        return objectiveList;
    }

    private static Cursor getQuestCursor(ContentResolver resolver, String[] supportedQuests,
                                         long remoteId) {

        // Builds the IN list. For example, titles A and B give 'A','B' once the trailing comma is
        // deleted. The array must be non-empty, because an empty array makes deleteCharAt(-1)
        // throw StringIndexOutOfBoundsException.
        StringBuilder quotedQuestTypes = new StringBuilder();
        for (int i = 0; i < supportedQuests.length; i++) {
            quotedQuestTypes.append("'" + supportedQuests[i] + "'");
            quotedQuestTypes.append(",");
        }
        quotedQuestTypes.deleteCharAt(quotedQuestTypes.length() - 1);
        // The remote id is passed as a bound selection argument, while the titles are written
        // directly into the clause.
        String whereClause = "remote_id = ? AND title IN (" +
                quotedQuestTypes.toString() + ")";
        String[] selectionArgs = new String[]{
                String.valueOf(remoteId)
        };


        return resolver.query(HSContentProviderContract.URI_QUESTS, Quest.COLUMNS.valuesAsStrings(),
                whereClause, selectionArgs, null);
    }

    private static Cursor getObjectivesCursor(ContentResolver resolver,
                                              String[] supportedObjectivesTypes) {
        // Same quoting as getQuestCursor. An empty types array also throws here, at
        // deleteCharAt(-1).
        StringBuilder quotedObjectiveTypes = new StringBuilder();
        for (int i = 0; i < supportedObjectivesTypes.length; i++) {
            quotedObjectiveTypes.append("'" + supportedObjectivesTypes[i] + "'");
            quotedObjectiveTypes.append(",");
        }
        quotedObjectiveTypes.deleteCharAt(quotedObjectiveTypes.length() - 1);
        String objectiveTypeWhereClause = "type IN (" +
                quotedObjectiveTypes.toString() + ")";

        return resolver.query(HSContentProviderContract.URI_OBJECTIVES, Objective.COLUMNS.valuesAsStrings(),
                objectiveTypeWhereClause, null, null);
    }
}
