/*
 * Shows the equipment build lists of the hero chosen in the hosting HeroUniteActivity, in a
 * ListView whose rows open HeroEquipmentDetailActivity. onActivityCreated shows a loading dialog,
 * reads the hero id and opens SkillDbHelper. 200 ms later, loadEquipFromDb shows any cached lists
 * and starts LoadEquipTask when a network type is known. The task filters the fetched lists, saves
 * them to the database and, if nothing was shown yet, reloads from the database to show them.
 * dbLoaded records whether a list is on screen and decides whether a failure dismisses the dialog
 * with a toast.
 */
package com.evvenix.dota.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.base.ActivityTracker;
import com.evvenix.base.ImageLoader;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.HeroEquipmentDetailActivity;
import com.evvenix.dota.activity.HeroUniteActivity;
import com.evvenix.dota.adapter.EquipListAdapter;
import com.evvenix.dota.db.SkillDbHelper;
import com.evvenix.model.HeroEquipmentListModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeroEquipFragment extends Fragment {

	public static ImageLoader imageLoader;
	View rootView;
	private SkillDbHelper equipDb;
	private List<Map<String, Object>> equipList = new ArrayList<Map<String, Object>>();
	private LoadingDialog loadingView;
	private HeroUniteActivity heroActivity;
	private String heroId;
	/**
	 * Hero row fields keyed ID, NAME, NICKNAME, FILTER and PICURL, filled by loadHeroInfoFromDb.
	 */
	private Map<String, Object> heroInfo = new HashMap<String, Object>();
	private boolean skipNetwork = false;
	/**
	 * Set once a list has been shown; after that, failed or empty fetches stay silent and leave
	 * the dialog alone.
	 */
	private boolean dbLoaded = false;
	private LoadEquipTask equipTask;
	static {
		imageLoader = new ImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.hero_equipment_page, null);
		return rootView;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a HeroUniteActivity; any other host throws
		// ClassCastException.
		heroActivity = ((HeroUniteActivity) this.getActivity());
		loadingView = new LoadingDialog(heroActivity);
		if (!loadingView.isShowing())
			loadingView.show();
		// heroId must be read before initDatabase, because loadHeroInfoFromDb queries by it.
		loadHeroId();
		initDatabase();
		// Posts message 0 for 200 ms later; onDestroyView removes it.
		uiHandler.sendEmptyMessageDelayed(0,200);
	}

	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				loadEquipFromDb();
		}
	};

	/**
	 * Appends every cached row to equipList without clearing it first, and shows the list only
	 * when at least one row exists.
	 */
	private void loadEquipFromDb() {
		Cursor curSor = SkillDbHelper.queryEquipLists(heroId);
		if (curSor != null) {
			while (curSor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				String id_str = curSor.getString(curSor.getColumnIndex("id"));
				String name = curSor.getString(curSor.getColumnIndex("name"));
				String desc = curSor.getString(curSor.getColumnIndex("desc"));
				String role_id = curSor.getString(curSor
						.getColumnIndex("role_id"));
				String equip = curSor.getString(curSor.getColumnIndex("equip"));
				map.put("id", id_str);
				map.put("name", name);
				map.put("desc", desc);
				map.put("role_id", role_id);
				map.put("equip", equip);
				equipList.add(map);
			}
			if (equipList.size() > 0) {
				showEquipList();
				dbLoaded = true;
			}
			curSor.close();
		}
		
		// Every call, including the one from onPostExecute, starts a new fetch whenever a network
		// type is known. Offline with nothing shown, the dialog gives way to the error toast.
		if (AppUtils.getNetworkType().compareTo("unknown") != 0) {
			equipTask = new LoadEquipTask();
			equipTask.execute();
		} else if (!dbLoaded) {
			loadingView.dismiss();
			ToastUtil.show("您的网络有问题，请重试！");
		}
	}

	private void showEquipList() {
		setupListView();
	}

	private void initDatabase() {
		Log.d("HeroDb", "set up databases");
		equipDb = new SkillDbHelper(heroActivity);
		equipDb.open();
		loadHeroInfoFromDb();
	}

	private void setupListView() {
		ListView list = (ListView) rootView.findViewById(R.id.equipmentlist);
		list.setCacheColorHint(Color.TRANSPARENT);
		EquipListAdapter adapter = new EquipListAdapter(
				heroActivity, equipList);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes equipList directly, so the adapter must show that list unchanged.
				String idStr = (String) equipList.get(position).get("id");
				String nameStr = (String) equipList.get(position).get("name");
				Bundle b = new Bundle();
				b.putString("listid", idStr);
				b.putString("roleid", heroId);
				b.putString("listname", nameStr);
				AppUtils.startActivity(heroActivity, HeroEquipmentDetailActivity.class, b);
				Log.i("onItemClick", String.valueOf(position));
			}
		});

		// The dialog closes once a list is on screen.
		if (loadingView.isShowing())
			loadingView.dismiss();
	}

	private void loadHeroId() {
		heroId = heroActivity.getHeroId();
	}

	/**
	 * Null columns get defaults: ID becomes 0 and the rest an empty string. With several rows, the
	 * last row's values remain.
	 */
	public void loadHeroInfoFromDb() {
		Cursor curSor = SkillDbHelper.queryHero(heroId);
		if (curSor != null) {
			while (curSor.moveToNext()) {
				String heroId = curSor.getString(curSor
						.getColumnIndex("hero_id"));
				String name = curSor.getString(curSor.getColumnIndex("name"));
				String nickname = curSor.getString(curSor
						.getColumnIndex("nickname"));
				String picurl = curSor
						.getString(curSor.getColumnIndex("pic_url"));
				String filter = curSor.getString(curSor.getColumnIndex("filter"));
				if (heroId != null) {
					heroInfo.put("ID", heroId);
				} else {
					heroInfo.put("ID", 0);
				}
				if (name != null) {
					heroInfo.put("NAME", name);
				} else {
					heroInfo.put("NAME", "");
				}
				if (nickname != null) {
					heroInfo.put("NICKNAME", nickname);
				} else {
					heroInfo.put("NICKNAME", "");
				}
				if (filter != null) {
					heroInfo.put("FILTER", filter);
				} else {
					heroInfo.put("FILTER", "");
				}
				if (picurl != null) {
					heroInfo.put("PICURL", picurl);
				} else {
					heroInfo.put("PICURL", "");
				}
			}
			curSor.close();
		}
	}

	@Override
	public void onDestroyView() {
		// The delayed load and a running fetch would use the closed database and dialog.
		uiHandler.removeMessages(0);
		if (equipTask != null)
			equipTask.cancelTask();
		equipDb.close();
		super.onDestroyView();
		ActivityTracker.onPause(heroActivity);
	}

	private class LoadEquipTask extends BaseAsyncTask<Void, Void, Void> {
		private HeroEquipmentListModel equipModel;

		@Override
		protected void onPreExecute() {
			// The dialog is shown again only when nothing cached is on screen.
			if (!dbLoaded && !loadingView.isShowing())
				loadingView.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With skipNetwork set, equipModel stays null and onPostExecute takes its failure
			// branch.
			if (!skipNetwork) {
				equipModel = ApiService.fetchHeroEquipList(heroId);
			}
			return null;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Void result) {
			if (equipModel != null && equipModel.getData() != null) {
				ArrayList<HeroEquipmentListModel.HeroEquipmentListMasterModel> mapData = equipModel
						.getData();
				List<Map<String, Object>> equipmentList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mapData.size(); i++) {
					// Entries with a null or empty role_id or id are dropped; of three fetched
					// entries, one with an empty id, two are kept.
					if (mapData.get(i).getRole_id() == null
							|| mapData.get(i).getRole_id().compareTo("") == 0
							|| mapData.get(i).getId() == null
							|| mapData.get(i).getId().compareTo("") == 0)
						continue;

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", mapData.get(i).getId());
					map.put("name", mapData.get(i).getName());
					map.put("desc",
							mapData.get(i).getDesc() == null ? "" : mapData
									.get(i).getDesc());
					map.put("role_id", mapData.get(i).getRole_id());
					map.put("equip", mapData.get(i).getEquip());
					equipmentList.add(map);
				}

				// A non-empty result is saved first. If nothing was shown yet, loadEquipFromDb
				// re-reads the saved rows to display them.
				if (equipmentList.size() > 0) {
					equipDb.saveEquipLists(heroId, equipmentList);
					if (!dbLoaded) {
						loadEquipFromDb();
						dbLoaded = true;
					} else {
						equipDb.close();
					}
				} else {
					// An empty or fully filtered result reports an error only when nothing is on
					// screen.
					if (!dbLoaded) {
						loadingView.dismiss();
						ToastUtil.show("获取数据出错，请重试！");
					}
				}
			} else {
				if (!dbLoaded) {
					loadingView.dismiss();
					ToastUtil.show("您的网络有问题，请重试！");
					equipDb.close();
				}
			}

		}
	}
}
