/*
 * Shows a completion dialog with no title bar and a button that dismisses it. In its top message,
 * the "100%" text is drawn in the primary color at one and a half times the normal size. Both
 * constructors run the same setup; the second only passes a theme.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;

public class ProgressCompleteDialog extends Dialog {

    private TextView mMessage;
    private View mButton;

    public ProgressCompleteDialog(@NonNull Context context) {
        super(context);
        this.init();
    }

    public ProgressCompleteDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.init();
    }

    private void init() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_complete);


        String msg = this.getContext().getString(R.string.dialog_complete_top_message);
        // The four-character span starts at the first "100%" in the localized message, so every
        // translation of that string must contain it exactly as written.
        int startIndex = msg.indexOf("100%");
        SpannableString str = new SpannableString(msg);

        // Flag 0 is passed as the span mode, and both spans cover the same range, so the color and
        // size change together.
        str.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(this.getContext(), R.color.myPrimaryColor)),
                startIndex,
                startIndex + 4,
                0);

        str.setSpan(
                new RelativeSizeSpan(1.5f),
                startIndex,
                startIndex + 4,
                0);


        this.mMessage = (TextView)this
                .findViewById(R.id.topMessage);
        this.mMessage.setText(str);

        this.mButton = this.findViewById(R.id.gotIt);
        this.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressCompleteDialog.this.dismiss();
            }
        });
    }
}
