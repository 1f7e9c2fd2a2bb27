/*
 * Plain holder for one onboarding page's title, message and drawable resource id, filled by
 * setters and read by OnboardingCard.setContent; the image id stays 0 until set.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Onboarding;

public class OnboardingItem {

    private String  mMessage;
    private int     mImageResource;
    private String  mTitle;

    public void setTitle(String _title) {
        mTitle = _title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setMessage(String _message) {
        mMessage = _message;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setImageResource(int _resource) {
        mImageResource = _resource;
    }

    public int getImageResource() {
        return mImageResource;
    }
}
