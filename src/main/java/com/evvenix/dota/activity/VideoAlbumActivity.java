/*
 * Lists the videos of one album in a pull-to-refresh list and opens a tapped one in the detail
 * screen. onCreate reads the album ids, wires up the list, its adapter and the click handler, then
 * starts loading page 1. onRefresh and onLoadMore start a LoadVideosTask for page 1 or for the
 * page after the last one shown. The task fetches off the main thread, then in onPostExecute
 * rewrites the shared videos list that the adapter reads and notifies the adapter.
 */
package com.evvenix.dota.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evvenix.base.AppUtils;
import com.evvenix.base.ImageLoader;
import com.evvenix.dota.R;
import com.evvenix.dota.common.ItemListAdapter;
import com.evvenix.model.GameVideoModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.ToastUtil;
import com.evvenix.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The videos of one album (extras "catid", "catwordid"), a page at a time: pulling down reloads
 * the first page, the footer appends the next. A tap opens the video in InfoDetailActivity.
 */
public class VideoAlbumActivity extends BaseActivity implements XListView.OnXListViewListener {
	/**
	 * Static, so all instances of this activity share one loader.
	 */
	private static ImageLoader imageLoader = new ImageLoader();
	private String catId;
	private String catWordId;
	/** Maps with ID, TITLE, DESC, PUBLISHED and PICURL, as ItemListAdapter shows them. */
	private List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();
	/** Last page shown. */
	private int page = 1;
	private XListView videoList;
	private ItemListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_page);
		Bundle extras = getIntent().getExtras();
		catId = extras.getString("catid");
		catWordId = extras.getString("catwordid");
		findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoList = (XListView) findViewById(R.id.album_list);
		videoList.setPullLoadEnable(true);
		videoList.setOnXListViewListener(this);
		// Category "video" is not "news", so no ad banner is added. The readIds set is empty and
		// is filled nowhere here, so every row keeps its "new" mark.
		adapter = new ItemListAdapter(this, "video", videoList, videos, new HashSet<String>(), imageLoader);
		videoList.setAdapter(adapter);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the list's header rows, so those are subtracted to get an
				// index into videos.
				int index = position - videoList.getHeaderViewsCount();
				// The header and footer rows are not videos.
				if (index < 0 || index >= videos.size()) {
					return;
				}
				Bundle extras = new Bundle();
				extras.putString("info_id", videos.get(index).get("ID").toString());
				extras.putString("cattype", "video");
				AppUtils.startActivity(VideoAlbumActivity.this, InfoDetailActivity.class, extras);
			}
		});
		videoList.startRefresh();
		new LoadVideosTask(1).execute();
	}

	@Override
	public void onRefresh() {
		new LoadVideosTask(1).execute();
	}

	@Override
	public void onLoadMore() {
		// page only moves when a load succeeds. For example, with page at 3, a failed or empty
		// request for page 4 leaves page at 3, so the next pull asks for page 4 again.
		new LoadVideosTask(page + 1).execute();
	}

	/** Page 1 replaces the list, a later page is appended. */
	private class LoadVideosTask extends BaseAsyncTask<Void, Void, GameVideoModel> {
		private int requested;

		LoadVideosTask(int requested) {
			this.requested = requested;
		}

		@Override
		protected GameVideoModel doInBackground(Void... params) {
			if (requested == 1) {
				// The first page has its own call, which takes no page number.
				return ApiService.fetchVideosByWord(catId, catWordId);
			}
			return ApiService.fetchVideosByWordPage(catId, catWordId, requested);
		}

		@Override
		protected void onPostExecute(GameVideoModel result) {
			videoList.hideLoading();
			if (result == null || result.getData() == null) {
				ToastUtil.show("数据加载失败，请重试");
			} else if (result.getData().size() == 0) {
				ToastUtil.show(requested == 1 ? "数据为空" : "已经到最后咯");
			} else {
				// Only a successful page 1 clears the list, so a failed refresh keeps the videos
				// already shown.
				if (requested == 1) {
					videos.clear();
				}
				for (GameVideoModel.GameVideoMasterModel video : result.getData()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ID", video.getId());
					map.put("TITLE", video.getTitle());
					map.put("DESC", video.getDesc());
					map.put("PUBLISHED", video.getPublished());
					map.put("PICURL", video.getPic_url());
					videos.add(map);
				}
				page = requested;
				adapter.notifyDataSetChanged();
			}
		}
	}
}
