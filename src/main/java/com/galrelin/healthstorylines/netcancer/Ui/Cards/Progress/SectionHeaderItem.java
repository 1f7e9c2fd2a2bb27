/*
 * A view holder for a section header row that shows a title on a background color.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;

public class SectionHeaderItem extends RecyclerView.ViewHolder {
    private View mView;
    private TextView mName;

    public SectionHeaderItem(View itemView) {
        super(itemView);
        mView = itemView;
        mName = (TextView) itemView.findViewById(R.id.text);
    }

    /**
     * Expects a color resource id, as held by ProgressListItem.mHeaderBackgroundColor, and
     * resolves it through ContextCompat.
     */
    public void setBackgroundColor(int color) {
        mView.setBackgroundColor(ContextCompat.getColor(mView.getContext(), color));
    }

    public void setName(String name) {
        mName.setText(name);
    }
}
