/*
 * Shows the storylines screen by placing a single FiveDaysStorylinesFragment, set to the last page
 * number, into its Layout_container through the child fragment manager. While its view exists it
 * keeps a receiver registered for the cards-synced action, and each resume starts a card sync. The
 * days-per-page count comes from the activity's column count when the fragment is created.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.netcancer.Ui.CalendarEntryFragment;

import org.json.JSONObject;

public class StorylinesFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Page count shared with StorylinesPagerAdapter.getCount; pages are numbered 0 to 99.
     */
    public static final int NUM_PAGES = 100;
    private ViewPager mPager;

    private boolean mResumed = false;
    private boolean mPageShown = false;
    /**
     * Default of 5 until onCreate replaces it with CalendarEntryFragment's column count for the
     * activity.
     */
    private int mDaysInAPage = 5;

    private JSONObject mEventProps = new JSONObject();
    private StorylinesPagerAdapter mStorylinesPagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDaysInAPage = CalendarEntryFragment.calculateNumberOfColumns(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_storylines, container, false);
        getArguments();
        getChildFragmentManager();
        FiveDaysStorylinesFragment fragment = new FiveDaysStorylinesFragment();
        // The page that ends today, as StorylinesPagerAdapter numbers its pages.
        Bundle args = new Bundle();
        args.putInt(FiveDaysStorylinesFragment.ARGS_PAGE_NUMBER, NUM_PAGES - 1);
        fragment.setArguments(args);

        // Uses the child fragment manager, so the page lives in this fragment's Layout_container
        // and comes back with a recreated view. It is added once per fragment instance.
        FragmentManager fragmentManager = getChildFragmentManager();

        // Keeps the page from being added twice. After a recreation savedInstanceState is non-null
        // and the child manager restores the page itself, and mPageShown stops a repeat while this
        // instance creates its view again.
        if (!mPageShown && savedInstanceState == null) {
            mPageShown = true;
            fragmentManager.beginTransaction()
                    .replace(R.id.Layout_container, fragment, "findThisFragment")
                    .addToBackStack(null)
                    .commit();
        }

        IntentFilter filter = new IntentFilter("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNCED");
        // Registered on every view creation and unregistered in onDestroyView, so each
        // registration is paired with one view lifetime.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        return mRootView;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a card sync each time the fragment resumes, not only the first time.
        CardsSyncHelper.syncCards(getActivity());
        mResumed = true;
    }

    public void setText (String text) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (!mResumed) {

        }


    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void goToPage(int page) {

    }
}
