/*
 * Registers a native React Native view named RCStorylinesFragment, which inflates a layout and
 * remembers the creating context. JS then sends the "create" command (id 0), and receiveCommand
 * adds a new StorylinesFragment to the R.id.content container of the current activity. A view must
 * have been created before the command, since the context comes only from createViewInstance.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesFragment;

import java.util.Map;

public class StorylineViewManager extends SimpleViewManager<View> {

	private static final String REACT_CLASS = "RCStorylinesFragment";
	private static final int COMMAND_CREATE = 0;
	/**
	 * Holds only the most recent context; each new view instance overwrites it.
	 */
	private ThemedReactContext mContext = null;

	@Override
	public String getName() {
		return REACT_CLASS;
	}

	@ReactProp(name = "buttonText")
	public void setButtonText(View view, String text) {
	}

	@Override
	protected View createViewInstance(final ThemedReactContext context) {
		mContext = context;
		return (LinearLayout) LayoutInflater
				.from(context)
				.inflate(R.layout.react_view, null);
	}

	@Nullable
	@Override
	public Map<String, Integer> getCommandsMap() {
		// The command name "create" maps to the same id that receiveCommand switches on.
		return MapBuilder.of("create", COMMAND_CREATE);
	}

	@Override
	public void receiveCommand(View view, int commandId,
							   @Nullable ReadableArray args) {
		Log.d("Storyline", "receiveCommand: " + commandId);
		// Any other command id is ignored, and neither the view nor args is used.
		switch (commandId) {
			case COMMAND_CREATE:
				createFragment();
				break;
		}


	}

	private void createFragment() {

		StorylinesFragment fragment = new StorylinesFragment();
		// Each create adds another fragment. The activity is cast to FragmentActivity, and the
		// fragment goes into R.id.content rather than into the view this manager returned.
		if((mContext != null) && (mContext.getCurrentActivity() != null)) {
			((FragmentActivity) mContext.getCurrentActivity()).getSupportFragmentManager().beginTransaction()
					.add(R.id.content, fragment).commit();
		}
	}
}
