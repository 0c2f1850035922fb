// Stand-in for Scoreloop's ImageDownloader: fetches nothing, shows the loading drawable.
package com.scoreloop.client.android.ui.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageDownloader {

	/** Nothing is fetched, so the listener is never called. */
	public static void downloadImage(String url, Drawable loadingDrawable, ImageView imageView, Object listener) {
		imageView.setImageDrawable(loadingDrawable);
	}
}
