/*
 * Custom button that inflates an icon, a label and a background into itself and switches their
 * looks with the view's selected state. The XML constructor reads the name and icon attributes
 * before init, so init can use them. setColor then replaces the background and icon drawables with
 * ones built from the given colors.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialog;

/** A Medication Card Button will Show Name and Icon*/
public class MedicationReminderCardButton extends RelativeLayout {

    private TextView mName;
    private View mIcon;
    private View mBackground;

    private String mButtonName;
    /**
     * Resource id of the icon; it is 0 when the XML attribute is missing and stays -1 with the
     * code-only constructor.
     */
    private int mIconId = -1;
    private int mSelectedColor = -1;

    public MedicationReminderCardButton(Context context) {
        super(context);
        init();
    }

    public MedicationReminderCardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // read xml attributes
        TypedArray styledAttributes =
                getContext().obtainStyledAttributes(attrs, R.styleable.MedicationReminderCardButton, 0, 0);

        mButtonName = styledAttributes.getString(R.styleable.MedicationReminderCardButton_buttonName);
        //Icon
        mIconId = styledAttributes.getResourceId(R.styleable.MedicationReminderCardButton_buttonIcon, 0);
        //Background Icon
        int backgroundID = styledAttributes.getResourceId(R.styleable.MedicationReminderCardButton_buttonBackground, 0);

        styledAttributes.recycle();

        init();
    }

    /** this method sets the color to the button based on available resources */
    public void setColor(int selectedResourceColor, int unSelectedResourceColor) {

        mSelectedColor = selectedResourceColor;

        //Set the name color
        mName.setTextColor(BaseDialog.getColorStateList(unSelectedResourceColor, mSelectedColor, getContext()));

        Drawable backgroundSelector = new CardSelectorDrawable(mSelectedColor, unSelectedResourceColor, R.drawable.medication_card_button_missed,
                R.drawable.medication_card_button_unselected, getContext());
        mBackground.setBackground(backgroundSelector);

        Drawable iconSelector = new CardSelectorDrawable(android.R.color.white, unSelectedResourceColor, mIconId, getContext());
        mIcon.setBackground(iconSelector);

    }

    /**
     * Builds the icon drawable with the default unselected color, which setColor later replaces. A
     * null button name shows as empty text.
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.medication_card_button, this, true);

        mIcon  = findViewById(R.id.icon);
        mName = (TextView)findViewById(R.id.buttonText);
        mBackground = findViewById(R.id.background);

        Drawable iconSelector = new CardSelectorDrawable(android.R.color.white, R.color.menu_font_color, mIconId, getContext());
        mIcon.setBackground(iconSelector);

        mName.setText(mButtonName == null ? "" : mButtonName);
    }

    /**
     * Setter methods to set strings in the view
     * @param name String set name of the button
     */
    public void setmName(String name) {
        mName.setText(name);
    }

    /**
     * Hides the three child views with GONE, so they take no space, but leaves this layout itself
     * visible.
     */
    public void hide() {
        mName.setVisibility(GONE);
        mIcon.setVisibility(GONE);
        mBackground.setVisibility(GONE);
    }

}
