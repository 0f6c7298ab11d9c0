/*
 * Shows the guide list for the hero chosen in the hosting HeroUniteActivity, under the fixed
 * category "guide". onActivityCreated reads the hero id, opens the local info database and runs
 * InitialLoadTask, which shows cached rows first and then replaces them with page 1 from
 * ApiService. Pull-to-refresh runs RefreshTask and load-more runs LoadMoreTask. Both tasks write
 * into the same items list and readIds set that every ItemListAdapter holds, save the whole list
 * back to the database and reload the read ids. currentPage links the tasks: refresh resets it to
 * 1, and load-more asks for the next page and advances it only on success.
 */
package com.evvenix.dota.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evvenix.task.BaseAsyncTask;
import com.evvenix.base.ActivityTracker;
import com.evvenix.base.ImageLoader;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.common.ItemListAdapter;
import com.evvenix.dota.common.InfoDbHelper;
import com.evvenix.dota.activity.HeroUniteActivity;
import com.evvenix.dota.activity.InfoDetailActivity;
import com.evvenix.model.InfoItemModel;
import com.evvenix.net.ApiService;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;
import com.evvenix.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HeroGuideFragment extends Fragment implements XListView.OnXListViewListener {
	/**
	 * Set in onCreateView. onActivityCreated needs it to find the list.
	 */
	View rootView;
	/**
	 * Created only when no cached rows exist. Each onPostExecute of InitialLoadTask dismisses it
	 * when it is non-null.
	 */
	public LoadingDialog loadingDialog;

	public String category = "guide";
	/**
	 * Each row map carries the keys ID, TITLE, DESC, PUBLISHED, PICURL and VIDEOURL. The same list
	 * object is passed to each adapter, so changes here appear once the adapter is notified or
	 * replaced.
	 */
	public ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private XListView guideList;

	private ItemListAdapter guideAdapter;

	private Handler handler;

	private HeroUniteActivity heroActivity;

	/**
	 * Static, so one image loader is shared by every instance of this fragment and handed to every
	 * adapter it builds.
	 */
	public static ImageLoader guideCache = new ImageLoader();

	/**
	 * Last page fetched. After the first load it is 1. A successful load-more asks for page 2 and
	 * then sets it to 2. A refresh sets it back to 1.
	 */
	private int currentPage = 1;
	private String heroId;
	/**
	 * Opened by initDatabase and closed in onStop. initDatabase reopens it on the no-network paths
	 * of the refresh and load-more tasks.
	 */
	private InfoDbHelper guideDb;
	/**
	 * Ids opened in this fragment. The same set is handed to every adapter and filled from the
	 * database with loadReadIds.
	 */
	private Set<String> readIds = new HashSet<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.hero_guide, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		heroActivity = (HeroUniteActivity) this.getActivity();
		guideList = (XListView) rootView.findViewById(R.id.guide_list);
		// Order matters: loadCachedItems queries by heroId and InitialLoadTask calls
		// guideDb.loadReadIds, so both must be set before the task starts.
		loadHeroId();
		initDatabase();
		new InitialLoadTask().execute();
	}

	private void initDatabase() {
		Log.d("InfoDb", "set up databases");
		// An existing helper is reopened rather than replaced, since onStop only closes it.
		if (guideDb != null) {
			guideDb.open();
		} else {
			guideDb = new InfoDbHelper(heroActivity);
			guideDb.open();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (guideDb.isOpen())
			guideDb.close();
	}

	private void setupList() {
		guideList.setPullLoadEnable(true);
		// Builds a fresh adapter on each call. It shares items, readIds and guideCache by
		// reference.
		guideAdapter = new ItemListAdapter(heroActivity, category, guideList, items,
				readIds, guideCache);
		guideList.setAdapter(guideAdapter);
		guideList.setOnXListViewListener(this);

		guideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Clicked positions are one higher than indexes in items, so position 1 reads
					// items[0]. A bad index or a missing ID lands in the catch below, and nothing
					// is opened.
					String infoId = items.get(position - 1).get("ID")
							.toString();
					// The id is recorded before the detail screen starts, so the row shows as read
					// when the list is drawn again.
					markAsRead(infoId);
					Bundle bundle = new Bundle();
					bundle.putString("info_id", infoId);
					bundle.putString("cattype", category);
					AppUtils.startActivity(heroActivity, InfoDetailActivity.class,
							bundle);
					// Hides the mark on the tapped row only, without redrawing the whole list.
					ImageView newMark = (ImageView) view
							.findViewById(R.id.item_new);
					if (newMark != null)
						newMark.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("XListView", "item id error!");
				}
			}
		});
		// onRefresh posts its delayed task through this handler.
		handler = new Handler();

	}

	/**
	 * Stores the id in the database for later sessions and in readIds, which the adapters read
	 * directly.
	 */
	protected void markAsRead(String infoId) {
		guideDb.saveReadId(infoId);
		readIds.add(infoId);
	}

	private void loadHeroId() {
		heroId = heroActivity.getHeroId();
	}

	/**
	 * Stops both indicators, whichever gesture started the load, and sets the refresh-time label.
	 */
	private void stopListRefresh() {
		guideList.stopRefresh();
		guideList.stopLoadMore();
		guideList.setRefreshTime("刚刚");
	}

	private class InitialLoadTask extends
			BaseAsyncTask<Void, Void, Void> {
		/**
		 * Written by doInBackground and read in onPostExecute.
		 */
		private InfoItemModel result;

		@Override
		protected void onPreExecute() {
			// Without a network only a toast is shown. The cached rows are still loaded and the
			// fetch still runs.
			if (!ApiService.isNetworkAvailable()) {
				ToastUtil.show("未检测到网络连接");
			}
			loadCachedItems();
			// With cached rows the list is bound at once and its loading view hidden. Otherwise a
			// blocking dialog covers the wait.
			if (items.size() > 0) {
				setupList();
				guideList.hideLoading();
				guideDb.loadReadIds(readIds);
			} else {
				loadingDialog = new LoadingDialog(heroActivity);
				loadingDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = ApiService.fetchInfoItemsByRole(category,
					heroId);
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			// On success items is cleared and rebuilt, so cached rows are replaced, not merged; an
			// empty answer keeps the cached rows. Null fields get placeholders, so every map carries
			// all six keys.
			if (result != null && result.getData() != null
					&& (result.getData().size() != 0 || items.size() == 0)) {
				ArrayList<InfoItemModel.InfoItemMasterModel> data = result.getData();
				items.clear();
				for (int i = 0; i < data.size(); i++) {
					InfoItemModel.InfoItemMasterModel guide = data.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ID", guide.getId());
					if (guide.getTitle() != null)
						map.put("TITLE", guide.getTitle());
					else
						map.put("TITLE", "暂无标题");
					if (guide.getDesc() != null)
						map.put("DESC", guide.getDesc());
					else
						map.put("DESC", "");
					if (guide.getPublished() != null)
						map.put("PUBLISHED", guide.getPublished());
					else
						map.put("PUBLISHED", "");
					if (guide.getPic_url() != null)
						map.put("PICURL", guide.getPic_url());
					else
						map.put("PICURL", "");
					if (guide.getVideo_url() != null)
						map.put("VIDEOURL", guide.getVideo_url());
					else
						map.put("VIDEOURL", "");
					items.add(map);
				}
				// The full list is saved before the adapter is rebuilt.
				guideDb.saveInfoItems(items, heroId, category);

				setupList();
			} else if (result != null && result.getData() != null
					&& result.getData().size() == 0) {
				ToastUtil.show("数据为空");
			}
			// Runs on every outcome, including a null result from the fetch.
			stopListRefresh();
			if (loadingDialog != null)
				loadingDialog.dismiss();
		}
	}

	public void loadCachedItems() {
		// Rows are appended to items without clearing it. Unlike the network path, null column
		// values are stored as they are, with no placeholders.
		Cursor cursor = InfoDbHelper.queryInfoItems(heroId, category);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String infoid = cursor.getString(cursor.getColumnIndex("infoid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String picurl = cursor.getString(cursor.getColumnIndex("picurl"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				String publishtime = cursor.getString(cursor.getColumnIndex("publishtime"));
				String videoUrl=cursor.getString(cursor.getColumnIndex("videourl"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ID", infoid);
				map.put("TITLE", title);
				map.put("PICURL", picurl);
				map.put("DESC", desc);
				map.put("PUBLISHED", publishtime);
				map.put("VIDEOURL", videoUrl);
				items.add(map);
			}
			cursor.close();
		} else {
			// A null cursor leaves items unchanged, so onPreExecute takes the loading-dialog path.
			ToastUtil.show("数据为空");
		}
	}

	@Override
	public void onRefresh() {
		// Starts RefreshTask 500 ms after the pull.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new RefreshTask().execute();
			}
		}, 500);
	}

	private class RefreshTask extends
			BaseAsyncTask<Void, Void, Void> {
		private InfoItemModel result;

		@Override
		protected void onPreExecute() {
			// With no network the database is reopened and the indicators stopped here, but the
			// fetch in doInBackground still runs.
			if (!ApiService.isNetworkAvailable()) {
				initDatabase();
				ToastUtil.show("未检测到网络连接");
				stopListRefresh();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = ApiService.fetchInfoItemsByRole(category,
					heroId);
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			// Only a non-empty answer replaces the list. An empty one keeps the current rows with
			// a no-update toast, and a null result gives the failure toast.
			if (result != null && result.getData() != null
					&& result.getData().size() != 0) {
				ArrayList<InfoItemModel.InfoItemMasterModel> data = result.getData();
				items.clear();
				for (int i = 0; i < data.size(); i++) {
					InfoItemModel.InfoItemMasterModel guide = data.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ID", guide.getId());
					if (guide.getTitle() != null)
						map.put("TITLE", guide.getTitle());
					else
						map.put("TITLE", "暂无标题");
					if (guide.getDesc() != null)
						map.put("DESC", guide.getDesc());
					else
						map.put("DESC", "");
					if (guide.getPublished() != null)
						map.put("PUBLISHED", guide.getPublished());
					else
						map.put("PUBLISHED", "");
					if (guide.getPic_url() != null)
						map.put("PICURL", guide.getPic_url());
					else
						map.put("PICURL", "");
					if (guide.getVideo_url() != null)
						map.put("VIDEOURL", guide.getVideo_url());
					else
						map.put("VIDEOURL", "");
					items.add(map);
				}
				guideDb.saveInfoItems(items, heroId, category);
				guideDb.loadReadIds(readIds);
				currentPage = 1;
				// A new adapter is bound instead of notifying the old one, and the list is rebuilt
				// from the cleared and refilled items.
				guideAdapter = new ItemListAdapter(heroActivity, category, guideList,
						items, readIds, guideCache);
				guideList.setAdapter(guideAdapter);
				stopListRefresh();
			} else if (result != null && result.getData() != null
					&& result.getData().size() == 0) {
				ToastUtil.show("暂时没有更新");
				stopListRefresh();
			} else {
				ToastUtil.show("数据加载失败，请重试");
				stopListRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() {
		new LoadMoreTask().execute();
	}

	private class LoadMoreTask extends
			BaseAsyncTask<Void, Void, Void> {
		private InfoItemModel result;

		@Override
		protected void onPreExecute() {
			if (!ApiService.isNetworkAvailable()) {
				initDatabase();
				ToastUtil.show("未检测到网络连接");
				stopListRefresh();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Asks for the page after the last successful one. currentPage is not advanced on
			// failure, so the next load-more asks for the same page again.
			result = ApiService.fetchInfoItemsByRolePage(
					category, heroId, currentPage + 1);
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			if (result != null && result.getData() != null
					&& result.getData().size() > 0) {
				ArrayList<InfoItemModel.InfoItemMasterModel> data = result.getData();
				// New rows are appended without clearing, so saveInfoItems receives the whole
				// accumulated list.
				for (int i = 0; i < data.size(); i++) {
					InfoItemModel.InfoItemMasterModel guide = data.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ID", guide.getId());
					if (guide.getTitle() != null)
						map.put("TITLE", guide.getTitle());
					else
						map.put("TITLE", "暂无标题");
					if (guide.getDesc() != null)
						map.put("DESC", guide.getDesc());
					else
						map.put("DESC", "");
					if (guide.getPublished() != null)
						map.put("PUBLISHED", guide.getPublished());
					else
						map.put("PUBLISHED", "");
					if (guide.getPic_url() != null)
						map.put("PICURL", guide.getPic_url());
					else
						map.put("PICURL", "");
					if (guide.getVideo_url() != null)
						map.put("VIDEOURL", guide.getVideo_url());
					else
						map.put("VIDEOURL", "");
					items.add(map);
				}
				guideDb.saveInfoItems(items, heroId, category);
				guideDb.loadReadIds(readIds);
				// items is the same list the adapter holds, so notifying it is enough.
				guideAdapter.notifyDataSetChanged();
				currentPage++;
				stopListRefresh();
			} else if (result != null && result.getData() != null
					&& result.getData().size() == 0) {
				ToastUtil.show("已经到最后咯");
				stopListRefresh();
			} else {
				ToastUtil.show("数据加载失败，请重试");
				stopListRefresh();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to ActivityTracker with the host activity.
		ActivityTracker.onPause(heroActivity);
	}

}
