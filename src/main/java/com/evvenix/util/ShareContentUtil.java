package com.evvenix.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evvenix.dota.GameApplication;
import com.evvenix.model.ShareContentModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareContentUtil {
	/**
	 * The content's image as a local file: its image path, else its bitmap written to the external
	 * cache (one file, overwritten by each share), else null.
	 */
	public static String getImagePath(ShareContentModel model) {
		if (!TextUtils.isEmpty(model.getImagePath())) {
			return model.getImagePath();
		}
		Bitmap bitmap = model.getShareBitmap();
		if (bitmap == null) {
			return null;
		}
		File file = new File(GameApplication.appContext.getExternalCacheDir(), "share_image.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}
}
