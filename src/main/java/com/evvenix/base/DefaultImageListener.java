package com.evvenix.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Puts the loaded bitmap into the view. */
public class DefaultImageListener implements ImageLoader.ImageListener {

	@Override
	public void onImageLoaded(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
	}
}
