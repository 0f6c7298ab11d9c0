/*
 * Shows the hero list as a two-page ViewPager, with page 0 holding all heroes and page 1 the
 * signed-in user's favourites, each a four-column grid under a row of tabs. Heroes are first read
 * from the local database, and HeroListTask then refreshes them over the network on wifi, saves
 * them and reads them back. Favourites are fetched by FavHeroTask when the user settles on page 1,
 * and the local copy is used when the request returns nothing. A filter panel of seven labels
 * drives FilterTask, which narrows page 0 to heroes matching every chosen label. pageData keeps
 * references to allHeroes and favHeroes, so those lists are refilled in place and never
 * reassigned.
 */
package com.evvenix.dota.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.ImageLoader;
import com.evvenix.base.ActivityTracker;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.db.SkillDbHelper;
import com.evvenix.dota.adapter.ViewPagerAdapter;
import com.evvenix.dota.utils.UserManager;
import com.evvenix.dota.common.HeroGridAdapter;
import com.evvenix.model.HeroModel;
import com.evvenix.model.HeroModel.HeroMasterModel;
import com.evvenix.model.MyFavHeroModel;
import com.evvenix.model.MyFavHeroModel.MyFavHeroMasterModel;
import com.evvenix.net.ApiService;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeroFragment extends BaseFragment  {
	/**
	 * Static, so every HeroFragment instance and every grid adapter it creates share one loader.
	 */
	public static ImageLoader imageLoader = new ImageLoader();
	/**
	 * Ordered list of chosen filter labels that FilterTask reads; it is kept in step with
	 * selectedFilterSet on each toggle.
	 */
	public ArrayList<String> selectedFilters = new ArrayList<String>();
	/**
	 * Created lazily by whichever of FilterTask or FavHeroTask starts first, then reused by both.
	 */
	public LoadingDialog loadingDialog;
	/**
	 * Static, so the value outlives this instance; it is passed to the sliding menu whenever the
	 * fragment is hidden.
	 */
	private static boolean toolbarVisible = true;//英雄列表awesome 工具条是否显示
	protected UserManager prefs;
	private List<Map<String, Object>> favHeroes = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced as a whole by each FilterTask result rather than cleared; it is not part of
	 * pageData.
	 */
	private List<Map<String, Object>> filteredHeroes = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> allHeroes = new ArrayList<Map<String, Object>>();
	private LinearLayout filterLayout;  //ITEM筛选条件集合
	/**
	 * Index 0 is allHeroes and index 1 is favHeroes (added in initData); bindGridPage uses the
	 * page number as the index here.
	 */
	private ArrayList<List<Map<String, Object>>> pageData = new ArrayList<List<Map<String, Object>>>();
	private ViewPager heroPager;
	/**
	 * Stays null until initPagers runs, and HeroListTask and FilterTask test for null to see
	 * whether pages exist yet.
	 */
	private List<View> gridViews;
	private HorizontalScrollView menuScroll; //Tab滚动条
	private ArrayList<TextView> menuTabs = new ArrayList<TextView>();
	private ArrayList<Boolean> menuTabSelected = new ArrayList<Boolean>();
	/**
	 * Updated in onPageSelected; decides whether resuming or a settled swipe starts FavHeroTask.
	 */
	private int currentPage = 0;
	private String[] filterLabels = { "近卫", "天灾", "近战", "远程", "力量", "敏捷", "智力" }; // 筛选条件
	private String[] menuTitles = {"全部", "收藏"}; //Tab标题
	private String token;
	/**
	 * Membership check for filter cells; the same labels are also held in selectedFilters.
	 */
	private Set<String> selectedFilterSet = new HashSet<String>();
	/**
	 * Null means not logged in; it is filled from UserManager only when both userid and token are
	 * stored.
	 */
	private String userId;
	private boolean isFavoriteMode; //是否处于英雄收藏模式
	private boolean isFavLoading = false;//是否处于收藏英雄加载过程中

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// rootView must be set before the base call, because later setup reads views from it.
		rootView = inflater.inflate(R.layout.hero_list_page, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// All view lookups run after the base call so that activity and rootView are ready.
		super.onActivityCreated(savedInstanceState);
		menuScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizonMenu);
		heroPager = (ViewPager) rootView.findViewById(R.id.hero_vPager);
		((TextView)rootView.findViewById(R.id.cattype)).setText("英雄列表");
		initDatabases();
		setupFilterButton();
		//延迟300毫秒绘制界面
		uiHandler.sendEmptyMessageDelayed(0, 300);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The work runs when the fragment becomes hidden, restoring the sliding menu's state and
		// refreshing login details.
		if(! isVisibleToUser) {
			activity.getSlidingMenu().setCanSliding(toolbarVisible, false);
			prefs = new UserManager(activity);

			if (prefs.get("userid") != null && prefs.get("token") != null) {
				userId = prefs.get("userid");
				token = prefs.get("token");
				if (! isFavLoading) {
					if (currentPage == 1) {
						// Favourites are reloaded only if the favourites page is the current page
						// and no load is running.
						new FavHeroTask().execute();
					}
				}
			}
			// The UserManager is opened anew on each call and closed here once the values are
			// copied out.
			prefs.close();
		}
	}

	//延迟绘制
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message content is ignored; any message on this handler triggers initData.
			initData();
		}
	};

	//填充页卡数据
	protected void initData() {
		// Order matters: index 0 must be allHeroes and index 1 favHeroes, matching the tab order
		// in menuTitles.
		pageData.add(allHeroes);
		pageData.add(favHeroes);
		loadHeroesFromDb();
		// Tabs and pages are built here only when the local table already has heroes, else when
		// HeroListTask brings the first ones; gridViews is created only in initPagers.
		if (allHeroes.size() > 0) {
			initMenuTabs();
			initPagers();
		}
		// The filter panel lookup happens here, after the delay, so showFilterPanel skips its work
		// until this has run.
		findFilterLayout();
		// Runs even when local data exists, so a wifi connection can refresh the list after the
		// local copy is shown.
		new HeroListTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		prefs = new UserManager(activity);
		if (prefs.get("userid") != null && prefs.get("token") != null) {
			userId = prefs.get("userid");
			token = prefs.get("token");
			if (! isFavLoading) {
				if (currentPage == 1) {
					// Same login refresh as in setUserVisibleHint, so returning to the favourites
					// page reloads it.
					new FavHeroTask().execute();
				}
			}
		}
		prefs.close();
		// Reopens the hero database if it was closed while the fragment was away.
		if (! heroDb.isOpen()) {
			heroDb.open();
		}
	}

	// 初始化数据库
	private void initDatabases() {
		Log.d("HeroDb", "set up databases");
		// Two separate helpers are opened: heroDb for the hero list and favDb for favourites. Both
		// are closed in onDestroy.
		heroDb = new SkillDbHelper(activity);
		heroDb.open();
		favDb = new SkillDbHelper(activity);
		favDb.open();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		heroDb.close();
		favDb.close();
	}

	// 查询界面绑定
	private void findFilterLayout() {
		// Searched in the activity's view hierarchy, not in rootView, so the panel lives outside
		// this fragment's layout.
		filterLayout = (LinearLayout) activity
				.findViewById(R.id.hero_filter);
	}

	private void setupFilterButton() {
		rootView.findViewById(R.id.filiter_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the panel: a visible panel is hidden and the button is reset,
						// otherwise showFilterPanel opens it.
						if (filterLayout.getVisibility() == View.VISIBLE) {
							filterLayout.setVisibility(View.GONE);
							rootView.findViewById(R.id.filiter_btn)
									.setBackgroundResource(R.drawable.filter_normal);
						} else {
							showFilterPanel();
						}
					}
				});
	}

	// 绑定页卡数据源
	private void bindGridPage(int pageNumber) {
		// An index beyond the created grids is ignored; the adapter is rebuilt from pageData, so
		// it shows the current list contents.
		if (gridViews.size() > pageNumber) {
			GridView grid = (GridView) gridViews.get(pageNumber);
			grid.setAdapter(new HeroGridAdapter(activity, pageData.get(pageNumber), grid,imageLoader));
		}
	}

	public void showFilteredHeroes() {
		// Filtered results always replace page 0's adapter; allHeroes itself is left untouched.
		GridView filterGrid = (GridView) gridViews.get(0);
		filterGrid.setAdapter(new HeroGridAdapter(activity, filteredHeroes,filterGrid,imageLoader));
	}

	protected void showFilterPanel() {
		if (filterLayout != null) {
			filterLayout.setVisibility(View.VISIBLE);
			// A new FilterAdapter is set each time the panel opens, so cells redraw their
			// highlight from selectedFilterSet.
			GridView filterGrid = (GridView) activity.findViewById(R.id.hero_grid_filiter);
			// 设置点击item背景颜色
			filterGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			filterGrid.setAdapter(new FilterAdapter(activity, filterLabels));

			rootView.findViewById(R.id.filiter_btn).setBackgroundResource(R.drawable.filter_press);
		}
	}

	// 初始化Tab
	private void initMenuTabs() {
		LinearLayout menuLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutMenu);
		// One tab per entry of menuTitles; only tab 0 starts with the selected background.
		for (int i = 0; i < menuTitles.length; i++) {
			TextView tab = new TextView(activity);
			tab.setText(menuTitles[i]);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tab.setTextColor(Color.WHITE);
			tab.setLayoutParams(new LinearLayout.LayoutParams(getTabWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tab.setGravity(Gravity.CENTER);
			menuTabs.add(tab);
			menuLayout.addView(tab);
			// Each listener keeps its own tab index, which it passes to the pager on click.
			tab.setOnClickListener(new TabClickListener(i));
			if (i == 0) {
				tab.setBackgroundResource(R.drawable.buttona);
				menuTabSelected.add(true);
			} else {
				menuTabSelected.add(false);
			}
		}
	}

	// 初始化页卡
	private void initPagers() {
		// Builds one GridView per tab but binds only page 0 here; page 1 gets its adapter from
		// FavHeroTask via bindGridPage.
		gridViews = new ArrayList<View>();
		for (int i = 0; i < menuTitles.length; i++) {
			GridView gridView = new GridView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			gridView.setLayoutParams(params);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setNumColumns(4);
			gridViews.add(gridView);
		}
		bindGridPage(0);
		heroPager.setAdapter(new ViewPagerAdapter(gridViews));
		heroPager.setCurrentItem(0);
		heroPager.setOnPageChangeListener(new PagerPageListener());
	}

	// 平均菜单条宽度
	public int getTabWidth() {
		// Each tab is a quarter of the screen width; for example, a 1080-pixel-wide screen gives
		// 270-pixel tabs.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels / 4;
	}

	// 是否是第一页
	public boolean isFirstPage() {
		return heroPager.getCurrentItem() == 0;
	}

	// 是否第最后一页
	public boolean isLastPage() {
		return heroPager.getCurrentItem() == menuTitles.length - 1;
	}

	// Tab点击事件
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			// While the sliding menu is open, a tab click calls showSlidingMenu instead of
			// changing page.
			if (activity.getSlidingMenu().isMenuShowing()) {
				activity.showSlidingMenu();
			} else {
				heroPager.setCurrentItem(tabIndex);
			}
		}
	}

	// 页卡放置监听器
	public class PagerPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// The old page is kept so the tab strip can scroll toward the direction of travel.
			int previousPage = currentPage;
			currentPage = index;
			// Sliding is allowed only on the first page and blocked elsewhere; toolbarVisible
			// records the choice for setUserVisibleHint.
			if (isFirstPage()) {
				activity.getSlidingMenu().setCanSliding(true, false);
				toolbarVisible = true;
			} else if (isLastPage()) {
				activity.getSlidingMenu().setCanSliding(false, false);
				toolbarVisible = false;
			} else {
				activity.getSlidingMenu().setCanSliding(false, false);
				toolbarVisible = false;
			}
			// The filter button is shown only on page 0, because filtering applies only to the
			// all-heroes grid.
			if (index != 0) {
				rootView.findViewById(R.id.filiter_btn).setVisibility(View.INVISIBLE);
			} else {
				rootView.findViewById(R.id.filiter_btn).setVisibility(View.VISIBLE);
			}
			// Any open filter panel is closed on a page change, and its button returns to the
			// normal image.
			if (filterLayout.getVisibility() == View.VISIBLE) {
				filterLayout.setVisibility(View.GONE);
				rootView.findViewById(R.id.filiter_btn).setBackgroundResource(R.drawable.filter_normal);
			}
			// Scrolls the tab strip by one tab width per page step; for example, moving from page
			// 0 to page 1 scrolls right by getTabWidth().
			if (index > previousPage) {
				menuScroll.smoothScrollBy(getTabWidth(), 0);
			} else if (index < previousPage) {
				menuScroll.smoothScrollBy(-getTabWidth(), 0);
			}
			for (int i = 0; i < menuTabs.size(); i++) {
				if (index != i) {
					menuTabs.get(i).setBackgroundResource(R.drawable.buttonb);
				} else {
					menuTabs.get(i).setBackgroundResource(R.drawable.buttona);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d("k", "onPageScrollStateChanged - " + state);
			// Favourites are requested only once a swipe settles on page 1, and only when logged in.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				//滑动停止在收藏页时请求收藏英雄
				if (currentPage == 1 && userId != null && ! isFavLoading) {
					new FavHeroTask().execute();
				} else if (currentPage == 1 && userId ==null) {
					// A logged-out user who settles on the favourites page gets a login prompt and
					// no request.
					ToastUtil.show("请先登录");
				}
			}
		}
	}

	public class FilterAdapter extends BaseAdapter {
		private Context context;
		private String[] labels;
		private LayoutInflater inflater;

		public FilterAdapter(Context context, String[] labels) {
			this.labels = labels;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells keep their earlier view; the text and click handler are set again
				// for the current position.
				convertView = inflater.inflate(R.layout.filitercell, null);
			}
			final TextView button = (TextView) convertView.findViewById(R.id.btn);
			button.setText(labels[position]);
			final String label = labels[position];
			// Labels already chosen are drawn highlighted when the panel is rebuilt.
			if (selectedFilterSet.contains(label)) {
				button.setBackgroundColor(0xff67a1dc);
				button.setTextColor(Color.WHITE);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap toggles the label in both selectedFilterSet and selectedFilters,
					// restyles the cell, and reruns the whole filter.
					if (!selectedFilterSet.contains(label)) {
						selectedFilterSet.add(label);
						button.setBackgroundColor(0xff67a1dc);
						selectedFilters.add(label);
						button.setTextColor(Color.WHITE);
						new FilterTask().execute();
					} else {
						selectedFilterSet.remove(label);
						// The alpha byte is 00, so the cell background becomes fully transparent.
						button.setBackgroundColor(0x0067a1dc);
						button.setTextColor(0xffa4adc3);
						selectedFilters.remove(label);
						new FilterTask().execute();
					}
				}

			});
			return convertView;
		}

	}

	private SkillDbHelper heroDb;
	private SkillDbHelper favDb;

	private class HeroListTask extends AsyncTask<Void, Void, Void> {
		private HeroModel heroResult;
		private List<Map<String, Object>> heroMaps = new ArrayList<Map<String, Object>>();
		
		@Override
		protected Void doInBackground(Void... params) {
			// The server is asked only on wifi; on any other network heroResult stays null and
			// onPostExecute keeps the local list.
			if (AppUtils.getNetworkType().equals("wifi")) {
				heroResult = ApiService.fetchHeroes();
				// A "304" code is treated the same as no response, so the local heroes are left as
				// they are.
				if (heroResult != null && heroResult.getCode().equals("304")) {
					heroResult = null;
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Void result) {
			if (heroResult != null && heroResult.getData() != null) {
				ArrayList<HeroMasterModel> heroModels = heroResult.getData();
				for (int i = 0; i < heroModels.size(); i++) {
					HeroMasterModel heroModel = heroModels.get(i);
					Map<String, Object> heroMap = new HashMap<String, Object>();
					heroMap.put("ID", heroModel.getId());
					// Missing name and nickname become "暂无"; the other missing fields become empty
					// strings.
					if (heroModel.getName() != null) {
						heroMap.put("NAME", heroModel.getName());
					} else {
						heroMap.put("NAME", "暂无");
					}
					if (heroModel.getNickname() != null) {
						heroMap.put("NICKNAME", heroModel.getNickname());
					} else {
						heroMap.put("NICKNAME", "暂无");
					}
					if (heroModel.getPic_url() != null) {
						heroMap.put("PICURL", heroModel.getPic_url());
					} else {
						heroMap.put("PICURL", "");
					}
					if (heroModel.getFree() != null) {
						heroMap.put("FREE", heroModel.getFree());
					} else {
						heroMap.put("FREE", "");
					}
					if (heroModel.getFilter() != null) {
						heroMap.put("FILTER", heroModel.getFilter());
					} else {
						heroMap.put("FILTER", "");
					}
					heroMaps.add(heroMap);
				}
				// After saving, the list is reloaded from the database, so allHeroes carries only
				// the columns that loadHeroesFromDb reads.
				heroDb.saveHeroes(heroMaps);
				loadHeroesFromDb();
				// An empty table at start built no tabs or pages: the first heroes build them here.
				if (gridViews == null) {
					initMenuTabs();
					initPagers();
				}
				bindGridPage(0);
			}
		}
	}

	public void loadFavHeroesLocal() {
		// Without a logged-in user, favHeroes is left unchanged.
		if (userId == null) {
			return;
		}
		Cursor cursor;
		if (! isFavoriteMode) {
			cursor = favDb.queryFavs(userId);
		} else {
			cursor = favDb.queryFavs(userId);
		}
		
		// An empty result leaves favHeroes as it was and shows an empty-data toast on the UI
		// thread.
		if (cursor.getCount() > 0) {
			favHeroes.clear();
			while (cursor.moveToNext()) {
				String heroId = cursor.getString(cursor.getColumnIndex("heroid"));
				String heroName = cursor.getString(cursor.getColumnIndex("name"));
				String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				String picUrl = cursor.getString(cursor.getColumnIndex("picurl"));
				Map<String, Object> aHeroMap = new HashMap<String, Object>();
				aHeroMap.put("ID", heroId);
				aHeroMap.put("NAME", heroName);
				aHeroMap.put("NICKNAME", nickName);
				aHeroMap.put("PICURL", picUrl);
				favHeroes.add(aHeroMap);
			}
			cursor.close();
		} else {
			cursor.close();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show("数据为空");
				}
			});
		}
	}

	public void fillFavHeroMaps(ArrayList<MyFavHeroMasterModel> heroFavModels, List<Map<String, Object>> listData) {
		// favHeroes is always cleared, whatever list is passed in; the new maps go into listData,
		// which FavHeroTask passes as favHeroes.
		favHeroes.clear();
		for (int i = 0; i < heroFavModels.size(); i++) {
			MyFavHeroMasterModel heroFavModel = heroFavModels.get(i);
			Map<String, Object> heroMap = new HashMap<String, Object>();
			// The favourite's role id becomes the map's ID key, the same key used for heroes on
			// page 0.
			heroMap.put("ID", heroFavModel.getRole_id());
			if (heroFavModel.getName() != null) {
				heroMap.put("NAME", heroFavModel.getName());
			} else {
				heroMap.put("NAME", "暂无");
			}
			if (heroFavModel.getNickname() != null) {
				heroMap.put("NICKNAME", heroFavModel.getNickname());
			} else {
				heroMap.put("NICKNAME", "暂无");
			}
			if (heroFavModel.getPic_url() != null) {
				heroMap.put("PICURL", heroFavModel.getPic_url());
			} else {
				heroMap.put("PICURL", "");
			}
			listData.add(heroMap);
		}
	}

	public void saveHeroesToDb() {
		heroDb.saveHeroes(allHeroes);
	}

	public void loadHeroesFromDb() {
		// The list is cleared and refilled in place so pageData index 0 keeps pointing at the same
		// list.
		allHeroes.clear();
		Cursor cursor = heroDb.queryHeroes();
		// A null cursor leaves allHeroes empty, which makes initData skip building tabs and pages.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String heroId = cursor.getString(cursor.getColumnIndex("hero_id"));
				String heroName = cursor.getString(cursor.getColumnIndex("name"));
				String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				String picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
				String filter = cursor.getString(cursor.getColumnIndex("filter"));
				Map<String, Object> aHeroMap = new HashMap<String, Object>();
				aHeroMap.put("ID", heroId);
				aHeroMap.put("NAME", heroName);
				aHeroMap.put("NICKNAME", nickName);
				aHeroMap.put("PICURL", picUrl);
				aHeroMap.put("FILTER", filter);
				allHeroes.add(aHeroMap);
			}
			cursor.close();
		}
	}

	private class FilterTask extends AsyncTask<Void, Void, Void> {
		// Filled off the main thread, then handed to filteredHeroes, which the shown grid may read.
		private List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();

		@Override
		protected Void doInBackground(Void... params) {
			String heroFilter = "";
			// 筛选算法：英雄须包含所有已选条件
			for (int i = 0; i < allHeroes.size(); i++) {
				// Matching is by substring, using indexOf on the hero's FILTER string.
				heroFilter = allHeroes.get(i).get("FILTER").toString();
				for (int j = 0; j < selectedFilters.size(); j++) {
					if (j == selectedFilters.size() - 1 || heroFilter.indexOf(selectedFilters.get(j)) == -1) {
						if(heroFilter.indexOf(selectedFilters.get(j)) == -1) {
							break;
						}
						found.add(allHeroes.get(i));
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before filtering begins and dismissed in onPostExecute.
			if (HeroFragment.this.loadingDialog != null) {
				HeroFragment.this.loadingDialog.show();
			} else {
				HeroFragment.this.loadingDialog = new LoadingDialog(activity);
				HeroFragment.this.loadingDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			filteredHeroes = found;
			// An empty result with labels selected only shows a toast and keeps the grid as it is,
			// while an empty result with no labels restores the full list on page 0.
			if (filteredHeroes == null || filteredHeroes.size() == 0) {
				if (selectedFilters.size() != 0) {
					ToastUtil.show("暂无符合要求的结果");
				} else {
					if (selectedFilters.size() == 0 && gridViews != null) {
						GridView filterGrid = (GridView) gridViews.get(0);
						filterGrid.setAdapter(new HeroGridAdapter(activity, allHeroes, filterGrid, imageLoader));
					}
				}
			} else {
				showFilteredHeroes();
			}
			rootView.findViewById(R.id.filiter_btn).setBackgroundResource(R.drawable.filter_normal);
			// The dialog is always non-null here because onPreExecute created or reused it.
			loadingDialog.dismiss();
		}
	}

	private class FavHeroTask extends AsyncTask<Void, Void, Void> {
		private MyFavHeroModel favResult;
		/**
		 * The page is captured when the task is created, so a swipe during the request does not
		 * change which branch onPostExecute takes.
		 */
		private int pageIndex = currentPage;
		private List<String> extraNames = new ArrayList<String>();
		@Override
		protected Void doInBackground(Void... values) {
			// Without login details no request is made; favResult stays null and onPostExecute
			// falls back to the local copy.
			if (userId != null && token != null) {
				favResult = ApiService.fetchMyFavRoles(userId, token);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (loadingDialog != null) {
				loadingDialog.show();
			} else {
				loadingDialog = new LoadingDialog(activity);
				loadingDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pageIndex == 1) {
				// Three outcomes: data is refilled and saved; an empty list clears and saves, so
				// the local copy also becomes empty; a null result loads the saved copy. A
				// response with null data changes nothing.
				if (favResult != null && favResult.getData() != null && favResult.getData().size() != 0) {
					ArrayList<MyFavHeroMasterModel> heroFavModels = favResult.getData();
					fillFavHeroMaps(heroFavModels, favHeroes);
					// kept for loadFavHeroesLocal, the fallback when the request fails
					favDb.saveFavs(userId, favHeroes);
				} else if (favResult != null && favResult.getData() != null && favResult.getData().size() == 0) {
					favHeroes.clear();
					favDb.saveFavs(userId, favHeroes);
					ToastUtil.show("未收藏任何英雄");
				} else if (favResult == null) {
					//网络访问失败时
					loadFavHeroesLocal();
				}
				// 更新收藏内容
				if (gridViews != null && gridViews.size() > 1) {
					GridView favGrid = (GridView) gridViews.get(1);
					if (favGrid != null) {
						HeroGridAdapter gridAdapter = (HeroGridAdapter) favGrid.getAdapter();
						if (gridAdapter != null) {
							gridAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			// Runs for any captured page, so a task started on page 0 rebinds page 0 from
			// allHeroes.
			bindGridPage(pageIndex);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(activity);
	}
}
