/*
 * ViewHolder for a progress list row. Each setter pushes one value (time, text, icon, symptom
 * value or its color) straight into the matching child view, which the constructor finds once.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;

public class ListItem extends RecyclerView.ViewHolder  {

    private TextView mTime;
    private TextView mText;
    private ImageView mIcon;
    private TextView mSymptomValue;
    private View mView;

    public ListItem(View itemView) {
        super(itemView);

        mView = itemView;
        mTime = itemView.findViewById(R.id.time);
        mText = itemView.findViewById(R.id.text);
        mIcon = itemView.findViewById(R.id.icon);
        mSymptomValue = itemView.findViewById(R.id.symptomValue);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setIcon(int iconResourceId) {
        mIcon.setImageResource(iconResourceId);
    }

    /**
     * Takes a color resource id, not a color. The value -1 means no tint: it sends the fully
     * transparent color 0 instead of resolving a resource.
     */
    public void setIconColorFilter(int colorId) {
        int color = colorId != -1 ?
                ContextCompat.getColor(mView.getContext(), colorId) : 0;

        mIcon.setColorFilter(color);
    }

    public void setSymptomValue(String symptomValue) {
        mSymptomValue.setText(symptomValue);
    }

    /**
     * Unlike setIconColorFilter, this expects an already resolved color value rather than a
     * resource id.
     */
    public void setSymptomColor(int color) {
        mSymptomValue.setTextColor(color);
    }

    public void setTime(String time) {
        mTime.setText(time);
    }

}
