/*
 * Loads storyline objectives through the content resolver and groups them by type.
 * getObjectivesFromDatabase queries objectives whose type is in the
 * storylines_supported_objectives array. Multiple-choice objectives take a second query against
 * quests and are kept only when a quest with their remote id has a title in the supported-quest
 * array; objectives of any other type pass straight through. groupObjectivesByType then buckets
 * the resulting list. Both resource arrays must hold at least one value, since the selection
 * builders drop a trailing comma they assume was appended.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectiveDataHelper {

    /**
     * Returns objectives from database. Multiple choice objectives whose quest is not
     * supported in storylines are left out of the list.
     */
    public static List<Objective> getObjectivesFromDatabase(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] objectiveTypeValues = context.getResources().getStringArray(R.array.storylines_supported_objectives);
        String[]  supportedQuestTitles = context.getResources().getStringArray(R.array.storylines_supported_multiple_choice_and_text_quests);

        List<Objective> objectives = new ArrayList<>();

        // get objective cursor from database
        Cursor objectivesCursor = getObjectivesCursor(contentResolver, objectiveTypeValues);
        // Objective types are compared by exact string equality against this resource string.
        String multipleChoiceObjectiveType = context.getString(R.string.storylines_multiple_choice_objective);

        while (objectivesCursor.moveToNext()) {
            Objective objective = Objective.fromCursor(objectivesCursor);
            if (objective.getType().equals(multipleChoiceObjectiveType)) {
                // Keep the objective only if its quest is one of the supported quests.
                Cursor questCursor = getQuestCursor(contentResolver, supportedQuestTitles, objective.getQuest_remote_id());
                // Only whether a first row exists and parses to a non-null Quest matters; further
                // rows are ignored, so an objective is added at most once.
                if (questCursor.moveToNext() == true) {
                    com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest quest = Quest.fromCursor(questCursor);
                    if (quest != null) {
                        objectives.add(objective);
                    }

                }
                // Each quest cursor is closed before the next objective is read, so at most one
                // quest cursor is open at a time.
                questCursor.close();
            } else {
                // Not a multiple choice objective.
                objectives.add(objective);
            }
        }
        objectivesCursor.close();
        return objectives;
    }

    /**
     * Returns a map of objective type and objectives
     */
    public static Map<String, List<Objective>> groupObjectivesByType(List<Objective> objectives) {
        Map<String, List<Objective>> map = new HashMap<String, List<Objective>>();
        for (Objective objective: objectives) {
            List<Objective> list = map.get(objective.getType());
            if (list == null) {
                list = new ArrayList<>();
                map.put(objective.getType(), list);
            }
            list.add(objective);
        }
        return map;
    }


    /**
     * Example: titles a and b build 'a','b', and then lose the trailing comma, giving the IN list
     * 'a','b'. The quest remote id goes in as a bound selection argument.
     */
    private static Cursor getQuestCursor(ContentResolver contentResolver, String[] supportedQuestTitles, long questRemoteId) {
        StringBuilder questTitlesStringBuilder = new StringBuilder();
        for (int i=0; i< supportedQuestTitles.length; i++ ) {
            questTitlesStringBuilder.append("'"+ supportedQuestTitles[i]+"'");
            questTitlesStringBuilder.append(",");
        }
        questTitlesStringBuilder.deleteCharAt(questTitlesStringBuilder.length()-1);

        String selection = "remote_id = ? AND title IN (" + questTitlesStringBuilder.toString() + ")";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(questRemoteId);

        Cursor cursor = contentResolver.query(HSContentProviderContract.URI_QUESTS, Quest.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
        return cursor;
    }

    private static Cursor getObjectivesCursor(ContentResolver contentResolver, String[] objectiveTypeValues) {
        StringBuilder objectiveTypeValuesString = new StringBuilder();
        for (int i = 0; i< objectiveTypeValues.length; i++ ) {
            objectiveTypeValuesString.append("'"+ objectiveTypeValues[i]+"'");
            objectiveTypeValuesString.append(",");
        }
        objectiveTypeValuesString.deleteCharAt(objectiveTypeValuesString.length()-1);

        // Example: types x and y give type IN ('x','y'). No sort order is passed, so the
        // provider's default applies.
        String selection = "type IN (" + objectiveTypeValuesString.toString() + ")";
        Cursor cursor = contentResolver.query(HSContentProviderContract.URI_OBJECTIVES,
                Objective.COLUMNS.valuesAsStrings(), selection, null, null);
        return cursor;
    }
}
