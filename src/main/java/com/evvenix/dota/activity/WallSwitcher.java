/*
 * Shows one wallpaper at a time from a list handed over by the grid, with arrows to step through
 * it and a button that makes the shown picture the device wallpaper. index is the only position
 * state and is set only by showWall; the arrows, the image callback and the set button all read
 * the current URL through currentUrl. SetWallTask decodes the picture from the file cache in the
 * background, so it fails when FileCache gives no path or the file does not decode.
 */
package com.evvenix.dota.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.base.FileCache;
import com.evvenix.base.ImageLoader;
import com.evvenix.dota.R;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the wallpapers of a grid one at a time, starting at the tapped one. Extras: "gridItems",
 * the grid's list of maps (key "pic_url"), and "index", the tapped position.
 */
public class WallSwitcher extends BaseActivity {
	private static ImageLoader imageLoader = new ImageLoader();
	private ArrayList<Map<String, Object>> gridItems;
	private int index;
	private ImageView wallImage;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wall_switcher);
		gridItems = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("gridItems");
		wallImage = (ImageView) findViewById(R.id.wall_image);
		findViewById(R.id.showLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWall(index - 1);
			}
		});
		findViewById(R.id.showRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWall(index + 1);
			}
		});
		findViewById(R.id.setWall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is taken at tap time, so stepping to another picture while the task runs
				// does not change which picture is set.
				new SetWallTask(currentUrl()).execute();
			}
		});
		// showWall ignores an index outside the list, which leaves index at 0 and no picture
		// shown; for example, index 5 with 3 items does this.
		showWall(getIntent().getIntExtra("index", 0));
	}

	private String currentUrl() {
		return "" + gridItems.get(index).get("pic_url");
	}

	/** Positions outside the list are ignored, so the first and last wallpapers stay put. */
	private void showWall(int position) {
		if (position < 0 || position >= gridItems.size()) {
			return;
		}
		index = position;
		// Clears the previous picture so it is not shown at the new position while the new one
		// loads.
		wallImage.setImageDrawable(null);
		final String url = currentUrl();
		imageLoader.displayImage(wallImage, url, new ImageLoader.ImageListener() {
			@Override
			public void onImageLoaded(ImageView view, Bitmap bitmap) {
				// A picture that arrives after the user moved on is dropped.
				if (url.equals(currentUrl())) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	private class SetWallTask extends BaseAsyncTask<Void, Void, Boolean> {
		private String url;

		SetWallTask(String url) {
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String path = FileCache.getFilePath(url, 0);
			Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return false;
			}
			try {
				// Any exception here becomes a false result and the failure toast.
				WallpaperManager.getInstance(WallSwitcher.this).setBitmap(bitmap);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean done) {
			ToastUtil.show(done ? "设置壁纸成功" : "设置壁纸失败");
		}
	}
}
