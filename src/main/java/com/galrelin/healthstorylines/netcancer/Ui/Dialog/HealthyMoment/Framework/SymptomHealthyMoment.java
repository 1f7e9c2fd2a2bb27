/*
 * Builds a symptom-type healthy moment and lets the user step through its symptoms. The
 * constructor looks up the quest JSON's objective ids in the objectives content provider and keeps
 * at most objectiveLimit rows, in ascending remote_id order, as symptom name and id pairs. It also
 * creates a HealthyMomentSymptomFragment and passes it the first pair as arguments. After that,
 * next() and prev() move one shared index through the list and hand the symptom at the new index
 * to that fragment, while hasNext, hasPrev and count report the position and the size.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.Framework;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.HealthyMomentSymptomFragment;

import java.util.ArrayList;
import java.util.List;

public class SymptomHealthyMoment extends HealthyMoment {

    /**
     * Filled once, in the constructor, in ascending remote_id order and capped at objectiveLimit
     * entries; navigation only reads it.
     */
    protected List<SymptomObjective> mSymptoms = new ArrayList<>();
    /**
     * Index of the symptom on screen; it starts at 0 to match the fragment's initial arguments and
     * stays within 0..size-1 while the list is non-empty.
     */
    protected int currentSymIndex = 0;
    public static final String TYPE = "Symptom";

    public SymptomHealthyMoment(Context context, long id, HealthyMomentQuestJSON json,
                                int objectiveLimit) {
        super(id, json);

        List<Long> objective_ids = json.getObjective_ids();

        // Builds the id list for the IN clause. For example, ids 4, 9 and 12 give "4,9,12". The
        // trailing comma is removed below; an empty list leaves nothing to remove.
        StringBuilder sb = new StringBuilder();
        for(Long objective_id : objective_ids){
            sb.append(String.valueOf(objective_id));
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
        }

        ContentResolver contentResolver = context.getContentResolver();
        // The ids go into a literal SQL IN clause; for example, ids 4, 9 and 12 give "remote_id in
        // (4,9,12)".
        String selection = "remote_id in (" + sb.toString() + ")";

        Cursor cursor = contentResolver.query(HSContentProviderContract.URI_OBJECTIVES, null, selection, null,
                "remote_id ASC");

        int count = 0;

        // The limit is tested after moveToNext, so with a limit of 3 and five matching rows
        // exactly three are read; a limit of 0 or below leaves the list empty.
        while (cursor.moveToNext() && count < objectiveLimit) {

            Objective dbObjective = Objective.fromCursor(cursor);
            mSymptoms.add(new SymptomObjective(dbObjective.getDetail_name(), dbObjective.getRemote_id()));

            count++;
        }

        mFragment = new HealthyMomentSymptomFragment();
        // The arguments are only set when at least one symptom was found, so an empty result
        // leaves the fragment without arguments.
        if (mSymptoms.size() > 0) {
            Bundle symptomExtras = new Bundle();
            symptomExtras.putString("HS_HEALTHY_MOMENT_INITIAL_SYMPTOM", mSymptoms.get(0).symptom);
            symptomExtras.putLong("HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID", mSymptoms.get(0).id);
            mFragment.setArguments(symptomExtras);
        }

        cursor.close();

    }

    @Override
    public String getTag() {
        return SymptomHealthyMoment.class.getSimpleName();
    }


    @Override
    public boolean hasNext() {
        // With three symptoms this is true at index 0 and 1 and false at 2; an empty list gives 0
        // < -1, which is false.
        return currentSymIndex < mSymptoms.size() - 1;
    }

    @Override
    public boolean hasPrev() {
        return currentSymIndex > 0;
    }

    @Override
    public void next() {
        // The cast relies on mFragment being the symptom fragment that the constructor created.
        HealthyMomentSymptomFragment f = (HealthyMomentSymptomFragment) mFragment;
        // Repeats the hasNext test, so a call at the last symptom changes neither the index nor
        // the fragment.
        if (currentSymIndex < mSymptoms.size() - 1) {
            ++currentSymIndex;
            SymptomObjective so = mSymptoms.get(currentSymIndex);
            f.nextSymptom(so.symptom, so.id);
        }
    }

    @Override
    public void prev() {
        HealthyMomentSymptomFragment f = (HealthyMomentSymptomFragment) mFragment;
        if (currentSymIndex > 0) {
            --currentSymIndex;
            SymptomObjective so = mSymptoms.get(currentSymIndex);
            f.previousSymptom(so.symptom, so.id);
        }
    }

    @Override
    public int count() {
        return mSymptoms.size();
    }

    /**
     * Pairs an objective's detail name with its remote id, the two values the fragment needs for
     * each step.
     */
    private class SymptomObjective {
        public String symptom;
        public long id;

        public SymptomObjective(String s, long i) {
            symptom = s;
            id = i;
        }
    }

    /**
     * Exact, case-sensitive comparison with TYPE; a null type throws NullPointerException.
     */
    public static boolean canHandleType(String type) {
        if (type.equals(TYPE))
            return true;
        else
            return false;
    }
}
