/*
 * Lists the files directly inside the offline video folder, sorted by name. A tap starts
 * LocalServer and hands the file's local HTTP address to a video player. The server is stopped
 * when this screen is destroyed.
 */
package com.evvenix.dota.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvenix.base.AppConstants;
import com.evvenix.dota.R;
import com.evvenix.service.LocalServer;
import com.evvenix.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the videos saved under AppConstants.SERVER_ROOT_PATH. A tap plays one through LocalServer,
 * which runs until this screen closes.
 */
public class OfflineManagerActivity extends BaseActivity {
	private List<String> fileNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_list);
		// listFiles returns null when the folder is missing or unreadable; the list then stays
		// empty and the toast below shows.
		File[] files = new File(AppConstants.SERVER_ROOT_PATH).listFiles();
		if (files != null) {
			for (File f : files) {
				// Subfolders are skipped; names sort as strings, so "b10" comes before "b2".
				if (f.isFile()) {
					fileNames.add(f.getName());
				}
			}
			Collections.sort(fileNames);
		}
		if (fileNames.isEmpty()) {
			ToastUtil.show("暂无离线视频");
		}
		ListView list = (ListView) findViewById(R.id.offline_listview);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.offline_item, R.id.title, fileNames));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Started on every tap, since playback needs it and this screen stops it on close.
				LocalServer.start();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uri.encode makes the name safe in a URL path, e.g. "my clip.mp4" becomes
				// "my%20clip.mp4".
				intent.setDataAndType(Uri.parse("http://127.0.0.1:18888/"
						+ Uri.encode(fileNames.get(position))), "video/*");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stopped before super.onDestroy, so the server does not outlive the screen that started
		// it.
		LocalServer.stop();
		super.onDestroy();
	}
}
