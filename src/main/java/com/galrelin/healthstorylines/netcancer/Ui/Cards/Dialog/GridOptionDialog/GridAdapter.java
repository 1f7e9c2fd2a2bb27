/*
 * Binds an array of option labels to grid cells, one GridViewHolder per label, all colored with
 * the same color resource. Each cell's click is reported to GridAdapterListener as the holder's
 * current adapter position, after which that cell is rebound.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;

public class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {
    private String[] mGridItems;
    private int mColorId;
    /**
     * Optional; without it, clicks do nothing and trigger no rebind.
     */
    private GridAdapterListener mListener;

    public GridAdapter(String[] gridItems, int colorId) {
        mGridItems = gridItems;
        mColorId = colorId;
    }

    public void setListener(GridAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View mGridItemView = inflater.inflate(
                R.layout.dialog_grid_item_layout,
                parent,
                false
        );

        final GridViewHolder holder = new GridViewHolder(mGridItemView);
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Position is read at click time rather than captured at creation, since a
                    // recycled holder shows different items over time.
                    mListener.onButtonClicked(holder.getAdapterPosition());
                    // Rebinds the clicked cell through onBindViewHolder, reapplying its text and
                    // colors.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        holder.setContent(mGridItems[position], mColorId);
    }

    @Override
    public int getItemCount() {
        return mGridItems.length;
    }

    public interface GridAdapterListener {
        void onButtonClicked(int position);
    }
}
