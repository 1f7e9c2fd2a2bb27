/*
 * RecyclerView view holder for a collapsible group of cards. The header shows a type name, a time
 * and an edit button, and an arrow marks the state. Tapping the header shows or hides the
 * content-and-footer section through ExpandableViewHoldersUtil and turns the arrow. Cards sit in a
 * vertical container with the footer kept last, and they can be added, pulled out by class name
 * for reuse, or removed with an animation. Subclasses supply the title, the colour, the bound item
 * and the reactions to toggle and edit.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.anim.ExpandableViewHoldersUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CardContainer<T extends CardContainerItem> extends RecyclerView.ViewHolder {

    private RelativeLayout mHeader;
    private View mFooter;
    private TextView mContainerTypeName;
    private TextView mCardTime;
    private ImageView mEditButton;
    private LinearLayout mCardContainer;
    private LinearLayout mContentAndFooter;
    private View mArrow;
    private View mDivider;

    private Context mContext;

    public CardContainer(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        init(itemView);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself.
     */
    public static View getView(ViewGroup parent){
        return LayoutInflater.
                from(parent.getContext()).inflate(R.layout.card_container_layout, parent, false);
    }

    /**
     * Runs from the constructor, so the subclass's getContainerTypeName() and getColor() are
     * called before the subclass constructor has set its own fields.
     */
    private void init(View parent){

        mHeader = parent.findViewById(R.id.header);
        mFooter = parent.findViewById(R.id.footer);

        mContainerTypeName = parent.findViewById(R.id.containerTypeName);
        mCardTime = parent.findViewById(R.id.iconText);
        mEditButton = parent.findViewById(R.id.editButton);
        mCardContainer = parent.findViewById(R.id.cardContainer);
        mContentAndFooter = parent.findViewById(R.id.contentAndFooter);

        mArrow = parent.findViewById(R.id.arrow);
        mDivider = parent.findViewById(R.id.divider);

        mContainerTypeName.setText(getContainerTypeName(mContext));

        // getColor() returns a colour resource id, which ContextCompat resolves to an ARGB value
        // for the header and footer backgrounds.
        setColor(ContextCompat.getColor(mContext,getColor()));

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditButtonClicked();
            }
        });

        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContent();
            }
        });
    }

    /**
     * The visibility of the content section is the only expanded/collapsed state kept here: GONE
     * counts as collapsed, and any other value counts as expanded.
     */
    private void toggleContent(){
        if(mContentAndFooter.getVisibility() == View.GONE){
            setExpanded(true, true);
        }else{
            setExpanded(false, true);
        }
    }

    /**
     * onContentToggled fires only for animated changes, so user taps notify the subclass while
     * non-animated calls through setContainerExpanded (for example when a view is rebound) do not.
     */
    private void setExpanded(boolean expanded, final boolean animate){
        if(expanded) {
            ExpandableViewHoldersUtil.openViewHolder(this, mContentAndFooter, animate, new ExpandableViewHoldersUtil.ExpandableViewHolderListener() {
                @Override
                public void onAnimationEnd() {
                    if(animate){
                        onContentToggled(true);
                    }
                }
            });
            rotateArrow(true, animate);
        }else{
            ExpandableViewHoldersUtil.closeViewHolder(this, mContentAndFooter, animate, new ExpandableViewHoldersUtil.ExpandableViewHolderListener() {
                @Override
                public void onAnimationEnd() {
                    if(animate) {
                        onContentToggled(false);
                    }
                }
            });
            rotateArrow(false, animate);
        }
    }

    /**
     * The arrow points down at 0 degrees when collapsed and turns to 180 degrees when expanded,
     * with a 500 ms animation when animate is true.
     */
    private void rotateArrow(boolean open, boolean animate){
        if(animate) {
            AnimationHelper.getRotateAnimator(mArrow, open, 500).start();
        }else{
            mArrow.setRotation(open ? 180 : 0);
        }
    }

    public abstract int getColor();

    private void setColor(int color){
        mHeader.setBackgroundColor(color);
        mFooter.setBackgroundColor(color);
    }

    public void setReminderTime(String reminderTime){
        mCardTime.setText(reminderTime);
    }

    public void addView(View view) {
        //Inserts before the last view if it is not a card (the footer), otherwise appends
        LinearLayout container = mCardContainer;
        // With children [cardA, cardB, footer] the last child is not a Card, so the new view goes
        // in at index 2, ahead of the footer; with no children getChildAt returns null and the
        // view is appended.
        View lastView = container.getChildAt(container.getChildCount() - 1);
        if (lastView != null && !(lastView instanceof Card)) {
            container.addView(view, container.getChildCount() - 1);
        } else {
            container.addView(view);
        }
    }

    /**
     * Matches the exact simple class name, so subclasses of the named card are not collected.
     */
    public List<View> recycleViews(String cardSimpleName){
        int cardCount = mCardContainer.getChildCount();
        List<View> views = new ArrayList<>();
        for(int i=0;i<cardCount;i++){
            View view = mCardContainer.getChildAt(i);
            if(view.getClass().getSimpleName().equals(cardSimpleName)){
                views.add(view);
            }
        }

        // Removal happens in a second pass because removing children inside the index loop would
        // shift later children down and skip some of them.
        for(View view : views){
            mCardContainer.removeView(view);
        }

        return views;
    }

    public void setFooter(View footer) {
        // Appends at the end, which is the position addView then keeps new cards in front of, as
        // long as the footer is not a Card.
        mCardContainer.addView(footer, mCardContainer.getChildCount());
    }

    public void removeCard(final View cardView) {
        // Clicks are turned off at once so the card cannot be used again during the 300 ms wait
        // before it is removed.
        cardView.setClickable(false);
        // When the container has only one child, nothing is removed and the card simply stays
        // unclickable.
        if (mCardContainer.getChildCount() > 1) {
            mCardContainer.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransitionSet transitionSet = new TransitionSet();
                    transitionSet.addTransition(new ChangeBounds());
                    transitionSet.addTransition(new Fade());
                    transitionSet.setDuration(300);
                    // The transition is begun on the content-and-footer section so that the
                    // remaining cards and the footer slide into the gap while the removed card
                    // fades out.
                    TransitionManager.beginDelayedTransition(mContentAndFooter, transitionSet);

                    mCardContainer.removeView(cardView);
                }
            }, 300);
        }
    }

    public abstract String getContainerTypeName(Context context);
    public abstract void setItem(T t);

    public abstract void onContentToggled(boolean expanded);
    public abstract void onEditButtonClicked();

    protected void setContainerExpanded(boolean expanded, boolean animate){
        setExpanded(expanded, animate);
    }

    protected void setEditDisabled(){
        mEditButton.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
    }

    protected void setCardTimeVisibility(int visibility){
        mCardTime.setVisibility(visibility);
    }

    public static String getFormattedUrl(String tool, long objectiveId, Context context){
        // Fills the tool_url_format string resource with the tool name and the objective id
        // written as a decimal string.
        return String.format(context.getResources().getString(R.string.tool_url_format),
                tool, Long.toString(objectiveId));
    }

    public interface CardContainerListener{
        void onContentToggled(View holderView, CardContainerItem cardItem, boolean expanded);
        void showWebView(String url);
    }
}
