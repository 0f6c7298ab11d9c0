package com.evvenix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.evvenix.dota.GameApplication;
import com.evvenix.dota.R;
import com.evvenix.dota.utils.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	public static String getDeviceId() {
		return Settings.Secure.getString(GameApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * "wifi", another type name ("mobile", ...), or "unknown" when there is no connection.
	 */
	public static String getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) GameApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "unknown";
		}
		// the type decides wifi: a network's type name may be missing (Robolectric leaves it null)
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
	}

	public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	public static void trackEvent(String event, Context context) {
		ActivityTracker.onEvent(context, event);
	}

	public static boolean isLoggedIn(Context context) {
		UserManager user = new UserManager(context);
		boolean loggedIn = user.get("userid") != null && user.get("token") != null;
		user.close();
		return loggedIn;
	}

	/** Shows the logged-in user's nickname in the side menu, or that nobody is logged in. */
	public static void refreshLoginState(Activity activity) {
		TextView name = (TextView) activity.findViewById(R.id.user_name);
		if (name != null) {
			UserManager user = new UserManager(activity);
			name.setText(isLoggedIn(activity) ? user.get("nickname") : "未登录");
			user.close();
		}
	}

	/** Seconds since 1970, as the server sends times, to a date. */
	public static String formatTime(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
	}

	public static long getDirSize(String path) {
		return size(new File(path));
	}

	private static long size(File file) {
		long total = file.isFile() ? file.length() : 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		}
		return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
	}

	/** Deletes the cached pictures and server answers. */
	public static void clearCache() {
		delete(new File(AppPaths.imageCacheDir));
		delete(new File(AppPaths.dataCacheDir));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The text of a file kept in the app's files folder, or null when it cannot be read. */
	public static String readLocalFile(Context context, String name) {
		try {
			return readStream(new FileInputStream(new File(context.getFilesDir(), name)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Writes what is left of in to out; closes neither. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}
}
