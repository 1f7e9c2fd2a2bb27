/*
 * Holds one grid cell's text view and applies its label, a color-state text color and a selector
 * background, all from one color resource. The click listener and selected state are set on the
 * text view, not on the whole item view.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialog;

public class GridViewHolder extends RecyclerView.ViewHolder {

    private TextView mText;

    public GridViewHolder(View itemView) {
        super(itemView);
        // Looked up once per holder, so rebinding only updates the text and colors.
        mText = (TextView) itemView.findViewById(R.id.text);
    }

    public void setContent(String text, int color) {
        mText.setText(text);
        mText.setTextColor(BaseDialog.getColorStateList(
                color,
                android.R.color.white,
                mText.getContext()));
        mText.setBackground(BaseDialog.getSelectorDrawable(
                color,
                mText.getContext()
        ));
    }

    public void setClickListener(View.OnClickListener listener) {
        mText.setOnClickListener(listener);
    }

    public void setSelected(boolean selected) {
        mText.setSelected(selected);
    }
}
