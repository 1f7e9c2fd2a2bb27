/*
 * Binds one onboarding page into a RecyclerView row. getView inflates the row layout, and the
 * constructor looks up its title, message, image and button views once. setContent fills those
 * views from an OnboardingItem and remembers the item. Pressing the button reports that remembered
 * item to the listener set with setListener, so the owner learns which page was dismissed.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;

public class OnboardingCard extends RecyclerView.ViewHolder {

    private View                        mItemView;
    private OnboardingCardListener      mListener;
    private TextView                    mMessage;
    private TextView                    mTitle;
    private View                        mButton;
    private ImageView                   mImage;
    private OnboardingItem              mOnboardingItem;

    public OnboardingCard(View itemView) {
        super(itemView);
        mItemView = itemView;
        init(mItemView);
    }

    /**
     * Inflates without attaching to parent, because RecyclerView attaches the returned row itself;
     * parent is still passed so the layout's own layout parameters apply.
     */
    public static View getView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.onboarding_layout, parent, false);
    }

    private void init(View itemView) {
        mMessage = itemView.findViewById(R.id.message);
        mTitle = itemView.findViewById(R.id.title);
        mImage = itemView.findViewById(R.id.image);
        mButton = itemView.findViewById(R.id.gotIt);
        
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; with none set, the press is ignored. The item passed
                // is whatever setContent last stored, or null if setContent was never called.
                if(mListener != null) {
                    mListener.onDoneListener(mOnboardingItem);
                }
            }
        });
    }

    public void setContent(OnboardingItem item) {
        mOnboardingItem = item;
        mMessage.setText(item.getMessage());
        mTitle.setText(item.getTitle());
        mImage.setImageResource(item.getImageResource());
        // The title doubles as the row's accessibility description.
        mItemView.setContentDescription(item.getTitle());
    }


    public interface OnboardingCardListener {
        public void onDoneListener(OnboardingItem item);
    }

    public void setListener(OnboardingCardListener mListener) {
        this.mListener = mListener;
    }
}
