/*
 * Circular button that shows a reminder time in minutes with a ring drawn in proportion to it. The
 * time comes from the first styleable attribute in XML, or stays 0 with the code-only constructor.
 * init runs after the time is read because the label is built from it. onDraw draws a thin full
 * circle and a thicker arc for the time. Touch and selection changes swap the two paint colours
 * and redraw.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.ReminderTimePickerDialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialog;

public class ReminderTimePickerButton extends RelativeLayout implements View.OnTouchListener {

    private int mTime = 0;
    private TextView mTextViewTime;
    private Paint mPaintColorHighLight = new Paint();
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private RectF mRectF = new RectF();

    public ReminderTimePickerButton(Context context) {
        super(context);
        init();
    }

    public ReminderTimePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ReminderTimePickerButton, 0, 0);

        // Index 0 of the ReminderTimePickerButton styleable, defaulting to 0 when the attribute is
        // absent.
        mTime = a.getInt(0, 0);
        a.recycle();

        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.time_picker_button,this, true);

        mTextViewTime = (TextView) findViewById(R.id.time);
        // The minutes are passed as a String, so the format resource's placeholder must accept a
        // string.
        String reminderTimeString = String.format(getContext().getString(R.string.reminder_time_string), String.valueOf(mTime));
        mTextViewTime.setText(reminderTimeString);

        setOnTouchListener(this);

        ColorStateList colorStateList = BaseDialog.getColorStateList(R.color.tool_color_3,
                android.R.color.white, getContext());
        mTextViewTime.setTextColor(colorStateList);

        Drawable res = new CardSelectorDrawable(R.color.tool_color_3, android.R.color.white, R.drawable.circle_white, getContext());
        setBackground(res);

        mPaintColorHighLight.setColor(ContextCompat.getColor(getContext(), R.color.tool_color_3));
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray));

        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // height / 20 is computed in int before it becomes a float, so a view 130 px tall gets a
        // stroke of 6, not 6.5. The ring is inset by two strokes on every side to keep the wide
        // stroke inside the canvas.
        float desiredStroke = height / 20;

        mRectF.left = 2 * desiredStroke;
        mRectF.top = 2 * desiredStroke;
        mRectF.right = width - 2 * desiredStroke;
        mRectF.bottom = height - (2 * desiredStroke);

        mPaintColorHighLight.setStyle(Paint.Style.STROKE);
        mPaintColorHighLight.setStrokeWidth(desiredStroke);
        mPaintColorHighLight.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(desiredStroke / 2);
        mPaint.setAntiAlias(true);

        // The radius is half the inset rect's height. For height 100 the stroke is 5, the inset is
        // 10, and the radius is 40.
        canvas.drawCircle(width/2, height/2, mRectF.height() / 2, mPaint);

        // The arc starts at 12 o'clock and sweeps 6 degrees per minute, so 15 minutes draws a
        // quarter ring and 60 minutes a full circle.
        int startAngle = -90;
        int sweepAngle = mTime * 6;
        mPath.reset();
        mPath.addArc(mRectF, startAngle, sweepAngle);

        canvas.drawPath(mPath, mPaintColorHighLight);

    }

    public int getTime() {
        return mTime;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                pressed(true);
                break;
            default:
                pressed(false);
                break;
        }

        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false;
    }

    private void pressed(boolean selected){
        mPaintColorHighLight.setColor(ContextCompat.getColor(getContext(), selected ? android.R.color.white : R.color.tool_color_3));
        mPaint.setColor(ContextCompat.getColor(getContext(), !selected ? R.color.light_gray : android.R.color.white));
        invalidate();
    }

    /**
     * The click handler's setSelected(true) runs after the up event has reset the colours, so the
     * selected button ends up drawn white.
     */
    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        pressed(selected);
    }
}
