package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.netcancer.Ui.TouchDelegateComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * NOTE: Overloads a base healthy moment list content fragment to provide symptom reporting
 * specific tools such as the slider help questions etc.
 * */
public class HealthyMomentSymptomFragment extends HealthyMomentListContentFragment {

	/**
	 * Read only when no symptom is held yet, so a recreated view keeps the last symptom shown
	 * rather than this argument.
	 */
	public static final String ARGS_INITIAL_SYMPTOM = "HS_HEALTHY_MOMENT_INITIAL_SYMPTOM";
	/**
	 * Same key string that MedicationHealthyMoment writes as a literal, so the two must stay in
	 * step.
	 */
	public static final String ARGS_INITIAL_OBJECTIVE_ID = "HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID";

	// discrete levels of reporting
	private static final int SYMPTOM_NONE = 0;
	/**
	 * Label-button levels on the 0..numberOfValues scale. A tap sets progress to value * (int)
	 * mSeekValueDivider + 1.
	 */
	private static final int SYMPTOM_SOME = 5;
	private static final int SYMPTOM_BAD = 10;

	// storage for the previous symptom if the user nav's back and forth
	private String mPreviousSymptom = null;
	/**
	 * -1 means no objective was supplied; it is still sent on the entry as-is.
	 */
	private long mPreviousObjectiveID = -1;

	// the symptomatic report seek value divider
	private float mSeekValueDivider;
	// the service number of values
	private static final float numberOfValues = 10f;

	// the current symptom state
	private int mCurrentSymptomValue;

	// take input for the seek bar disable initially as we read from it to sync the UI
	private boolean mTakeInput = true;

	// set when input was turned off by onStop, so onStart can run a reset to turn it back on
	private boolean mInputStopped = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// -1 marks "no value chosen yet". The first slide after this plays the bubble animation.
		mCurrentSymptomValue = -1;
		// Input stays off until the reset tween in animateSeekBarReset ends, so its progress
		// changes are not taken as answers.
		mTakeInput = false;

		// inflate the view
		final View view = inflater.inflate(
				R.layout.fragment_healthy_moment_symptom, container, false);

		// cache the symptom label
		final TextView symptomLabel = (TextView) view
				.findViewById(R.id.healthy_moment_symptom_label);

		// setup our seek bar
		final SeekBar seekbar = (SeekBar) view
				.findViewById(R.id.healthy_moment_symptom_value);

		// generate our seek value divider
		mSeekValueDivider = seekbar.getMax() / numberOfValues;

		// do an initial setup (check arguments for symptom)
		if (mPreviousSymptom == null) {
            // getArguments() must not be null on first creation, or this throws.
            Bundle args = getArguments();
            if (args.containsKey(ARGS_INITIAL_SYMPTOM)) {
				symptomLabel.setText(args.getString(ARGS_INITIAL_SYMPTOM));
				mPreviousSymptom = args.getString(ARGS_INITIAL_SYMPTOM);
			}
			if (args.containsKey(ARGS_INITIAL_OBJECTIVE_ID)) {
				mPreviousObjectiveID = args.getLong(ARGS_INITIAL_OBJECTIVE_ID);
			}
		} else {
			// View recreated after back/forth navigation: show the symptom kept in the field.
			symptomLabel.setText(mPreviousSymptom);
		}

		// setup seek bar listener
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// emulated tap (end)
				selectionMade(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// sliding
				if (mTakeInput) {
					// if we are sliding we have a value divider
					int value = Math.round(progress / mSeekValueDivider);
					// Progress is mapped to 0..10 with rounding. With max 100 the divider is 10,
					// so progress 47 gives 4.7, which rounds to 5.
					if (value != mCurrentSymptomValue) {
						// if we have changed values affect the UI
						View bubbleView = view.findViewById(R.id.healthy_moment_symptom_icon);
						TextView bubbleLabel = (TextView) view
								.findViewById(R.id.healthy_moment_symptom_value_label);
						bubbleLabel.setText(String.valueOf(value));
						// animate the startup if we were init
						if (mCurrentSymptomValue == -1) {
							animateUserInput(bubbleView, bubbleLabel);
						}
					}
					mCurrentSymptomValue = value;
				}
			}
		});

		// animate in
		animateSymptomEnter(view, true);
		// The reset runs after the xlong transition delay, once the enter animation has had time
		// to play.
		animateSeekBarInit();

		// setup label touch buttons
		setupLabelButtons(view);

		// return the view
		return view;
	}

	@Override
    public void onStart() {
        super.onStart();
        if (mInputStopped) {
            mInputStopped = false;
            animateSeekBarReset();
        }
    }

	@Override
    public void onStop() {
        super.onStop();
        // Progress changes that arrive while stopped are not recorded. Input comes back only when
        // a reset tween ends.
        mTakeInput = false;
        mInputStopped = true;
    }

	/**
	 * Load the next symptom into this fragment (at whatever stage of animation it should currently be at)
	 */
    public void nextSymptom(String name, long objectiveID) {
    	mPreviousSymptom = name;
    	mPreviousObjectiveID = objectiveID;
    	// The stored symptom and objective are set first, so a view recreated mid-animation shows
    	// the new one.
    	animateSymptomSwitch(name, true);
		// need to reset our seek bar if we have a button tap
    	mCurrentSymptomValue = -1;
		// Clearing the value makes the next slide replay the bubble entry. The reset also blocks
		// input while it tweens.
		animateSeekBarReset();
    }
    
	/**
	 * Load the previous symptom into this fragment (at whatever stage of animation it should currently be at)
	 */
    public void previousSymptom(String name, long objectiveID) {
    	mPreviousSymptom = name;
    	mPreviousObjectiveID = objectiveID;
    	animateSymptomSwitch(name, false);
		// need to reset our seek bar again on a button tap
		mCurrentSymptomValue = -1;
		animateSeekBarReset();
    }
    
    private void setupLabelButtons(View view) {
		final View buttonContainer = view
				.findViewById(R.id.healthy_moment_symptom_seeker_labels);
		final View none = view
				.findViewById(R.id.healthy_moment_symptom_none);
		final View some = view
				.findViewById(R.id.healthy_moment_symptom_some);
		final View bad = view
				.findViewById(R.id.healthy_moment_symptom_bad);
		final TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(buttonContainer);
		// Posted so that layout has run before getHitRect; before layout the hit rects would be
		// empty.
		buttonContainer.post(new Runnable() {
			@Override
			public void run() {
				touchDelegateComposite.addDelegate(setupLabelButton(none, SYMPTOM_NONE));
				touchDelegateComposite.addDelegate(setupLabelButton(some, SYMPTOM_SOME));
				touchDelegateComposite.addDelegate(setupLabelButton(bad, SYMPTOM_BAD));
				// A view holds one touch delegate, so the three buttons share it through the
				// composite.
				buttonContainer.setTouchDelegate(touchDelegateComposite);
		    }
		});
    }
    
	private TouchDelegate setupLabelButton(View view, final int value) {
    	// expand the touch area for this button
    	final Rect buttonRect = new Rect();
    	view.getHitRect(buttonRect);
    	// Only the bottom edge grows, extending each label's touch area downward.
    	buttonRect.bottom += getResources().getInteger(
    			R.integer.healthy_moment_text_button_touch_expansion);
    	// make a delegate for this button
    	TouchDelegate delegate = new TouchDelegate(buttonRect, view);
    	// set this button's on click listener
    	view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The divider is truncated to int. With max 100, SOME gives 5 * 10 = 50. The +1
				// makes it 51, which is off the reset midpoint of max / 2 = 50, so setProgress
				// still reports a change. 51 / 10 rounds back to 5.
				final int seekValue = value * (int) mSeekValueDivider;
				final SeekBar seeker = (SeekBar) getView().findViewById(
						R.id.healthy_moment_symptom_value);
				// The value only updates if mTakeInput is true. During a reset tween the tap still
				// submits, using the old mCurrentSymptomValue.
				seeker.setProgress(seekValue + 1);
				// emulated tap
				selectionMade(true);
			}
		});
		// return our new delegate
		return delegate;
    }
    
    /**
     * mWorker runs the delay off the main thread, so the reset is posted back to the main looper
     * before it touches views.
     */
    protected void animateSeekBarInit() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
			         public void run() {
							animateSeekBarReset();
						}
			      });  
			}
		};
		mWorker.schedule(runnable, getResources().getInteger(
				R.integer.healthy_moment_transition_duration_xlong),
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Blocks input, tweens the bar back to max / 2, then re-enables input. If there is no view, or
	 * the tween is cancelled, input stays off.
	 */
	protected void animateSeekBarReset() {

		// prevent input while we tween
		mTakeInput = false;
    	
    	// cached view
    	final View view = getView();
    	
    	if (view != null) {
    		
    		// cache the seek bar
    		final SeekBar valueBar = (SeekBar) view
    			.findViewById(R.id.healthy_moment_symptom_value);
    		
    		// our seek value
    		ValueAnimator valueAnim = ValueAnimator.ofInt(
    				valueBar.getProgress(), valueBar.getMax() / 2);
    		valueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    		valueAnim.setDuration(getResources().getInteger(
    				R.integer.healthy_moment_transition_duration_short));
    		valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    			@Override
    			public void onAnimationUpdate(ValueAnimator animation) {
    				valueBar.setProgress((Integer) animation.getAnimatedValue());
    			}
    		});
    		valueAnim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// enable input for the seek bar after tweening
		    		mTakeInput = true;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
    		
    		// start our tweens
    		valueAnim.start();
    		
    	}
		
	}

	protected void animateSymptomSwitch(String content, boolean next) {

		// Requires the view to exist. Unlike animateSymptomEnter, there is no null check here.
		final View view = getView();

		// Views to cross fade
		final View question = view
				.findViewById(R.id.healthy_moment_symptom_question);
		final View detail = view.findViewById(R.id.healthy_moment_symptom_detail);
		final TextView entry = (TextView) view
				.findViewById(R.id.healthy_moment_symptom_label);
		final View value = view
				.findViewById(R.id.healthy_moment_symptom_value_label);
		final View bubble = view
				.findViewById(R.id.healthy_moment_symptom_icon);
		List<View> toSwapList = new ArrayList<View>();
		toSwapList.add(value);

		// generic content switch animation
		animateContentSwitch(content, next, question, detail, entry, bubble, toSwapList);
	}

	protected void animateSymptomEnter(View view, boolean upwards) {

		// some views might be null
		if (view == null) {
			return;
		}

		// Views to cross fade
		final View question = view
				.findViewById(R.id.healthy_moment_symptom_question);
		final View detail = view.findViewById(R.id.healthy_moment_symptom_detail);
		final View value = view
				.findViewById(R.id.healthy_moment_symptom_value_label);
		final View bubble = view
				.findViewById(R.id.healthy_moment_symptom_icon);

		List<View> toSwapList = new ArrayList<View>();
		toSwapList.add(value);

		// generic content enter animation
		animateContentEnter(upwards, question, detail, bubble, toSwapList);
	}
	
	/**
	 * Submits the current value after the long transition delay. Further calls inside that window
	 * are ignored because mDoubleTapPrevent stays true until the posted task clears it.
	 */
	protected void selectionMade(boolean emulated) {

		if (!mDoubleTapPrevent) {
			
			TextView text = (TextView) getView().findViewById(
					R.id.healthy_moment_symptom_value_label);
	
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
				         public void run() {

				        	// Read when the task runs, not when tapped. If no value is held
				        	// (-1), nothing is submitted.
				        	if (mCurrentSymptomValue == -1) {
				        		mDoubleTapPrevent = false;
				        		return;
				        	}
				        	// yield as the callback (transition)
							Entry entry = new SymptomEntry();
							entry.setValue(mCurrentSymptomValue);
							entry.setObjective_remote_id(mPreviousObjectiveID);
	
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
		
		mDoubleTapPrevent = true;
	}
    
}
