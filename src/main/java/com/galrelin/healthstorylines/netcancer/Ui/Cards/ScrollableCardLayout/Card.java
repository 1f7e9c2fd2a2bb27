/*
 * Base card view that inflates card_layout into itself and places the subclass's content view
 * inside the card's content container while the card is being built. Subclasses supply that
 * content through getContent(), and they can show or hide the card's divider.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;

public abstract class Card extends RelativeLayout {

    private RelativeLayout mCardContentContainer;
    private View mDivider;

    public Card(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public Card(Context context) {
        super(context);
        init();
    }

    /**
     * getContent() is called here, inside the superclass constructor, so a subclass's getContent()
     * must not rely on fields that the subclass's own constructor sets, because they are still
     * unset at this point.
     */
    private void init(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.card_layout, this, true);

        mCardContentContainer = findViewById(R.id.card_content_container);
        mDivider = findViewById(R.id.divider);

        mCardContentContainer.addView(getContent());
    }

    protected  void setDividerVisibility(int visibility){
        mDivider.setVisibility(visibility);
    }

    @Override
    public void setClickable(boolean clickable) {
        // The flag is applied to this view first and then passed to
        // CardsHelper.setChildrenClickable so that the inner views follow it too.
        super.setClickable(clickable);
        CardsHelper.setChildrenClickable(this, clickable);
    }

    public abstract View getContent();
}
