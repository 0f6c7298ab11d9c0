package com.evvenix.dota.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.evvenix.base.AppPaths;
import com.evvenix.base.FileCache;
import com.evvenix.base.ImageLoader;
import com.evvenix.stub.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	@Test
	public void downloadsOnceThenServesTheLocalCopy() {
		// Called before any FileCache use, and repeated in each test because Robolectric gives
		// each test its own application.
		AppPaths.init(RuntimeEnvironment.getApplication());
		String picture = ApiStandIn.FILES + "wall/3_120x200.png";
		String ring = ApiStandIn.FILES + "ring/3.wav";
		ApiStandIn.start();
		String path;
		try {
			assertFalse(FileCache.exists(picture, 0));
			path = FileCache.getFilePath(picture, 0);
			assertTrue(FileCache.exists(picture, 0));
			assertTrue(new File(path).length() > 0);
			// The second argument selects the file type. Type 1 (ring) and type 0 (picture) must
			// land in different parent directories.
			String ringPath = FileCache.getFilePath(ring, 1);
			assertNotEquals(new File(path).getParent(), new File(ringPath).getParent());
			assertNull(FileCache.getFilePath(ApiStandIn.FILES + "none.txt", 0));
			assertFalse(FileCache.exists(ApiStandIn.FILES + "none.txt", 0));
		} finally {
			ApiStandIn.stop();
		}
		// no server any more: the cached copy is still found
		assertEquals(path, FileCache.getFilePath(picture, 0));
	}

	@Test
	public void imageLoaderPutsTheDownloadedPictureInTheView() throws Exception {
		AppPaths.init(RuntimeEnvironment.getApplication());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ApiStandIn.start();
		try {
			new ImageLoader().displayImage(view, ApiStandIn.FILES + "wall/4_120x200.png", null);
			// Waits at most 250 × 20 ms = 5 s. Idling the main looper each round runs whatever the
			// loader posted to show the picture.
			for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			ApiStandIn.stop();
		}
		assertNotNull(view.getDrawable());
	}
}
