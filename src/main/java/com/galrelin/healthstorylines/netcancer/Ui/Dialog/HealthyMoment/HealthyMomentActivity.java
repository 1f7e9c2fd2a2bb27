package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderQueue;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.Framework.HealthyMoment;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.Framework.HealthyMomentFactory;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.ResponseActivity;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Runs a sequence of Healthy Moments, each made of steps. One Response is kept per moment entered,
 * and all of them are written to the database when the sequence finishes or the screen stops.
 */
public class HealthyMomentActivity extends ResponseActivity {

    public static final String ARGS_HEALTHY_MOMENT_REMINDER_ID = "ARGS_HEALTHY_MOMENT_REMINDER_ID";

    private static final String TAG = "HealthyMomentActivity";

    private HealthyMomentFactory mHealthyMomentFactory;
    private List<HealthyMoment> mHealthyMomentList;
    private HealthyMomentResponseCallback mCallback = new HealthyMomentResponseCallback();
    /**
     * Index into mHealthyMomentList. It equals the list size once the last moment is done, and
     * nextStep and onBackPressed treat that as finished.
     */
    private int mCurrentHealthyMoment = 0;

    // Responses to be committed
    private Stack<Response> mResponses = new Stack<>();

    // Flag to prevent double committing of responses
    private boolean mResponsesCommitted = false;

    private HealthyMomentContainerFragment mContainerFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        int reminderId  = 0;
        if (args != null) {
            reminderId = args.getInt(ARGS_HEALTHY_MOMENT_REMINDER_ID, 0);
        }

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
        // Null when nothing is stored, and Gson returns null for null input.
        String json = sharedPreferences.getString(getString(R.string.healthy_moment_shared_pref_json), null);
        Gson gson = new Gson();
        HealthyMomentJSON healthyMomentJSON = gson.fromJson(json, HealthyMomentJSON.class);

        // Setup workflows
        mHealthyMomentFactory = new HealthyMomentFactory();
        mHealthyMomentList = mHealthyMomentFactory.buildHealthyMomentWorkflow(HealthyMomentActivity.this, healthyMomentJSON, mCallback);

        // Create container fragment, passing information about how many steps there are
        mContainerFragment = new HealthyMomentContainerFragment();
        Bundle b = new Bundle();
        // The container draws one progress circle per objective counted by the factory.
        b.putInt(HealthyMomentContainerFragment.ARGS_NUM_STEPS, mHealthyMomentFactory.mNumObjectives);
        mContainerFragment.setArguments(b);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The container replaces the whole content view, and each moment's fragment then goes into
        // healthy_moment_content_container inside it. The first moment is not put on the back
        // stack.
        fragmentManager.beginTransaction().replace(android.R.id.content, mContainerFragment, TAG).commit();

        // With an empty list, no Response is created and only the container is shown.
        if (mHealthyMomentList.size() > 0) {

            HealthyMoment healthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);
            newResponse(healthyMoment);
            Fragment fragment = healthyMoment.getFragment();
            fragmentManager.beginTransaction().replace(R.id.healthy_moment_content_container, fragment, healthyMoment.getTag()).commit();

        }

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Commit the responses if the dialog is closing without committing
        if (!mResponsesCommitted) {
            // Covers leaving the flow part way through. commitResponses sets the flag, so after
            // showDone this does not insert again.
            commitResponses();
        }

        // Update the current dialog status to closed
        ReminderQueue.getInstance().modalDialogDismissed();



    }

    private void showNext() {

        // Runs after mCurrentHealthyMoment has been advanced.
        HealthyMoment healthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);

        // Add another response to the stack
        newResponse(healthyMoment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = healthyMoment.getFragment();
        // Added to the back stack so that super.onBackPressed can restore the previous moment's
        // fragment.
        fragmentManager.beginTransaction().replace(R.id.healthy_moment_content_container, fragment, healthyMoment.getTag()).addToBackStack(null).commit();

    }

    private void newResponse(final HealthyMoment healthyMoment) {

        // Build a Response
        TimeZone localTimeZone = TimeZone.getDefault();
        DateTime createdAt_dt = DateTime.now(localTimeZone);
        // measured_at records when the moment was entered, as ISO 8601 in the local zone.
        String createdAt = ISO8601Utils.format(new Date(createdAt_dt.getMilliseconds(localTimeZone)), true, localTimeZone);
        Response r = new Response();
        r
                .setMeasured_at(createdAt)
                .setIs_visible(true)
                .setQuest_remote_id(healthyMoment.getQuestRemoteId())
                .setHealthy_moment_id(healthyMoment.getId());

        // Store the new Response in the stack
        mResponses.add(r);

    }

    /**
     * A null entry is ignored, and an entry is dropped if the stack is empty. Otherwise it is
     * stamped with today's date and added to the top Response.
     */
    private void addEntryToCurrentResponse(final Entry entry) {

        // Check that the informaion is legit
        if (entry == null) {
            return;
        }

        // Check the responses stack
        if (!mResponses.isEmpty() && mResponses.peek() != null) {

            // Get the response
            Response r = mResponses.peek();

            // Set the date
            entry.setCreated_at(ResponseSyncHelper.getTodayDateString());

            // Add the Entry
            r.addEntry(entry);

        }

    }

    /**
     * Undoes the last entry of the top Response; it does nothing if the stack is empty or the
     * Response has no entries.
     */
    private void removeLatestEntryFromCurrentResponse() {

        // Check the responses stack
        if (!mResponses.isEmpty() && mResponses.peek() != null) {

            // Get the response
            Response r = mResponses.peek();

            // Check that there are entries to remove
            if (r.hasEntries()) {
                r.popEntry();
            }

        }

    }

    /**
     * Called once per completed step. The entry is added before showNext pushes a new Response, so
     * it lands in the moment it belongs to.
     */
    private void nextStep(final Entry entry) {

        // New information to be committed
        mResponsesCommitted = false;

        // Check that the Healthy Moment hasn't already been completed
        if (mCurrentHealthyMoment >= mHealthyMomentList.size()) {
            return;
        }

        // Advance the container's progress
        mContainerFragment.nextStep();

        // Add info to most recent Response
        addEntryToCurrentResponse(entry);

        // Check whether anymore Steps are left in this Healthy Moments
        HealthyMoment healthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);
        // Step changes inside one moment are handled by the HealthyMoment itself.
        if (healthyMoment.hasNext()) {
            healthyMoment.next();
        } else {

            // Check whether the current Healthy Moment was the last
            if (mCurrentHealthyMoment < mHealthyMomentList.size()-1) {
                // Load next Healthy Moment
                mCurrentHealthyMoment++;
                showNext();
            } else {
                // The index moves past the end, so later nextStep calls return early and back
                // finishes the activity.
                mCurrentHealthyMoment++;

                // Show the done screen
                showDone();

            }

        }

    }

    /**
     * Inside a moment, back undoes one step and its entry. At a moment's first step, it pops the
     * fragment, drops that moment's Response and removes the entry that completed the previous
     * moment. After the last moment, it only finishes.
     */
    @Override
    public void onBackPressed() {

        // Try going back using the healthy moment - Reloads view
        // If that fails, check the backstack for other fragments to load
        if (mCurrentHealthyMoment < mHealthyMomentList.size()) {

            // Step back the container's progress
            mContainerFragment.prevStep();

            HealthyMoment healthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);
            if (healthyMoment.hasPrev()) {
                healthyMoment.prev();

                // Remove stored response
                removeLatestEntryFromCurrentResponse();

            } else {

                // Return to the previous Healthy Moment
                mCurrentHealthyMoment--;
                // Pops the back stack entry added by showNext. For the first moment nothing is
                // stacked, so this finishes the activity.
                super.onBackPressed();

                // Remove the current Healthy Moment's response; once the earlier ones are committed,
                // the moment gone back to starts a fresh Response
                mResponses.pop();
                if (mResponses.isEmpty() && mCurrentHealthyMoment >= 0) {
                    newResponse(mHealthyMomentList.get(mCurrentHealthyMoment));
                }

                // Remove stored response
                removeLatestEntryFromCurrentResponse();

            }

        } else {
            finish();
        }
    }

    /**
     * prev is a no-op; going back is handled only through onBackPressed.
     */
    public class HealthyMomentResponseCallback implements ResponseCallback {

        @Override
        public void next(final Entry entry) {
            nextStep(entry);
        }

        @Override
        public void prev() {

        }

    }

    /**
     * Responses are committed before finish, so the flag is already set when onStop runs.
     */
    private void showDone() {

        // Commit the responses to the Database
        commitResponses();

        // Update UserPrefs
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HealthyMomentActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Records HISTORY as the tab to show under healthy_moment_shared_pref_tab.
        editor.putString(getResources().getString(R.string.healthy_moment_shared_pref_tab), "HISTORY");
        editor.apply();

        // Open app to history tab
        Intent launchIntent = new Intent(HealthyMomentActivity.this, MainActivity.class);
        launchIntent.setAction(getString(R.string.action_show_storylines));
        // CLEAR_TOP reuses a MainActivity already in the task and removes the activities above it.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(launchIntent);

        // Close Modal Dialog
        finish();

    }

    /**
     * Every Response on the stack is inserted, including ones without entries. A single upload is
     * triggered after all the inserts.
     */
    private void commitResponses() {

        // Declare the responses as committed (prevent from committing twice)
        mResponsesCommitted = true;

        // Loop through the responses, and commit them
        for (Response response : mResponses) {
            // Insert the responses to the Database
            HSContentProviderTablesTool.insertResponseEntryAnswers(HealthyMomentActivity.this, response);
        }

        // Committed responses are dropped; the current moment, if any, starts a fresh Response
        mResponses.clear();
        if (mCurrentHealthyMoment >= 0 && mCurrentHealthyMoment < mHealthyMomentList.size()) {
            newResponse(mHealthyMomentList.get(mCurrentHealthyMoment));
        }

        // Upload the new information
        NotificationSyncService.triggerResponseUpload(HealthyMomentActivity.this);

    }

}
