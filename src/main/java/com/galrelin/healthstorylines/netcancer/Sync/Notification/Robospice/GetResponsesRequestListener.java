/*
 * Stores the result of a response fetch and signals whoever is waiting on it. On success, each
 * ResponseJSON is converted to a Response, and the list is handed with the requested start and end
 * to the content-provider helper. It then counts down the optional latch and broadcasts a
 * response-synced action. On failure it only marks a StorylinesCountDownLatch as failed and does
 * not count the latch down.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSONList;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseRequestResult;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.StorylinesCountDownLatch;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GetResponsesRequestListener<T extends CountDownLatch> implements RequestListener<ResponseRequestResult> {

    private static final Handler mRetryPullHandler;

    static {
        mRetryPullHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * May be null. Any CountDownLatch can be used, but only a StorylinesCountDownLatch can record
     * a failure.
     */
    private final T mCountDownLatch;

    private final Context mContext;

    public GetResponsesRequestListener(Context context, T countDownLatch) {
        mCountDownLatch = countDownLatch;
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        if (mCountDownLatch != null) {
            if (mCountDownLatch instanceof StorylinesCountDownLatch) {
                StorylinesCountDownLatch storylinesCountDownLatch = (StorylinesCountDownLatch) mCountDownLatch;
                storylinesCountDownLatch.setFailed();
            }
        }
    }


    @Override
    public void onRequestSuccess(ResponseRequestResult result) {
        final ResponseJSONList respJSONList = result.getResponseJSONList();
        final DateTime end = result.getEnd();
        final DateTime start = result.getStart();


        // A null list, which the request returns on an HTTP error status, skips the insert but
        // still counts down and broadcasts, so waiters treat it as finished.
        if (respJSONList != null) {
            List<Response> responseList = new ArrayList<>();
            for (ResponseJSON respJSON : respJSONList) {
                responseList.add(respJSON.convertToResponse());
            }
            HSContentProviderTablesTool.insertResponseEntryAnswers(start, end, mContext, responseList);
        }

        if (mCountDownLatch != null) {
            // Counted down after the insert call returns, so a thread released by the latch runs
            // after the store was issued.
            mCountDownLatch.countDown();
        }

        // The broadcast is sent even when nothing was stored.
        Intent intent = new Intent();
        intent.setAction("hs.scc.com.hs.NotificationSyncService.ACTION_RESPONSE_SYNCED");
        mContext.sendBroadcast(intent);
    }

}
