/*
 * Reacts to a finished quest download by replacing the stored quests wholesale and starting image
 * downloads for each. An optional CountDownLatch lets a waiting caller know the download
 * completed. On failure it only flags a StorylinesCountDownLatch as failed and does not count
 * down. A null quest list still counts as completion.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSONList;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.StorylinesCountDownLatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * T lets a caller pass a plain CountDownLatch or a StorylinesCountDownLatch; only the latter can
 * record a failure.
 */
public class QuestsRequestListener <T extends CountDownLatch> implements RequestListener<QuestJSONList> {

    private final Context mContext;
    private final T mCountDownLatch;
    private final String mFinishedBroadcastAction;

    private static final Handler mRetryPullHandler = new Handler(Looper.getMainLooper());

    public QuestsRequestListener(Context context, T countDownLatch) {
        mContext = context;
        mCountDownLatch = countDownLatch;
        mFinishedBroadcastAction = null;
    }

    public QuestsRequestListener(Context context) {
        mContext = context;
        mCountDownLatch = null;
        mFinishedBroadcastAction = null;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // The latch is not counted down here, so a caller waiting on it is not released by a
        // failure.
        if (mCountDownLatch != null && mCountDownLatch instanceof StorylinesCountDownLatch) {
            ((StorylinesCountDownLatch)mCountDownLatch).setFailed();
        }
    }

    @Override
    public void onRequestSuccess(QuestJSONList quests) {
        // Null comes from QuestsRequest when the download or parse failed; the stored quests are
        // then left as they were.
        if (quests != null) {
            List<Quest> questList = new ArrayList<>();
            for (QuestJSON quest :
                    quests) {

                questList.add(quest.convertToQuest());
            }

            // Existing quest, objective and answer rows are cleared before the new list is
            // inserted, so the result is a full replacement rather than a merge.
            HSContentProviderTablesTool.clearQuestObjectiveAnswers(mContext);
            HSContentProviderTablesTool.insertQuestObjectiveAnswers(mContext, questList);

            for (Quest quest : questList) {
                // Image downloads start only after the rows are inserted.
                quest.downloadAssociatedImages(mContext);
            }

        }

        // Counts down even when quests was null, so completion here does not mean data was stored.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }

        // The broadcast is sent only when an action name is set.
        if (mFinishedBroadcastAction != null) {
            Intent intent = new Intent();
            intent.setAction(mFinishedBroadcastAction);
            mContext.sendBroadcast(intent);
        }


    }

}
