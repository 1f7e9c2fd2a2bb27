/*
 * Saves a downloaded Bitmap as a JPEG in app-private storage under the given file name, then
 * records it as an image asset under the given parent node.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.graphics.Bitmap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;

import java.io.IOException;
import java.io.OutputStream;

public class BitmapRequestListener implements RequestListener<Bitmap> {

    private Context mContext;
    private String mFileName;
    private HSImageTreeNode mImageParent;


    public BitmapRequestListener(Context context, String fileName, HSImageTreeNode imageParent) {
        mContext = context;
        mFileName = fileName;
        mImageParent = imageParent;
    }

    @Override
    public void onRequestSuccess(Bitmap bitmap) {
        // A null bitmap, such as one from an undecodable download, writes nothing and records no
        // asset.
        if (bitmap == null) {
            return;
        }
        OutputStream os = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            os = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            // The asset row is inserted only after the file is written and closed; an IOException
            // skips the insert.
            os.close();
            //Insert Image as an asset on the phone
            HSContentProviderTablesTool.insertImageAsset(mContext, mImageParent);
        } catch (IOException e) {
        }
    }

    /**
     * Failures are ignored, leaving no file and no asset.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }




}
