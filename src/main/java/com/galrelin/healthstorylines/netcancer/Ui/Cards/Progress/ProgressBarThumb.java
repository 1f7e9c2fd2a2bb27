/*
 * Round profile picture that rides on the progress bar. On creation it inflates its layout and
 * shows a default drawable. When the application's current session has a user with a nonzero image
 * id, it loads that user's image from a URL built from the profile image format. onMeasure always
 * makes the view square.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.User;
import com.galrelin.healthstorylines.netcancer.Ui.Menu.CircleNetworkImageView;

public class ProgressBarThumb extends LinearLayout {

    private CircleNetworkImageView mProfileImage;

    public ProgressBarThumb(Context context) {
        super(context);
        init();
    }

    public ProgressBarThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.progress_bar_thumb_layout, this, true);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Fills the parent by default; onMeasure then reduces it to a square.
        setLayoutParams(layoutParams);

        mProfileImage = (CircleNetworkImageView) findViewById(R.id.profileImage);
        updateDisplayPic();
    }

    private void updateDisplayPic() {
        MainApplication app = (MainApplication) getContext().getApplicationContext();
        HSSession session = app.getCurrentSession();

        String imageUrl = "";

        // Set before any URL, so the default stays when there is no session, no user or an image
        // id of 0.
        mProfileImage.setDefaultImageResId(R.drawable.progress_bar_profile);
        if (session != null && session.getUser() != null) {
            User user = session.getUser();
            imageUrl = String.format(MainApplication.getInstance().HS_API_URLS.PROFILE_IMAGE_URL,
                    user.getImage_id());

            if (user != null && user.getImage_id() != 0) {
                mProfileImage.setImageUrl(imageUrl, app.getImageLoader());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int requiredSize;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both dimensions unconstrained leaves no size to go by, so the default_size dimension is
        // used.
        if(widthMode != MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.UNSPECIFIED)
        {
            // When both are constrained, the smaller size wins so the square fits: width 120 and
            // height 80 give 80. When only one is constrained, the larger wins, which is the
            // constrained one when the other reports 0: width 120 and an unspecified height of 0
            // give 120.
            if((widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) ||
                    (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED))
            {
                requiredSize = widthSize > heightSize ? heightSize : widthSize;
            }
            else
            {
                requiredSize = widthSize > heightSize ? widthSize : heightSize;
            }
        }
        else
        {
            requiredSize = getContext().getResources().getDimensionPixelSize(R.dimen.default_size);
        }

        setMeasuredDimension(requiredSize, requiredSize);
    }
}
