/*
 * FrameLayout that hosts the cards RecyclerView and links its adapter to an outside
 * CardContainerListener. setContent finds the RecyclerView on first use and installs a fresh
 * adapter. Adapter callbacks pass card completions, reminder postponement and tool links straight
 * through to the listener. Scroll requests from the adapter are turned into smooth scrolls that
 * bring an expanding card into view, and content height changes are reported together with the
 * current scroll range. setListener must be called before any adapter event arrives, because each
 * callback uses mListener directly.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialogReceiver;

import java.util.List;

public class ScrollableCardContainer extends FrameLayout {

    private ScrollableCardContainerAdapter mAdapter;

    private CardContainerListener mListener;
    private RecyclerView mRecyclerView;

    /**
     * Defaults to 0; it is the margin used by scrollIntoView().
     */
    int padding;

    private ScrollableCardContainerAdapter.AdapterListener mAdapterListener = new ScrollableCardContainerAdapter.AdapterListener() {
        @Override
        public void showWebViewForTool(String s) {
            mListener.showWebViewForTool(s);
        }

        @Override
        public void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective, Entry entry) {
            mListener.onMedicationCardCompleted(quest, reminder, objective, entry);
        }

        @Override
        public void onSymptomCardCompleted(Quest quest, Objective objective, Entry entry) {
            mListener.onSymptomCardCompleted(quest, objective, entry);
        }

        @Override
        public void onMoodCardCompleted(Quest quest, Objective objective, Entry entry) {
            mListener.onMoodCardCompleted(quest, objective, entry);
        }

        @Override
        public void postponeMedicationReminder(int postponeBy, Reminder mReminder,
                                               Quest mQuest, Objective mObjective) {
            mListener.postponeMedicationReminder(postponeBy, mReminder,mQuest,mObjective);
        }

        @Override
        public void scrollView(float x, float y) {
            Rect viewRect = new Rect();
            // The RecyclerView's drawing rect gives the visible area that the requested position
            // is compared against.
            mRecyclerView.getDrawingRect(viewRect);
            scrollIntoView(viewRect,x, y);

        }

        @Override
        public void onContentHeightChange(boolean fullyExpanded) {
            onRecyclerViewScrollRangeChange(fullyExpanded);
        }
    };

    public ScrollableCardContainer(Context context) {
        super(context);
    }

    public ScrollableCardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CardContainerListener listener) {
        mListener = listener;
    }

    /**
     * True only after setContent has installed an adapter that reports at least one item.
     */
    public boolean hasContent(){
        return getCount() > 0;
    }

    public int getCount() {
        // Returns 0 before the first setContent, because no adapter exists yet.
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    public void setContent(List<CardContainerItem> cardMap){
        // Any open dialogs are closed before the adapter is replaced.
        BaseDialogReceiver.closeDialogs(getContext());
        // The RecyclerView child must exist by the first call; the null check also makes sure the
        // spacing decoration is added only once, so repeated setContent calls do not stack extra
        // space.
        if(mRecyclerView == null){
            mRecyclerView = findViewById(R.id.cardsRecyclerView);
            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration( (int)getResources().getDimension(R.dimen.card_container_margin_side)));
        }

        // Each call builds a new adapter over the given list rather than updating the current one.
        mAdapter = new ScrollableCardContainerAdapter(cardMap, mAdapterListener, getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.notifyDataSetChanged();
    }


    public void onRecyclerViewScrollRangeChange(boolean fullyExpanded) {
        // Passes the RecyclerView's total vertical scroll range so the listener can size around
        // the full content.
        mListener.onContentChange(fullyExpanded, mRecyclerView.computeVerticalScrollRange());
    }

    private void scrollIntoView(Rect rect, float x, float y) {
        // Example with padding 0 and a rect from top 0 to bottom 1000: y = 1200 gives pos = 200,
        // which stays under the 1000 cap; with x = 800 the list scrolls by 200, but with x = 100
        // the check 100 - 200 > 0 fails and it scrolls by x - top - padding = 100.
        if (y > rect.bottom - padding * 2) {
            float pos = y - rect.bottom + padding*2;
            float viewLen = rect.bottom - rect.top;
            // Caps the scroll at one full view height.
            if(pos > viewLen) pos = viewLen;
            if (x - pos > rect.top) {
                mRecyclerView.smoothScrollBy(0, (int) pos);
            } else {
                mRecyclerView.smoothScrollBy(0, (int) (x - rect.top - padding));
            }
        }
        // The listener is told about the expansion whether or not any scroll took place.
        mListener.onCardExpand();
    }

    public interface CardContainerListener {
        void onContentChange(boolean fullyExpanded, float scrollRange);
        void showWebViewForTool(String s);
        void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective, Entry entry);
        void onSymptomCardCompleted(Quest quest, Objective objective, Entry entry);
        void onMoodCardCompleted(Quest quest, Objective objective, Entry entry);
        void postponeMedicationReminder(int minutesToPostpone, Reminder mReminder, Quest mQuest, Objective mObjective);
        void onCardExpand();

    }
}
