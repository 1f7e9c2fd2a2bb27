/*
 * Lets a synced record report its image file name, download its images using a Context, and
 * convert itself to an ImageAsset.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider;

import android.content.Context;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.ImageAsset;

public interface HSImageTreeNode {
	String getAssociatedImageFileName();
	void downloadAssociatedImages(Context ctx);
	ImageAsset asImageAsset();
}
