/*
 * Feeds a RecyclerView with storyline rows: each BaseDataItem's view type is the ordinal of a
 * BaseItemType, which picks the holder class to create and the bind call it gets. setDataItems
 * keeps two lists, one with every row and one without archived medication rows, headers and
 * titles. A static flag shared by every registered adapter chooses which list is shown.
 * toggleOther flips that flag and refreshes each adapter in ADAPTERS, so adapters must be
 * registered to follow the toggle and unregistered to leave the static set.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.ArchivedMedicationHeaderItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.ArchivedTitleItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.BaseItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.HeaderItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.InvitationItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.MedicationItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.MoodItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.OtherMedicationHeaderItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.SymptomItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.TitleItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.ViewMoreItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.VitalItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedMedicationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedMedicationHeaderDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedTitleDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.BaseDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.BaseDataItem.BaseItemType;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.HeaderDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.InvitationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.MedicationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.MoodDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.OtherMedicationHeaderDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.SymptomDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.TitleDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.VitalDataItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StorylinesAdapter extends RecyclerView.Adapter<BaseItem> {

    /**
     * Static registry of adapters that toggleOther refreshes; a HashSet holds strong references,
     * so each adapter stays reachable here until it is unregistered.
     */
    public final static Set<StorylinesAdapter> ADAPTERS = new HashSet<>();
    /**
     * Shared by all adapters: true shows the list without archived rows, and since it starts true,
     * archived items stay hidden until the first toggle.
     */
    private static boolean mIsToggled = true;

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Full copy of the last list passed to setDataItems.
     */
    private ArrayList<BaseDataItem> mUntoggledItems = new ArrayList<>();
    /**
     * The list the RecyclerView reads from; it is the same object as one of the other two lists,
     * not a copy.
     */
    private ArrayList<BaseDataItem> mDataItems = new ArrayList<>();
    /**
     * mUntoggledItems with the archived view types filtered out.
     */
    private ArrayList<BaseDataItem> mToggledItems = new ArrayList<>();

    /**
     * Handed, together with the column count, to the factories of the mood, symptom, vital and
     * medication holders.
     */
    private final int mRightMostOffset;
    private final int mNumberOfColumns;

    public StorylinesAdapter(Context context, LayoutInflater layoutInflater, int rightMostOffset, int numberOfColumns) {
        mLayoutInflater = layoutInflater;
        mContext = context;
        mRightMostOffset = rightMostOffset;
        mNumberOfColumns = numberOfColumns;
    }

    @Override
    public BaseItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a BaseItemType ordinal taken from getItemViewType; a value outside the
        // enum's range makes this index throw.
        BaseItemType itemType = BaseItemType.values()[viewType];
        switch (itemType) {
            case header:
                return HeaderItem.newItem(mLayoutInflater, parent);
            case title:
                return TitleItem.newItem(mLayoutInflater, parent);
            case mood:
                return MoodItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns, mRightMostOffset);
            case symptom:
                return SymptomItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns, mRightMostOffset);
            case vital:
                return VitalItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns, mRightMostOffset);
            case medication:
            // Archived medications reuse the medication holder, and onBindViewHolder passes them
            // an ArchivedMedicationDataItem instead.
            case archivedMedication:
                return MedicationItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns, mRightMostOffset);
            case view_more:
                return ViewMoreItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns);
            case otherMedicationHeader:
                return OtherMedicationHeaderItem.newItem(mContext, mLayoutInflater, parent);
            case archivedMedicationHeader:
                return ArchivedMedicationHeaderItem.newItem(mLayoutInflater, parent);
            case invitation:
                return InvitationItem.newItem(mContext, mLayoutInflater, parent);
            case archivedTitle:
                return ArchivedTitleItem.newItem(mLayoutInflater, parent);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseItem holder, int position) {
        // The type is read again from the current list, so each cast below holds only because
        // RecyclerView reuses a holder solely for rows of the view type it was created for.
        int viewType = getItemViewType(position);
        BaseItemType itemType = BaseItemType.values()[viewType];
        BaseDataItem item = mDataItems.get(position);
        switch (itemType) {
            case header:
                ((HeaderItem)holder).bind((HeaderDataItem)item);
                break;
            case title:
                ((TitleItem)holder).bind((TitleDataItem) item);
                break;
            case mood:
                ((MoodItem)holder).bind((MoodDataItem)item);
                break;
            case symptom:
                ((SymptomItem)holder).bind((SymptomDataItem)item);
                break;
            case vital:
                ((VitalItem)holder).bind(mContext, (VitalDataItem)item);
                break;
            case medication:
                ((MedicationItem)holder).bind((MedicationDataItem)item);
                break;
            case archivedMedication:
                ((MedicationItem)holder).bind((ArchivedMedicationDataItem)item);
                break;
            case view_more:
                ((ViewMoreItem)holder).bind();
                break;
            case otherMedicationHeader:
                ((OtherMedicationHeaderItem)holder).bind((OtherMedicationHeaderDataItem)item, mIsToggled);
                break;
            case archivedMedicationHeader:
                ((ArchivedMedicationHeaderItem)holder).bind((ArchivedMedicationHeaderDataItem)item);
                break;
            case invitation:
                ((InvitationItem)holder).bind((InvitationDataItem)item);
                break;
            case archivedTitle:
                ((ArchivedTitleItem)holder).bind((ArchivedTitleDataItem)item);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the same number later decoded with BaseItemType.values(), in
        // both onCreateViewHolder and onBindViewHolder.
        return mDataItems.get(position).getItemViewtype();
    }

    @Override
    public int getItemCount() {
        return mDataItems.size();
    }

    /**
     * Copies the given list so later changes to the caller's list do not reach the adapter; null
     * is treated as an empty list.
     */
    public void setDataItems(List<BaseDataItem> data) {

        if (data == null) {
            mUntoggledItems = new ArrayList<>();
        } else {
            mUntoggledItems = new ArrayList<>(data);
        }

        // The toggled list leaves out all archived entries
        mToggledItems = new ArrayList<>();
        // Each item's view type is decoded as in onCreateViewHolder, and only the three archived
        // types are dropped; for example, 5 rows of which 2 are archived give a toggled list of 3.
        for (BaseDataItem item : mUntoggledItems) {
            int viewType = item.getItemViewtype();
            BaseItemType itemType = BaseItemType.values()[viewType];
            switch (itemType) {
                case archivedMedication:
                case archivedMedicationHeader:
                case archivedTitle:
                    break;
                default:
                    mToggledItems.add(item);
                    break;

            }

        }
        // Publishes whichever list the current flag selects.
        setDataItems();
    }

    /**
     * Points mDataItems at one of the prepared lists without rebuilding either, so a toggle costs
     * no filtering.
     */
    private void setDataItems() {
        if (mIsToggled) {
            mDataItems = mToggledItems;
        } else {
            mDataItems = mUntoggledItems;
        }
        // The swap can change both count and positions, so a full data-set change is signalled;
        // without it the view would not redraw against the new list.
        notifyDataSetChanged();
    }

    /**
     * An adapter missing from ADAPTERS keeps its old list until its next setDataItems call, which
     * then reads the new flag.
     */
    public static void toggleOther() {
        mIsToggled = !mIsToggled;

        for (StorylinesAdapter adapter : ADAPTERS) {
            adapter.setDataItems();
        }
    }

    public static void regisgterStorylinesAdapter(StorylinesAdapter adapter) {
        // Registering twice leaves a single entry; membership follows the adapter's equals and
        // hashCode.
        if (ADAPTERS.contains(adapter)) return;
        ADAPTERS.add(adapter);
    }

    /**
     * Must be called once the adapter's screen goes away; otherwise the static set keeps the
     * adapter, its Context and its inflater reachable, and toggleOther keeps notifying it.
     */
    public static void unregisgterStorylinesAdapter(StorylinesAdapter adapter) {
        if (!ADAPTERS.contains(adapter)) return;
        ADAPTERS.remove(adapter);
    }
}
