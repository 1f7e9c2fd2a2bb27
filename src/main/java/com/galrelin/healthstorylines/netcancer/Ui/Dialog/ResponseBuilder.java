/*
 * Abstract base that holds a quest remote id and requires subclasses to accept a response
 * callback.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog;

public abstract class ResponseBuilder {


    protected long mQuestRemoteId;

    public long getQuestRemoteId() {
        return mQuestRemoteId;
    }

    public abstract void setReponseCallback(final ResponseActivity.ResponseCallback callback);


}
