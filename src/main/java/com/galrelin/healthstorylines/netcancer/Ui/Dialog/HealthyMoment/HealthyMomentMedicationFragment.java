package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication.MedicationReminderCardButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * NOTE: Overloads a base healthy moment list content fragment to ask, one medication at a time,
 * whether each of today's medications was taken or skipped.
 * */
public class HealthyMomentMedicationFragment extends HealthyMomentListContentFragment {

	/**
	 * Key strings written by MedicationHealthyMoment as literals. They are read only when no
	 * medication is held yet, so a recreated view keeps the last medication shown.
	 */
	public static final String ARGS_INITIAL_MED = "HS_HEALTHY_MOMENT_INITIAL_MED";
	public static final String ARGS_INITIAL_OBJECTIVE_ID = "HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID";
	public static final String ARGS_INITIAL_MED_REMINDER_TIME = "HS_HEALTHY_MOMENT_INITIAL_MED_REMINDER_TIME";

	// the medication shown, its objective and its reminder time (ISO 8601, null without one)
	private String mMedication = null;
	private long mObjectiveID = -1;
	private String mReminderTime = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(
				R.layout.fragment_healthy_moment_medication, container, false);

		if (mMedication == null) {
			Bundle args = getArguments();
			if (args != null) {
				mMedication = args.getString(ARGS_INITIAL_MED);
				mObjectiveID = args.getLong(ARGS_INITIAL_OBJECTIVE_ID, -1);
				mReminderTime = args.getString(ARGS_INITIAL_MED_REMINDER_TIME);
			}
		}
		((TextView) view.findViewById(R.id.healthy_moment_medication_label)).setText(getEntryText());

		setupButton(view, R.id.healthy_moment_medication_taken, R.color.medication_taken,
				MedicationEntry.MedicationEntryStatus.TAKEN);
		setupButton(view, R.id.healthy_moment_medication_skipped, R.color.medication_skip,
				MedicationEntry.MedicationEntryStatus.SKIPPED);

		List<View> toSwapList = new ArrayList<View>();
		toSwapList.add(view.findViewById(R.id.healthy_moment_medication_value_label));
		animateContentEnter(true, view.findViewById(R.id.healthy_moment_medication_question),
				view.findViewById(R.id.healthy_moment_medication_detail),
				view.findViewById(R.id.healthy_moment_medication_icon), toSwapList);

		return view;
	}

	/**
	 * Load the next medication into this fragment
	 */
	public void nextMedication(String medication, long objectiveId, String reminderTime) {
		setMedication(medication, objectiveId, reminderTime);
		animateMedicationSwitch(true);
	}

	/**
	 * Load the previous medication into this fragment
	 */
	public void previousMedication(String medication, long objectiveId, String reminderTime) {
		setMedication(medication, objectiveId, reminderTime);
		animateMedicationSwitch(false);
	}

	private void setMedication(String medication, long objectiveId, String reminderTime) {
		mMedication = medication;
		mObjectiveID = objectiveId;
		mReminderTime = reminderTime;
	}

	/**
	 * The medication name, with its reminder time of day on a second line when it has one.
	 */
	private String getEntryText() {
		String time = CardsHelper.getFormattedTime(mReminderTime, getActivity());
		return time == null ? mMedication : mMedication + "\n" + time;
	}

	private void setupButton(View view, int buttonId, int colorId,
			final MedicationEntry.MedicationEntryStatus status) {
		MedicationReminderCardButton button = (MedicationReminderCardButton) view.findViewById(buttonId);
		button.setColor(colorId, R.color.menu_font_color);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionMade(status);
			}
		});
	}

	private void animateMedicationSwitch(boolean next) {

		// Without a view the new medication is shown when the view is made.
		final View view = getView();
		if (view == null) {
			return;
		}

		List<View> toSwapList = new ArrayList<View>();
		toSwapList.add(view.findViewById(R.id.healthy_moment_medication_value_label));
		animateContentSwitch(getEntryText(), next,
				view.findViewById(R.id.healthy_moment_medication_question),
				view.findViewById(R.id.healthy_moment_medication_detail),
				(TextView) view.findViewById(R.id.healthy_moment_medication_label),
				view.findViewById(R.id.healthy_moment_medication_icon), toSwapList);
	}

	/**
	 * Shows the choice in the bubble and hands the entry on after the long transition delay.
	 * Further taps inside that window are ignored.
	 */
	private void selectionMade(MedicationEntry.MedicationEntryStatus status) {

		if (mDoubleTapPrevent) {
			return;
		}
		mDoubleTapPrevent = true;

		View view = getView();
		TextView bubbleLabel = (TextView) view.findViewById(R.id.healthy_moment_medication_value_label);
		bubbleLabel.setText(status == MedicationEntry.MedicationEntryStatus.TAKEN
				? R.string.storylines_taken : R.string.storylines_skipped);
		animateUserInput(view.findViewById(R.id.healthy_moment_medication_icon), bubbleLabel);

		// Built now, since the medication shown changes once the entry is handed on.
		final MedicationEntry entry = new MedicationEntry(mObjectiveID, status, null, mReminderTime);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						mDoubleTapPrevent = false;
						mCallback.next(entry);
					}
				});
			}
		};
		mWorker.schedule(runnable, getResources().getInteger(
				R.integer.healthy_moment_transition_duration_long),
				TimeUnit.MILLISECONDS);
	}

}
