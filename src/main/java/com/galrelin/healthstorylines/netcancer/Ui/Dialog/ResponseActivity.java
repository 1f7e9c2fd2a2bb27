/*
 * Base activity that declares the callback through which response screens report moving forward
 * with an Entry, or moving back.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;

public class ResponseActivity extends FragmentActivity {

    public interface ResponseCallback {
        public void next(final Entry entry);
        public void prev();
    }

}
