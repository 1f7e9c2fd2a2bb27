/*
 * Adapts a list of ToolItems into ToolsViewButton tiles and keeps an edit mode in which non-core
 * tools can be picked for removal. The last item works as a toggle: tapping it enters edit mode,
 * and in edit mode it is drawn as a done icon that leaves edit mode. The second-to-last item is
 * shrunk, and in edit mode it is also grayed out. Removal runs in two steps: a tap on a non-core
 * tool stores it and asks the listener to show an alert, and deleteTool later hands the stored
 * item to onRemoveTool. The tallest tile height is computed once and reported through maxHeight.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Tools;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsViewListAdapter extends RecyclerView.Adapter<ToolsViewButton> {

    private List<ToolItem> mToolItems;
    private ToolsViewOnItemClickListener mListener;
    /**
     * Read by both the bind code and the click handler. Every change is followed by
     * notifyDataSetChanged so that all tiles rebind with or without remove icons.
     */
    private boolean isEditModeEnabled = false;
    /**
     * Holds at most one item, because each new pick replaces the list instead of adding to it.
     */
    private List<ToolItem> mToolItemsToRemove = new ArrayList<>();
    /**
     * -1 marks "not computed yet". The value is cached for the adapter's lifetime, so names added
     * later do not change it.
     */
    private float maxViewHeight = -1;


    public ToolsViewListAdapter(List<ToolItem> toolItems, ToolsViewOnItemClickListener listener) {
        mToolItems = toolItems;
        mListener = listener;
    }

    public boolean isEditMode() {
        return isEditModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        isEditModeEnabled = editModeEnabled;
        notifyDataSetChanged();
    }

    @Override
    public ToolsViewButton onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.tools_view_button, parent, false);


        final ToolsViewButton holder = new ToolsViewButton(itemView);

        // Computed on the first holder creation. It is the icon height plus the measured height of
        // the longest name at tile width, and it is passed on to the listener.
        if (maxViewHeight == -1) {
            String longestName = getLongestName(mToolItems);
            maxViewHeight = ToolsViewButton.getIconHeight(parent.getContext()) + ToolsViewButton
                    .getTextHeight(parent.getContext(), longestName, (int)
                            parent.getContext().getResources().getDimension(R.dimen
                                    .tools_view_button_text_size), (int) parent.getContext()
                            .getResources().getDimension(R.dimen.tools_view_button_width),
                            Typeface.DEFAULT, (int) parent.getContext().getResources()
                                    .getDimension(R.dimen.tools_view_button_side_padding));


            if (mListener != null) mListener.maxHeight(maxViewHeight);
        }

        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be NO_POSITION while the holder is being removed or before a
                // pending layout pass. Such taps are ignored, as are all taps when there is no
                // listener.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || mListener == null) return;
                if (isEditModeEnabled) {
                    // Only non-core tools can be queued. The alert gives the listener the chance
                    // to confirm before deleteTool is called.
                    if (!mToolItems.get(position).isCore()) {
                        mToolItemsToRemove = new ArrayList<>();
                        mToolItemsToRemove.add(mToolItems.get(position));
                        mListener.showAlert(mToolItems.get(position));
                    } else {
                        // Only the last position leaves edit mode, and only if that item is core;
                        // taps on other core items in edit mode do nothing. Leaving also discards
                        // any pending removal.
                        if (position == mToolItems.size() - 1) {
                            isEditModeEnabled = false;
                            mListener.editMode(false);
                            notifyDataSetChanged();

                            if (mToolItemsToRemove.size() > 0) {
                                mToolItemsToRemove = new ArrayList<>();
                            }

                        }
                    }


                } else {
                    // Outside edit mode, the last item switches edit mode on instead of reporting
                    // a normal click.
                    if (position == mToolItems.size() - 1) {
                        isEditModeEnabled = true;
                        mListener.editMode(true);
                        notifyDataSetChanged();
                    } else {
                        mListener.onClick(mToolItems.get(position));
                    }
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ToolsViewButton holder, int position) {
        // setContent resets the tile before the per-position overrides below. It has to come first
        // because setRemoveIconVisible reads the bound item.
        holder.setContent(mToolItems.get(position));
        holder.setRemoveIconVisible(isEditModeEnabled);

        // In edit mode, the second-to-last tile gets light gray colors and no elevation; it is
        // always scaled to 0.7.
        if (position == mToolItems.size() - 2) {

            if (isEditModeEnabled) {
                int color = ContextCompat.getColor(holder.getContext(), R.color.light_gray);
                holder.setStrokeColor(color);
                holder.setIconColor(color);
                holder.setTextColor(color);
                holder.setElevation(0);
            }
            holder.setScale(0.7f);

        } else if (position == mToolItems.size() - 1) {

            // In edit mode, the last tile shows a done icon in the primary color with an empty
            // label. It is always scaled to 0.7 as well.
            if (isEditModeEnabled) {
                int lightGray = ContextCompat.getColor(holder.getContext(), R.color.light_gray);
                int primary = ContextCompat.getColor(holder.getContext(), R.color.myPrimaryColor);
                holder.setStrokeColor(lightGray);
                holder.setIcon(R.drawable.done);
                holder.setIconColor(primary);
                holder.setToolName("");
            }
            holder.setScale(0.7f);
        }
    }

    @Override
    public int getItemCount() {
        return mToolItems.size();
    }


    /**
     * Expects at least one item, since it starts from index 0. When lengths tie, the earliest name
     * is kept because the comparison is strict.
     */
    private String getLongestName(List<ToolItem> toolItems) {

        String longStr = toolItems.get(0).getToolName();

        for (int i = 1; i < toolItems.size(); i++) {
            if (longStr.length() < toolItems.get(i).getToolName().length()) {
                longStr = toolItems.get(i).getToolName();
            }
        }
        return longStr;
    }

    public boolean isToolItemsToRemove() {
        return mToolItemsToRemove.size() > 0;
    }

    /**
     * Does nothing unless a tool was queued by a tap in edit mode. The queue is emptied after the
     * listener is told, so a second call sends nothing.
     */
    public void deleteTool() {
        if (mToolItemsToRemove.size() > 0) {
            mListener.onRemoveTool(mToolItemsToRemove);
            mToolItemsToRemove = new ArrayList<>();
        }
    }

    public interface ToolsViewOnItemClickListener {
        void onClick(ToolItem viewId);

        void editMode(boolean enabled);

        void showAlert(ToolItem toolItem);

        void onRemoveTool(List<ToolItem> toolItems);

        void maxHeight(float size);


    }


}
