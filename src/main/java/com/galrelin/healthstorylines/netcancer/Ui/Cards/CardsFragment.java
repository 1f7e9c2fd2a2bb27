/*
 * Shows the daily cards screen: a scrollable stack of tracker cards, an app bar holding tools and
 * a progress indicator, and a slide-out list of what was tracked today. Data comes from a
 * DataLoader started by updateUI on start and after each cards-synced broadcast. load fills the
 * card container once; reload replaces the cards only when the built item list differs. Both
 * recompute the day's to-do count and the progress list. Card completions reported by the
 * container listener append progress items to mQuestProgresses and redraw the progress bar as a
 * share of that to-do count. Tool removal pops remote ids from a deque and deletes them one
 * network request at a time, reloading at the end or on failure.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.NetworkFragment;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderLocalStorage;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.DeleteQuestRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.DeleteQuestRequestListener;
import com.galrelin.healthstorylines.netcancer.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.ProgressCompleteDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.MedicationProgressItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.MedicationQuestProgress;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.ProgressItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.ProgressListView;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.QuestProgress;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainerItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.ScrollableCardContainer;

import hirondelle.date4j.DateTime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import javax.annotation.Nullable;

public class CardsFragment extends NetworkFragment{
  /**
   * Quest titles compared by exact string in getActionsForTheDay to choose how a quest's actions
   * are counted; MOODS and MOOD are both counted as one mood action.
   */
  public static final String MEDICATION = "Medication Tracker";
  public static final String MOODS = "Daily Moods";
  public static final String MOOD = "Daily Mood";
  public static final String SYMPTOM = "Symptom Tracker";
  private CoordinatorLayout mCoordinatorLayout;
  private ScrollableCardContainer mScrollableCardContainer;
  private CardsAppBarLayout mAppBarLayout;
  private ProgressListView mProgressListView;
  private View mDimOverlay;
  private CardsEmptyView mEmptyView;
  private List<CardContainerItem> mCardContainerItems;
  private List<Quest> mAllQuests;
  /**
   * Number of actions due today, -1 until a load computes it; updateProgressBar does nothing while
   * this is 0, which keeps its division from dividing by zero.
   */
  private int mToDoActionCount = -1;
  /**
   * Set once the drag callback is installed, and never reset here, so initializeAppBarScroll runs
   * at most once per fragment instance.
   */
  private boolean isAppBarDragStateInitialized = false;
  /**
   * Whether the header was expanded when the progress list opened; openLayoutHeader reads it to
   * decide whether to re-expand on close.
   */
  private boolean isAppBarLayoutExpanded;
  /**
   * Answers keyed by remote id, replaced on every load and passed both to the card builder and to
   * the progress list.
   */
  private Map<Long, Answer> mRemoteIdToAnswers = new HashMap<>();
  /**
   * Responses keyed by id, used by CardsHelper.addTimestamp to stamp times onto the progress list.
   */
  private Map<Long, Response> mResponseIdToResponse;
  /**
   * Today's tracked progress, rebuilt by loadProgress and appended to by card completions; unlike
   * the other data fields, onDestroyView resets it to an empty list rather than null.
   */
  private List<QuestProgress> mQuestProgresses = new ArrayList<>();
  /**
   * True once a load has put cards in the container; updateUI then sends later refreshes to reload
   * instead of load.
   */
  boolean hasContent = false;
  /**
   * Remote ids of quests still to delete; each successful request leads to one more pop in
   * deleteQuests.
   */
  private ArrayDeque<Long> mQuestIdsToDelete;

  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The flag is set before updateUI runs, so updateUI takes the load or reload branch instead
      // of showing the sign-in dialog.
      sSyncOccurred = true;
      updateUI();
    }
  };

  private ScrollableCardContainer.CardContainerListener mScrollableContainerListener =
      new ScrollableCardContainer.CardContainerListener() {
        @Override
        public void onContentChange(boolean hasChanged, float contentHeight) {
          mAppBarLayout.setToolsEditMode(false, mAllQuests);
          checkIfEmpty();

          if (!isAppBarDragStateInitialized) {
            initializeAppBarScroll();
          }

          // Space left below the app bar inside the coordinator. Example: a 1600 px coordinator
          // and a 400 px bar leave 1200 px, so 900 px of cards re-expands a collapsed bar, while
          // 1300 px does not.
          int distanceToAppBar = mCoordinatorLayout.getHeight() - mAppBarLayout.getHeight();

          if ((contentHeight < distanceToAppBar)
              && (mScrollableCardContainer.getCount() > 0)
              && !mAppBarLayout.isExpanded()) {
            mAppBarLayout.setExpanded(true, true);
          }
        }

        @Override
        public void onCardExpand() {
          // Expanding a card leaves tool edit mode and collapses the header with animation.
          mAppBarLayout.setToolsEditMode(false, mAllQuests);
          mAppBarLayout.setExpanded(false, true);
        }

        @Override
        public void showWebViewForTool(String urlSuffix) {
          showToolWebView(urlSuffix);
        }

        @Override
        public void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective,
            Entry entry) {
          // With a reminder, the progress is filed under that reminder's time and the reminder is
          // handled; without one, it joins the group with no reminder.
          if (reminder != null){
            addMedicationQuestProgress(quest, reminder, objective, entry);
            handleReminder(reminder);
          }else{
            addMedicationQuestProgress(quest, null, objective, entry);
          }
        }

        @Override
        public void postponeMedicationReminder(int postponeInMinutes, Reminder snoozeReminder,
            Quest quest, Objective objective) {
          // As the medication reminders module postpones: this occurrence first, then a one-off
          // alarm postponeInMinutes from now.
          if (snoozeReminder != null) {
            handleReminder(snoozeReminder);
            ReminderAlarmReceiver.postponeAlarm(snoozeReminder, postponeInMinutes, getContext());
          }
        }

        @Override
        public void onSymptomCardCompleted(Quest quest, Objective objective, Entry entry) {
          addQuestProgress(quest, objective, entry);
        }

        @Override
        public void onMoodCardCompleted(Quest quest, Objective objective, Entry entry) {
          addQuestProgress(quest, objective, entry);
        }


      };


  private CardsAppBarLayout.CardsAppBarLayoutListener mAppBarLayoutListener = new CardsAppBarLayout.CardsAppBarLayoutListener() {
    @Override
    public void onProgressIndicatorClicked() {
      // Toggles the progress list: open closes it, closed opens it.
      if (mProgressListView.isOpen()) {
        closeProgressListView();
        Context context = getContext();
        String message = context.getString(R.string.analytics_cards_progress_bar_collapse);
      } else {
        openProgressListView();
        Context context = getContext();
        String message = context.getString(R.string.analytics_cards_progress_bar_expand);
      }
    }

    @Override
    public void onToolsPressed(String urlSuffix) {
      showToolWebView(urlSuffix);
    }


    @Override
    public void removeTool(ArrayDeque<Long> questToDeleteIds) {
      // Stores the ids and starts the delete chain; deleteQuests consumes them one request at a
      // time.
      mQuestIdsToDelete = questToDeleteIds;
      deleteQuests();

    }
  };




  public CardsFragment() {
    // Required empty public constructor
  }

  /**
   * Returns true when the back press was consumed, first by closing the progress list, otherwise
   * by whatever the app bar does with it.
   */
  public boolean onBackPressed() {
    boolean handled = false;

    if (mProgressListView.isOpen()) {
      closeProgressListView();
      handled = true;
    }

    return handled || mAppBarLayout.onBackPressed();
  }

  /**
   * Static, so it is shared by every instance and is never cleared here: once any sync broadcast
   * has arrived, later updateUI calls in the same process go on to load data.
   */
  private static boolean sSyncOccurred;

  private void updateUI() {
    SharedPreferences sharedPrefs = getContext().getSharedPreferences(getString(R.string.card_pref), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String cardPref = getString(R.string.card_first_time_pref);

    // The first-time flag defaults to true. Example: on the first start the sign-in dialog shows
    // and the flag is stored as false; after that, a sync broadcast makes updateUI load.
    boolean isFirstTimeSyncing = sharedPrefs.getBoolean(cardPref, true);

    if (CardsFragment.sSyncOccurred && !isFirstTimeSyncing) {
      if (!hasContent) {
        load();
      } else {
        reload();
      }

    } else {
      showDialog(getString(R.string.card_sign_in_message));
      editor.putBoolean(cardPref, false);
      editor.apply();

    }
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    View view = inflater.inflate(R.layout.fragment_cards, container, false);
    mCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
    mScrollableCardContainer = (ScrollableCardContainer) view.findViewById(R.id.scrollableCardContainer);
    mAppBarLayout = (CardsAppBarLayout) view.findViewById(R.id.appBarLayout);
    mProgressListView = (ProgressListView) view.findViewById(R.id.progressListView);
    mDimOverlay = view.findViewById(R.id.dimOverlay);
    mEmptyView = (CardsEmptyView) view.findViewById(R.id.emptyView);
    mScrollableCardContainer.setListener(mScrollableContainerListener);
    mAppBarLayout.setListener(mAppBarLayoutListener);

    // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long as
    // the view.
    IntentFilter intentFilter = new IntentFilter(
        "hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNCED");
    getContext().registerReceiver(mBroadcastReceiver, intentFilter);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Requests a cards sync on each resume; the screen itself refreshes only through onStart or
    // the synced broadcast.
    CardsSyncHelper.syncCards(getContext());

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

      // hasContent survives this teardown while mCardContainerItems becomes null, so a recreated
      // view goes through reload, which then sets the cards because the old list is null.
      getContext().unregisterReceiver(mBroadcastReceiver);
      mCoordinatorLayout = null;
      mScrollableCardContainer = null;
      mAppBarLayout = null;
      mProgressListView = null;
      mDimOverlay = null;
      mEmptyView = null;
      mCardContainerItems = null;
      mAllQuests = null;
      mResponseIdToResponse = null;
      mRemoteIdToAnswers = null;
      mQuestProgresses = new ArrayList<>();

  }



  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Tapping outside the open list closes it the same way the indicator does.
    mProgressListView.setListener(new ProgressListView.ProgressListViewListener() {
      @Override
      public void onClickAway() {
        closeProgressListView();
      }
    });
  }

  /**
   * Reloads all data and refreshes the screen in place. The maps are stored before the isAdded
   * check, so a detached fragment still keeps the newest answers and responses.
   */
  private void reload() {
    new DataLoader(getContext(), new DataLoader.DataLoaderListener() {
      @Override
      public void onTaskComplete(final Map<Long, List<Entry>> entriesGroupedByQuestId,
          final List<Quest> allQuests,
          final List<Quest> cardQuests, final List<Objective> objectives,
      Map <Long, Reminder> reminderMap,
          Map<Long, Response> responseMap, Map<Long, Answer> remoteIdToAnswers) {
        mResponseIdToResponse = responseMap;
        mRemoteIdToAnswers = remoteIdToAnswers;

        if (!isAdded()) {

          hideDialog();
          return;
        }
        Context context = getContext();

        List<CardContainerItem> cardContainerItems = CardsHelper.getCardItems(cardQuests, objectives,
            entriesGroupedByQuestId, reminderMap, mRemoteIdToAnswers, context);



          // Cards are replaced only when the new list differs from the shown one by List.equals,
          // which avoids a needless rebuild; a null result keeps the current cards.
          if (mCardContainerItems == null
              || !mCardContainerItems.equals(cardContainerItems)) {
            if (cardContainerItems != null){
              mScrollableCardContainer.setContent(cardContainerItems);
              mCardContainerItems = cardContainerItems;
            }

          }

        List<Quest> deletedQuests = new ArrayList<>();
        deletedQuests.addAll(allQuests);
        if (mAllQuests != null) {
          deletedQuests.removeAll(mAllQuests);
        }
        if (mAllQuests != null && deletedQuests.size() <= 0) {


          mAppBarLayout.setToolContent(allQuests);

        }else{
          mAppBarLayout.setToolContent(allQuests);


        }


        // The to-do count must be set before loadProgress, because loadProgress ends in
        // updateProgressBar, which divides by it.
        mToDoActionCount = getActionsForTheDay(cardQuests, objectives, reminderMap);

        loadProgress(entriesGroupedByQuestId, objectives, cardQuests, reminderMap);
        // Assigned only after the comparison above, so mAllQuests still held the previous list
        // there.
        mAllQuests = allQuests;
        hideDialog();
      }
    }).execute();
  }

  /**
   * Loads data for an empty screen; the first result that has card quests fills the container and
   * sets hasContent, so later refreshes go through reload.
   */
  private void load() {
  new DataLoader(getContext(), new DataLoader.DataLoaderListener() {
    @Override
    public void onTaskComplete(final Map<Long, List<Entry>> entriesGroupedByQuestId,
        final List<Quest> allQuests,
        final List<Quest> cardQuests, final List<Objective> objectives,
        Map<Long, Reminder> reminderMap, Map<Long, Response> responseMap,
        Map<Long, Answer> remoteIdToAnswers) {
      mAllQuests = allQuests;
      mResponseIdToResponse = responseMap;
      mRemoteIdToAnswers = remoteIdToAnswers;

      if (!isAdded()) {
        hideDialog();

        return;
      }
      // Only the first load that returns cards fills the container. An empty result leaves
      // hasContent false, so the next load tries again; meanwhile the empty view shows.
      if (hasContent || cardQuests == null || cardQuests.size() <= 0) {
        mAppBarLayout.setToolContent(mAllQuests);
        checkIfEmpty();
        hideDialog();
        return;
      }
      hasContent = true;

      Context context = getContext();
      mCardContainerItems =CardsHelper.getCardItems(cardQuests, objectives,
          entriesGroupedByQuestId, reminderMap,
          mRemoteIdToAnswers, context);
      if (mCardContainerItems != null && !mCardContainerItems.isEmpty()){
        mScrollableCardContainer.setContent(mCardContainerItems);
      }

      mAppBarLayout.setToolContent(mAllQuests);


      // Without objectives, the to-do count and the progress list keep their previous values.
      if (objectives != null && objectives.size() > 0) {

        mToDoActionCount = getActionsForTheDay(cardQuests, objectives, reminderMap);

        loadProgress(entriesGroupedByQuestId, objectives, cardQuests, reminderMap);
      }
      hideDialog();
    }
  }).execute();
  }

  @Override
  public void onStart() {
    super.onStart();
  updateUI();
  }

  /**
   * Deletes queued quests one request at a time. Each call pops the head id and sends it, and the
   * success callback calls back here: with ids 5 and 9 queued, 5 is sent, then 9, then the empty
   * queue triggers reload. Without network, the method stops with the remaining ids still queued.
   */
  private void deleteQuests(){
    if (!isNetworkAvailable()) {

      Toast.makeText(getContext(),
          getString(R.string.delete_tool_no_network), Toast.LENGTH_SHORT)
          .show();
     return;

    } else {

    if (mQuestIdsToDelete.size()>0) {

      long idToDelete = mQuestIdsToDelete.pop();
      deleteQuest(idToDelete);
      showDialog(getString(R.string.please_wait));
    } else{
      reload();
    }
    }
  }


  /**
   * The quest is taken out of mAllQuests as soon as the request is queued, not when it succeeds;
   * on failure a message shows and reload replaces mAllQuests with the loaded list.
   */
  private void deleteQuest(long questId) {
    DeleteQuestRequest deleteRequest = new DeleteQuestRequest(questId);

    getSpiceManager().execute(deleteRequest, null, -1L, new DeleteQuestRequestListener(getContext(),
        new RequestListener<Long>() {
          @Override
          public void onRequestFailure(SpiceException e) {
            Toast.makeText(getContext(),
                getString(R.string.delete_tool_failed), Toast.LENGTH_SHORT)
                .show();
            reload();
          }

          @Override
          public void onRequestSuccess(Long result) {
            deleteQuests();
          }
        }));

    // The loop breaks right after removing the first match, so the for-each iterator is not
    // advanced over the changed list.
    for (Quest quest : mAllQuests) {
      if (quest.getRemote_id() == questId) {
        mAllQuests.remove(quest);
        break;
      }
    }
  }



  /**
   * Only the day-of-month fields of the next time and now are compared; when they match, that next
   * time is stored in milliseconds as the last taken time for this reminder id.
   */
  private void setReminderTaken(Reminder reminder) {
    // Adjust the reminder to remove future displays, if it is not for a future day
    DateTime nextReminderTime = reminder.getNextTime();
    DateTime now = DateTime.now(TimeZone.getDefault());
    if (nextReminderTime.getDay() == now.getDay()) {
      // This is potentially dangerous, if they take the notification from a week ago.
      // Do a to day check on the time, where it is nuked only if it is for today.
      long selectedTime = nextReminderTime.getMilliseconds(TimeZone.getDefault());

      ReminderLocalStorage
          .setLastReminderTaken(getContext(), reminder.getId(), selectedTime);
    }
  }


  /**
   * Sends the tool URL (the application's base URL with the suffix appended) as an extra on a
   * broadcast with the open-URL action, instead of starting a view directly.
   */
  private void showToolWebView(String urlSuffix) {
    Intent intent = new Intent();
    intent.setAction(getString(R.string.action_open_url));
    String baseUrl = MainApplication.getInstance().HS_URL_APP;
    Bundle bundle = new Bundle();
    bundle.putString(getString(R.string.extra_webview_url), baseUrl + urlSuffix);
    intent.putExtras(bundle);

    getActivity().sendBroadcast(intent);

  }

  /**
   * An empty container opens the progress list and shows the empty view, so the screen shows
   * today's progress instead of a blank stack.
   */
  private void checkIfEmpty() {
    if (!mScrollableCardContainer.hasContent()) {
      openProgressListView();
      mEmptyView.setViewVisibility(View.VISIBLE);
    } else {
      mEmptyView.setViewVisibility(View.GONE);
    }
  }

  /**
   * Finds the reminder's next occurrence counted from today's midnight. If that time has already
   * passed, its notification is cancelled, with the id shifted by the scheduling service's offset;
   * otherwise setReminderTaken records it. Example: at 14:00 a reminder due at 09:00 only has its
   * notification cancelled, while one due at 20:00 is recorded as taken.
   */
  private void handleReminder(Reminder reminder){
    DateTime now = DateTime.now(TimeZone.getDefault());
    DateTime todayMidnight = new DateTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0, 0);
    DateTime nextReminderTime = reminder
        .getNextTime(todayMidnight);
    if (now.getMilliseconds(TimeZone.getDefault())
        > nextReminderTime
        .getMilliseconds(TimeZone.getDefault())) {
      NotificationManager notificationManager = (NotificationManager) getContext()
          .getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager
          .cancel(reminder.legacyGetId() + NotificationSchedulingService.NOTIFICATION_ID_OFFSET);
    } else {

      setReminderTaken(reminder);
    }
  }

  /**
   * Allows dragging the app bar only while the progress list is closed and cards are shown
   */
  private void initializeAppBarScroll() {
    isAppBarDragStateInitialized = true;
    // The app bar's layout params must carry an AppBarLayout.Behavior for this cast and the
    // callback below to work.
    CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
    AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) coordinatorParams.getBehavior();
    behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
      @Override
      public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
        // Checked on each drag attempt, so it follows the current state of the list and the cards.
        return !mProgressListView.isOpen() && mScrollableCardContainer.hasContent();
      }
    });
  }

  private void closeLayoutHeader() {
    // The expanded state is saved before collapsing, so closing the progress list can restore it.
    isAppBarLayoutExpanded = mAppBarLayout.isExpandedWithOffSet();
    mAppBarLayout.setExpanded(false, true);

    if (!isAppBarDragStateInitialized) {
      initializeAppBarScroll();
    }
  }

  private void openLayoutHeader() {
    // With no cards, the header always re-expands.
    if (mScrollableCardContainer.hasContent() && !isAppBarLayoutExpanded) {
      // If we already scrolled down before preventing the scroll, don't reopen the app bar
      return;
    }
    mAppBarLayout.setExpanded(true, true);
  }

  private void openProgressListView() {
    // The list gets the current progress each time it opens, so completions made while it was
    // closed appear.
    mProgressListView.setContent(mQuestProgresses, mRemoteIdToAnswers);
    mProgressListView.open(true);
    dimContent();
    closeLayoutHeader();
    // Posted to the view's message queue, so it runs after this method and the collapse started
    // above.
    mProgressListView.post(new Runnable() {
      @Override
      public void run() {
        mAppBarLayout.setScroll(false); //Ensures that we do not close with scroll right after opening with the progress bar
      }
    });

    mAppBarLayout.setProgressBarArrow(true);
  }

  private void closeProgressListView() {
    // Mirrors openProgressListView in reverse: dragging is allowed again and the arrow reset
    // before the header may expand.
    mProgressListView.open(false);
    unDimContent();
    mAppBarLayout.setScroll(true);
    mAppBarLayout.setProgressBarArrow(false);
    openLayoutHeader();
  }

  private void dimContent() {
    // Fading in and fading out both take 200 ms.
    final int dimFadeTime = 200;
    AnimationHelper.getFader(mDimOverlay, true, dimFadeTime).start();
  }

  private void unDimContent() {
    final int dimFadeTime = 200;
    AnimationHelper.getFader(mDimOverlay, false, dimFadeTime).start();
  }

  /**
   * Builds today's progress: filters entries by objectives and quests, groups them per quest,
   * merges duplicate medication entries, drops the symptom quest's progress when its only
   * objective is a slider, stamps times from the responses, then refills mQuestProgresses and
   * redraws the bar.
   */
  private void loadProgress(Map<Long, List<Entry>> questIdToEntries, List<Objective> objectives,
      List<Quest> quests, Map<Long, Reminder> reminders) {
    Map<Long, List<Entry>> questIdFilteredEntries = CardsHelper.getFilteredQuestIdToEntries(questIdToEntries,
        objectives, quests);
    List<QuestProgress> questProgresses = CardsHelper.groupEntries(quests, questIdFilteredEntries, objectives, reminders, getContext());
    questProgresses = MedicationQuestProgress.removeDuplicateMedicationEntries(questProgresses);
    Quest symptomQuest = CardsHelper.getQuestByTitle(getString(R.string.cards_symptom_quest), quests);
    if (symptomQuest != null) {
      List<Objective> matchingObjectives = CardsHelper.getMatchingObjectives(objectives, symptomQuest);
      if (!matchingObjectives.isEmpty()) {
        Objective searchedObjective = CardsHelper.getObjectiveByType(matchingObjectives, getString(R.string.storylines_slider_objective));

        // Same rule as getActionsForTheDay, where such a symptom quest adds no action: exactly one
        // objective, and that objective is of the slider type.
        if ((searchedObjective != null) && (matchingObjectives.size() <= 1)) {
          QuestProgress questProgress = getQuestProgressByTitle(getString(R.string.cards_symptom_quest), questProgresses);
          if (questProgress != null) {
            questProgresses.remove(questProgress);
          }
        }
      }
    }


    questProgresses = CardsHelper.addTimestamp(mResponseIdToResponse, questProgresses);



    // Cleared and refilled rather than reassigned, so mQuestProgresses stays the same list object.
    mQuestProgresses.clear();
    for (QuestProgress questProgress : questProgresses) {
      mQuestProgresses.add(questProgress);
    }

    updateProgressBar();
  }

  /**
   * Returns the last progress whose quest title equals label, or null; the loop does not stop at
   * the first match.
   */
  public QuestProgress getQuestProgressByTitle(String label, List<QuestProgress> list){
    QuestProgress qp = null;
    for (QuestProgress questProgress : list){
      if (questProgress.getQuest().getTitle().equals(label)){
        qp = questProgress;
      }
    }
    return qp;
  }

  /**
   * Medication progress is grouped by reminder time: an existing group with the same legacy time
   * is reused, otherwise a new group is added. Completions without a reminder share one group with
   * time -1, and only those items take their measured time from the entry's creation time.
   */
  private void addMedicationQuestProgress(Quest quest, Reminder reminder, Objective objective,
      Entry entry) {
    if (reminder != null) {
      MedicationQuestProgress medQuestProgress;
      Map<Integer, MedicationQuestProgress> progressPerTime = MedicationQuestProgress.getReminderTimeToQuestProgress(
          mQuestProgresses);
      int reminderTime = reminder.legacyGetTime();
      if (progressPerTime.containsKey(reminderTime)) {
        medQuestProgress = progressPerTime.get(reminderTime);
      } else {
        medQuestProgress = new MedicationQuestProgress();
        medQuestProgress.setMedicationTime(reminder.legacyGetTime());
        medQuestProgress.setQuest(quest);
        mQuestProgresses.add(medQuestProgress);
      }
      MedicationProgressItem medicationProgressItem = new MedicationProgressItem();
      medicationProgressItem.setEntry(entry);
      medicationProgressItem.setReminderTime(reminder.legacyGetTime());
      medicationProgressItem.setObjective(objective);
      medQuestProgress.addProgressItem(medicationProgressItem);
    } else {
      MedicationQuestProgress medQuestProgress = MedicationQuestProgress
          .getNoReminderQuestProgress(mQuestProgresses);
      if (medQuestProgress == null) {
        medQuestProgress = new MedicationQuestProgress();
        medQuestProgress.setMedicationTime(-1);
        medQuestProgress.setQuest(quest);
        mQuestProgresses.add(medQuestProgress);
      }
      MedicationProgressItem medicationProgressItem = new MedicationProgressItem();
      medicationProgressItem.setEntry(entry);
      medicationProgressItem.setReminderTime(-1);
      medicationProgressItem.setObjective(objective);
      medicationProgressItem.setMeasured_at(entry.getCreated_at());
      medQuestProgress.addProgressItem(medicationProgressItem);
    }
    updateProgressBar();
  }

  /**
   * Adds to the first progress whose quest remote id matches, creating one if none does; each
   * completion adds exactly one item.
   */
  private void addQuestProgress(Quest quest, Objective objective,
      Entry entry) {
    QuestProgress questProgress = null;
    for (QuestProgress qp : mQuestProgresses) {
      if (qp.getQuestRemoteId() == quest.getRemote_id()) {
        questProgress = qp;
        break;
      }
    }
    if (questProgress == null) {
      questProgress = new QuestProgress();
      questProgress.setQuest(quest);
      mQuestProgresses.add(questProgress);
    }
    ProgressItem progressItem = new ProgressItem();
    progressItem.setEntry(entry);
    progressItem.setObjective(objective);
    progressItem.setMeasured_at(entry.getCreated_at());
    questProgress.addProgressItem(progressItem);
    updateProgressBar();
  }

  /**
   * The percentage is completed actions over today's to-do count, truncated to an int; items
   * tracked beyond the to-dos are reported separately. Example: 4 to-dos, 3 completed and 5
   * tracked give (int)(25f * 3) = 75 and 2 extra, and 77 stays below 100. The dialog shows the
   * first time the sum reaches 100; after that a stored flag suppresses it.
   */
  private void updateProgressBar() {
    if (mToDoActionCount != 0) {
      int itemsTrackedCount = 0;
      for (QuestProgress questProgress : mQuestProgresses) {
        itemsTrackedCount += questProgress.getCount();
      }
      int actionsCompleted = QuestProgress.getActionCompleted(mQuestProgresses);
      int progress = (int) ((100f / mToDoActionCount) * actionsCompleted);
      int outsideTodoTrackCount = itemsTrackedCount - actionsCompleted;

      if (progress + outsideTodoTrackCount >= 100){
        SharedPreferences sharedPrefs = getContext().getSharedPreferences(getString(R.string.card_pref), Context.MODE_PRIVATE);
        boolean is100 = sharedPrefs.getBoolean(getString(R.string.card_first_100), true);
        if (is100){
          SharedPreferences.Editor editor = sharedPrefs.edit();
          editor.putBoolean(getString(R.string.card_first_100), false);
          editor.apply();
          new ProgressCompleteDialog(getContext()).show();
        }
      }

      mAppBarLayout.setProgress(progress, outsideTodoTrackCount);
    }
  }

  /**
   * Counts today's to-do actions for the card quests. Quests are indexed by remote id, their
   * objectives are grouped per quest, and all reminders are grouped per objective, so a quest with
   * no objectives adds nothing. Example: a medication objective with one reminder due today and
   * one due tomorrow, a second objective with no reminders, and one mood quest give 1 + 1 + 1 = 3.
   */
  private int getActionsForTheDay(List<Quest> quests, List<Objective> objectives, Map<Long, Reminder> reminderMap) {

    DateTime now = DateTime.now(TimeZone.getDefault());
    DateTime todayMidnight = new DateTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0, 0);
    Map<Long, Quest> questIdToQuest = new HashMap<>();
    int actionCount = 0;
    // List all the quests that we are interested in, these will be only the ones attached to a card.
    for (Quest quest : quests){
      questIdToQuest.put(quest.getRemote_id(), quest);
    }

    Map<Long, List<Objective>> questIdToObjectives = new HashMap<>();
    // Group the objectives of those quests by quest id.
    for (Objective objective : objectives){
      if (questIdToQuest.containsKey(objective.getQuest_remote_id())) {
        List<Objective> objectiveList = questIdToObjectives.get(objective.getQuest_remote_id());
        if (objectiveList == null) {
          objectiveList = new ArrayList<>();
          questIdToObjectives.put(objective.getQuest_remote_id(), objectiveList);
        }
        objectiveList.add(objective);
      }
    }

    Map<Long, List<Reminder>> objectiveRemoteIdToReminders = new HashMap<>();
    // Group the reminders by objective id.
    for (long reminderId : reminderMap.keySet()){
      Reminder reminder = reminderMap.get(reminderId);
      List<Reminder> reminderList = objectiveRemoteIdToReminders.get(reminder.getObjectiveId());
      if (reminderList == null){
        reminderList = new ArrayList<>();
        objectiveRemoteIdToReminders.put(reminder.getObjectiveId(), reminderList);
      }
      reminderList.add(reminder);
    }

    for (long questId: questIdToObjectives.keySet()){
      Quest quest = questIdToQuest.get(questId);
      List<Objective> objectiveList = questIdToObjectives.get(questId);

      if (quest.getTitle().equals(MEDICATION)){
        for(Objective objective : objectiveList){
          // An objective with reminders counts once per reminder due today,
          // one without reminders counts once.

          if (objectiveRemoteIdToReminders.containsKey(objective.getRemote_id())){
            List<Reminder> reminders = objectiveRemoteIdToReminders.get(objective.getRemote_id());

            for (Reminder reminder : reminders){
              DateTime nextReminderTime = reminder
                  .getNextTime(todayMidnight);
              // A reminder counts only when its next time from midnight is not null and falls on
              // today's day of month.
              if (nextReminderTime != null && Objects.equals(now.getDay(), nextReminderTime.getDay())){

                actionCount++;
              }
            }

          } else {
            actionCount++;
          }
        }
      } else if (quest.getTitle().equals(MOOD) || quest.getTitle().equals(MOODS)) {
        // A mood quest counts once, however many objectives it has.
        actionCount++;
      } else if (quest.getTitle().equals(SYMPTOM) ) {

        // A symptom quest with only a slider objective adds no action
        if (objectiveList.size() != 1 ||
            !objectiveList.get(0).getType().equals(getString(R.string.storylines_slider_objective))) {
          actionCount += objectiveList.size();
        }
      } else {
        // Any other quest counts one action per objective.
        actionCount += objectiveList.size();
      }
    }

    return actionCount;
  }
}
