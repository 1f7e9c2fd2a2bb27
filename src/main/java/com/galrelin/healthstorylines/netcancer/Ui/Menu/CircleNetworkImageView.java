package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn round: the image (fetched or default) is clipped to the
 * largest circle centred in the view.
 */
public class CircleNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        mClipPath.reset();
        mClipPath.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CW);

        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

}
