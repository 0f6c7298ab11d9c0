/*
 * Shows equipment as horizontally paged four-column grids, one page per category, with a tab row
 * that scrolls alongside and a panel of sub-category filters. After the view is inflated,
 * onActivityCreated looks up views, opens the database and posts a delayed message. Its handler
 * calls refresh, which reads the categories and then each category's items from the database and
 * binds them to the grids, then starts LoadEquipmentTask to download on wifi and save to the
 * database. Several lists are parallel and indexed by category position (items, filtered items,
 * filter options, selected names), so each must have one entry per category. Tapping a filter name
 * updates the selection and runs FilterTask to narrow the current grid.
 */
package com.evvenix.dota.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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

import com.evvenix.base.ActivityTracker;
import com.evvenix.base.ImageLoader;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.db.SkillDbHelper;
import com.evvenix.dota.adapter.ViewPagerAdapter;
import com.evvenix.dota.common.ItemGridAdapter;
import com.evvenix.model.CataAndFilterModel;
import com.evvenix.model.EquipmentModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BaseFragment.onCreateView attaches the banner and page click handlers to rootView, so this class
 * inflates rootView before delegating to it.
 */
public class EquipmentFragment extends BaseFragment {
	//
	// view pager
	//
	private ViewPager pager;
	/**
	 * One GridView per category, in category order; buildGridViews rebuilds this list on each
	 * refresh and hands it to the pager adapter, so index i here is page i of the pager.
	 */
	private List<View> gridViews;

	//
	// tab menu
	//
	private HorizontalScrollView menuScroll;
	/**
	 * Tab labels in category order; onPageSelected gives the label at the selected position the
	 * buttona background and every other label buttonb.
	 */
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();;

	//
	// current tab index
	//
	private int currentIndex = 0;
	/**
	 * Static, so it is shared by every instance; onHiddenChanged reapplies it to the sliding menu when
	 * the fragment is shown again.
	 */
	private static boolean slidingEnabled = true;
	/**
	 * Passed to ApiService.fetchCatalogFresh to choose which category set is downloaded.
	 */
	private String categoryType = "equip";

	//
	// the selected state of each tab view
	//
	private ArrayList<Boolean> tabSelected = new ArrayList<Boolean>();

	//
	// equipment category list
	//
	private List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
	/**
	 * Per-category item maps with keys ID, NAME, PICURL and FILTER; bindGridAdapter binds these
	 * unfiltered lists to the grids.
	 */
	private ArrayList<List<Map<String, Object>>> itemsPerCategory=new ArrayList<List<Map<String, Object>>>();
	/**
	 * Per-category result of the last FilterTask; onPageScrollStateChanged reads the current entry
	 * to decide whether to toast.
	 */
	private ArrayList<List<Map<String, Object>>> filteredItems=new ArrayList<List<Map<String, Object>>>();
	private List<Map<String, Object>> pendingItems = new ArrayList<Map<String, Object>>();

	/**
	 * Per-category filter options, each a map whose NAME is one name taken from the
	 * comma-separated filter column.
	 */
	private ArrayList<List<Map<String, Object>>> filterOptions=new ArrayList<List<Map<String, Object>>>();
	private ArrayList<Boolean> tabChecked=new ArrayList<Boolean>();
	/**
	 * Names selected for each category, in tap order; FilterTask copies the current tab's list
	 * when it is created.
	 */
	public ArrayList<List<String>> selectedFilters=new ArrayList<List<String>>();
	/**
	 * The same names as selectedFilters, kept as sets for the membership checks in FilterAdapter;
	 * every tap updates the set and the list together.
	 */
	private ArrayList<Set<String>> selectedFilterSets=new ArrayList<Set<String>>();
	/**
	 * Static, so one loader is shared by the grid adapters of every instance.
	 */
	static public ImageLoader imageLoader = new ImageLoader();

	/**
	 * Looked up on the activity's view tree, not on rootView.
	 */
	private LinearLayout filterPanel;

	/**
	 * Created on the first FilterTask and reused by later ones.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Opened in setupDatabase, closed in onStop and reopened in onResume; LoadEquipmentTask saves
	 * downloaded data through it.
	 */
	private SkillDbHelper equipmentDb;

	public class TabClickListener implements View.OnClickListener {

		/**
		 * Page index handed to the pager; it matches the tab's position in tabViews.
		 */
		private int tabIndex = 0;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		public void onClick(View v) {
			// While getSlidingMenu().isMenuShowing() is true, a tab tap only toggles the menu and does not
			// change the page.
			if (activity.getSlidingMenu().isMenuShowing()) {
				activity.toggleSlidingMenu();
			} else {
				// Changing the pager's item fires onPageSelected, which updates the tab
				// backgrounds, the tab scroll and currentIndex.
				pager.setCurrentItem(tabIndex);
			}
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int pos) {

			//only the first page lets the sliding menu follow touch
			if (isFirstPage()) {
				activity.getSlidingMenu().setCanSliding(true, false);
				slidingEnabled = true;
			} else if (isLastPage()) {
				activity.getSlidingMenu().setCanSliding(false, false);
				slidingEnabled = false;
			} else {
				activity.getSlidingMenu().setCanSliding(false, false);
				slidingEnabled = false;
			}
			// The panel shows the options of the previous index, so switching pages hides it and
			// resets the filter button image.
			if(filterPanel.getVisibility()==View.VISIBLE){
				filterPanel.setVisibility(View.GONE);
				rootView.findViewById(R.id.filiter_btn).setBackgroundResource(R.drawable.filter_normal);
			}
			//scroll the tab menu
			if(pos>currentIndex){
				int deltaX=getTabWidth();
				menuScroll.smoothScrollBy(deltaX, 0);
			}
			else if(pos<currentIndex){
				int deltaX=getTabWidth();
				menuScroll.smoothScrollBy(-deltaX, 0);
			}

			// FilterAdapter, showFilterGrid and FilterTask all read currentIndex to pick the
			// category lists, so it has to change together with the page.
			currentIndex = pos;

			for (int i = 0; i < tabViews.size(); i++) {
				if (pos != i) {
					tabViews.get(i).setBackgroundResource(R.drawable.buttonb);
				} else {
					tabViews.get(i).setBackgroundResource(R.drawable.buttona);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d("k","onPageScrollStateChanged - "+state);
			//when idle happens
			if(state==ViewPager.SCROLL_STATE_IDLE){

				// The toast appears only when the current tab has at least one selected name and
				// its last filter result was empty.
				if(selectedFilters.get(currentIndex).size()!=0){

					if(filteredItems.get(currentIndex).size()==0){
						ToastUtil.show("暂无符合要求的结果");
					}

				}
			}
		}
	};

	/**
	 * refresh is posted 300 ms after onActivityCreated, after the database has been opened.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs refresh on the thread whose looper this handler was created with.
			refresh();
		}

	};

	/**
	 * Categories must load first; tabs, grids and every per-index list are sized from them. Each
	 * call replaces the lists of an earlier view of this fragment. Downloaded data is written to
	 * the database; LoadEquipmentTask calls refresh again when nothing was shown yet.
	 */
	protected void refresh() {
		loadCategoriesFromDb();

		// With no categories stored yet, no tabs or grids are built and only the download task
		// runs; its onPostExecute calls refresh again once categories were saved.
		if(categories.size()>0){


			buildTabs();
			buildGridViews();

			findFilterPanel();
			// loadItemsFromDb appends to the list that loadCategoriesFromDb just replaced with an
			// empty one, so items are not doubled across refreshes.
			for(int i=0;i<gridViews.size();i++){
				loadItemsFromDb(i);
				bindGridAdapter(i);
			}
		}
		// Started on every refresh, including the one this task triggers; that second run
		// refreshes again only if categories is still empty.
		new LoadEquipmentTask().execute();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// Inflated without a parent; super.onCreateView then wires its click handlers to this view
		// and returns it.
		rootView = inflater.inflate(R.layout.equipment_page, null);
		return super.onCreateView(inflater, container, bundle);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		setCategoryTitle();
		menuScroll = (HorizontalScrollView)rootView.findViewById(R.id.horizonMenu);
		pager = (ViewPager)rootView.findViewById(R.id.equip_vPager);

		findFilterPanel();
		bindFilterButton();
		setupDatabase();
		// refresh runs 300 ms later, through the handler, after the database was opened.
		handler.sendEmptyMessageDelayed(0, 300);
	}

	private void setupDatabase(){
		Log.d("InfoDb", "set up databases");
		// activity is usable here because super.onActivityCreated has already set it.
		equipmentDb = new SkillDbHelper(activity);
		equipmentDb.open();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onResume() reopens the database if it was closed here.
		equipmentDb.close();
	}


	private void findFilterPanel(){
		filterPanel=(LinearLayout)activity.findViewById(R.id.equip_filter);
	}

	protected void showFilterGrid() {
		// A toast is shown instead of the panel when the current index is past the options list,
		// its entry is null or it has no options.
		if(filterOptions.size()<=currentIndex||filterOptions.get(currentIndex)==null||filterOptions.get(currentIndex).size()==0){
			ToastUtil.show("暂无子分类");
		}
		else{
			filterPanel.setVisibility(View.VISIBLE);
			GridView gridview = (GridView) activity.findViewById(R.id.equip_grid_filiter);
			gridview.setAdapter(new FilterAdapter(activity,filterOptions.get(currentIndex)));
			rootView.findViewById(R.id.filiter_btn).setBackgroundResource(R.drawable.filter_press);
		}
	}

	private class FilterTask extends BaseAsyncTask<Void,Void,Void>{

		/**
		 * startTabIndex, items and the selected names are captured when the task is created on a
		 * click. The result is built in a list of its own and replaces the tab's filtered list on
		 * the UI thread, so the list the grid shows never changes in the background.
		 */
		private int startTabIndex=currentIndex;
		/**
		 * items refers to the same list held in itemsPerCategory, not a copy.
		 */
		List<Map<String, Object>> items=	itemsPerCategory.get(startTabIndex);
		/**
		 * A copy, so taps made while this task runs do not change the names it matches against.
		 */
		private List<String> selected=new ArrayList<String>(selectedFilters.get(startTabIndex));
		private List<Map<String, Object>> matches;
		@Override
		protected void onPreExecute() {
			if(loadingDialog!=null){
				loadingDialog.show();
			}
			else{
				loadingDialog=new LoadingDialog(activity);
				loadingDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A fresh list each run; onPostExecute swaps it in whole.
			matches=new ArrayList<Map<String, Object>>();
			// Matching is by whole comma-separated names. With FILTER "fire,ice", the selection
			// [ice] keeps the item, and [ice, wind] and [ic] drop it. With no selection, the inner
			// loop never runs and nothing is added.
			for(int i=0;i<items.size();i++){
				// FILTER holds the item's comma-separated filter names.
				String itemFilters=items.get(i).get("FILTER").toString();

				// keep the item only if it matches every selected filter
				for(int j=0;j<selected.size();j++){
					if((","+itemFilters+",").indexOf(","+selected.get(j)+",")!=-1){
						// Reaching the last selected name without a miss means every name matched,
						// so the item is added once and the loop ends; the first miss breaks out
						// early.
						if(j==selected.size()-1){
							matches.add(items.get(i));
							break;
						}
					}
					else{
						break;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			filteredItems.set(startTabIndex, matches);
			// With an empty selection matches is empty too, so the grid goes back to the full item
			// list. With names selected but nothing matching, the grid keeps what it showed before
			// and only a toast appears.
			if(filteredItems.get(startTabIndex)==null||filteredItems.get(startTabIndex).size()==0){
				if(selectedFilters.get(startTabIndex).size()==0){
					bindGridAdapter(startTabIndex);
				}
				else{
					ToastUtil.show("暂无符合要求的结果");
				}
			} 
			else {
				//bind the filteredItems to grid
				GridView grid=(GridView)gridViews.get(startTabIndex);
				// A new adapter over the matches replaces the grid's adapter at the captured
				// index, even if the user has since changed page.
				grid.setAdapter(new ItemGridAdapter(activity,filteredItems.get(startTabIndex),grid,imageLoader));
			}

			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
		}

	}

	private void setCategoryTitle() {
		TextView title = (TextView)rootView.findViewById(R.id.cattype);
		title.setText("武器装备");

	}

	private void bindGridAdapter(int i){
		// gridViews holds the GridViews built by buildGridViews, so the cast matches.
		GridView grid=(GridView)gridViews.get(i);
		grid.setAdapter(new ItemGridAdapter(activity,itemsPerCategory.get(i),grid,imageLoader));
	}

	private void buildTabs() {

		LinearLayout viewContainer = (LinearLayout)rootView.findViewById(R.id.linearLayoutMenu);
		// The lists start empty again so that index i matches category i.
		tabViews.clear();
		tabChecked.clear();
		tabSelected.clear();

		for (int i = 0; i < categories.size(); i++) {

			TextView tabLabel = new TextView(activity);
			tabLabel.setText(categories.get(i).get("NAME")
					.toString());
			tabLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			//fixed color
			tabLabel.setTextColor(Color.WHITE);
			// Fixed width of a quarter of the screen: with six categories on a 1080 px screen each
			// tab is 270 px and the row is 1620 px, which is why menuScroll scrolls.
			tabLabel.setLayoutParams(new LinearLayout.LayoutParams(getTabWidth(), LinearLayout.LayoutParams.MATCH_PARENT, 1));

			tabLabel.setGravity(Gravity.CENTER);
			tabViews.add(tabLabel);
			viewContainer.addView(tabLabel);
			tabLabel.setOnClickListener(new TabClickListener(i));
			tabChecked.add(false);
			if (i == 0) {
				tabLabel.setBackgroundResource(R.drawable.buttona);
				tabSelected.add(true);
			} else {
				tabSelected.add(false);
			}

		}
	}

	private void buildGridViews() {
		// A new list each time, so pages from an earlier refresh are not kept.
		gridViews = new ArrayList<View>();
		for (int i = 0; i < categories.size(); i++) {

			GridView gridview=new GridView(activity);
			gridview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			gridview.setCacheColorHint(Color.TRANSPARENT);
			gridview.setNumColumns(4);

			gridViews.add(gridview);
		}
		ViewPagerAdapter gridAdapter = new ViewPagerAdapter(gridViews);
		pager.setAdapter(gridAdapter);
		// The change listener is set after this call, so it is not notified for this first
		// selection.
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new PageChangeListener());

	}

	//calculate layout parameters according to screen width
	public int getTabWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels / 4;
	}

	public boolean isFirstPage() {
		return pager.getCurrentItem() == 0;
	}

	public boolean isLastPage() {
		// With a single category, page 0 is both first and last; onPageSelected tests isFirstPage
		// first, so sliding stays enabled.
		return pager.getCurrentItem() == categories.size() - 1;
	}

	/**
	 * Builds the same keys as loadItemsFromDb, using default values for a null name, picture or
	 * filter, and appends to the list at cataIndex; the grid is not rebound here.
	 */
	public void appendItems(ArrayList<EquipmentModel.EquipmentMasterModel> equipments,int cataIndex) {
		List<Map<String, Object>> items=itemsPerCategory.get(cataIndex);
		for(int ii=0;ii<equipments.size();ii++){
			EquipmentModel.EquipmentMasterModel item=equipments.get(ii);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID", item.getId());
			if(item.getName()!=null)
				map.put("NAME", item.getName());
			else
				map.put("NAME", "暂无");
			if(item.getPic_url()!=null)
				map.put("PICURL", item.getPic_url());
			else
				map.put("PICURL", "");
			if(item.getFilter()!=null){
				map.put("FILTER", item.getFilter());
			}
			else {
				map.put("FILTER","");
			}
			items.add(map);
		}
	}

	/**
	 * One cell per filter option of a category; each cell's look follows the current tab's
	 * selected set at the time it is bound.
	 */
	public class FilterAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> itemList;


		public FilterAdapter(Context context, List<Map<String, Object>> list) {
			itemList = list;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// convertView is reused when given; the click listener is set again on each bind,
				// so a recycled cell always acts on its current name.
				convertView = inflater.inflate(R.layout.filitercell, null);
			}
			Map<String, Object> data = itemList.get(position);
			final TextView btn=(TextView) convertView.findViewById(R.id.btn);
			btn.setText(data.get("NAME").toString());
			final String name=data.get("NAME").toString();

			//set item color according to select state
			if(selectedFilterSets.get(currentIndex).contains(name)){
				btn.setBackgroundColor(Color.rgb(103, 161, 220));
				btn.setTextColor(Color.WHITE);
			} else {
				// The alpha byte of this colour is zero, so the unselected background is fully
				// transparent.
				btn.setBackgroundColor(0x0067A1DC);
				btn.setTextColor(Color.rgb(164, 173, 195));
			}

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each tap toggles the name in both the set and the list, then starts a new
					// FilterTask over the updated selection.
					if(!selectedFilterSets.get(currentIndex).contains(name)){
						selectedFilterSets.get(currentIndex).add(name);
						btn.setBackgroundColor(Color.rgb(103, 161, 220));
						selectedFilters.get(currentIndex).add(name);
						btn.setTextColor(Color.WHITE);
						new FilterTask().execute();

					}
					else {

						selectedFilterSets.get(currentIndex).remove(name);
						btn.setBackgroundColor(0x0067A1DC);
						btn.setTextColor(Color.rgb(164, 173, 195));
						// remove(Object) removes the first equal entry; the set prevents
						// duplicates, so there is at most one.
						selectedFilters.get(currentIndex).remove(name);
						new FilterTask().execute();
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * filterPanel is looked up in onActivityCreated, before this binds the button.
	 */
	public void bindFilterButton(){
		View filter=rootView.findViewById(R.id.filiter_btn);
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel: hides it if visible, otherwise showFilterGrid decides whether
				// it can open.
				if(filterPanel.getVisibility()==View.VISIBLE){
					filterPanel.setVisibility(View.GONE);
					rootView.findViewById(R.id.filiter_btn).setBackgroundResource(R.drawable.filter_normal);
				}
				else{
					showFilterGrid();

				}
			}
		});
	}
	/**
	 * The parallel lists are cleared, then each row appends one entry to every one of them. The
	 * filter column is split on commas, so "a,b" gives two options. A null or "" filter gives an
	 * empty option list, which makes showFilterGrid show a toast.
	 */
	public void loadCategoriesFromDb(){
		String cata_id;
		String name;
		String filter;
		categories.clear();
		itemsPerCategory.clear();
		selectedFilters.clear();
		selectedFilterSets.clear();
		filteredItems.clear();
		filterOptions.clear();
		// Queried through the static SkillDbHelper method, not through the equipmentDb instance.
		Cursor cursor=SkillDbHelper.queryCategories();



		// A null cursor leaves every list empty, so refresh builds no tabs or grids.
		if(cursor!=null){
			while(cursor.moveToNext()){
				cata_id=cursor.getString(cursor.getColumnIndex("cata_id"));
				name=cursor.getString(cursor.getColumnIndex("name"));
				filter=cursor.getString(cursor.getColumnIndex("filter"));

				Map<String, Object> cat = new HashMap<String, Object>();
				cat.put("ID", cata_id);
				cat.put("NAME", name);
				categories.add(cat);

				//init empty items
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				itemsPerCategory.add(items);

				//init other data structure
				List<String> cellSelected=new ArrayList<String>();
				Set<String> cellSelectedSet=new HashSet<String>();
				selectedFilters.add(cellSelected);
				selectedFilterSets.add(cellSelectedSet);
				List<Map<String, Object>> filteredList=new ArrayList<Map<String, Object>>();
				filteredItems.add(filteredList);
				List<Map<String,Object>> cataFilter=new ArrayList<Map<String,Object>>();
				if(filter!=null&&!filter.equals("")){
					// split drops trailing empty strings but keeps inner ones: "a,b," gives two
					// options, while "a,,b" gives three, one of them "".
					String[] filters=filter.split(",");
					Map<String, Object> filterInfo;
					for(int i=0;i<filters.length;i++){
						filterInfo=new HashMap<String,Object>();
						if(filters[i]!=null){
							filterInfo.put("NAME",filters[i]);
						}
						cataFilter.add(filterInfo);
					}
				}
				filterOptions.add(cataFilter);
			}
			cursor.close();
		}
	}

	public void loadItemsFromDb(int index){
		String name;
		String equip_id;
		String pic_url;
		//get the items of the tab by index
		List<Map<String, Object>> items = itemsPerCategory.get(index);

		String filter;

		// Items are looked up by the category's NAME, not its ID.
		Cursor cursor = SkillDbHelper.queryEquipments(categories.get(index)
				.get("NAME").toString());

		if (cursor != null) {

			while (cursor.moveToNext()) {

				equip_id = cursor.getString(cursor
						.getColumnIndex("equip_id"));
				name = cursor.getString(cursor
						.getColumnIndex("name"));
				pic_url = cursor.getString(cursor
						.getColumnIndex("pic_url"));
				filter=cursor.getString(cursor.getColumnIndex("filter"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ID", equip_id);
				map.put("NAME", name);
				map.put("PICURL", pic_url);
				map.put("FILTER", filter);

				items.add(map);

			}

			cursor.close();

		} else {
			// A null cursor leaves this category's list empty; its grid is still bound, showing
			// nothing.
			ToastUtil.show("数据为空");
		}
	}
	private class LoadEquipmentTask extends BaseAsyncTask<Void,Void,Void>{

		private List<Map<String,Object>> categoryMaps=new ArrayList<Map<String,Object>>();
		private ArrayList<List<Map<String, Object>>> filterLists=new ArrayList<List<Map<String, Object>>>();
		private List<Map<String, Object>> equipmentMaps=new ArrayList<Map<String, Object>>();

		private CataAndFilterModel catalogResponse;
		private EquipmentModel equipmentResponse;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Off wifi nothing is fetched, so onPostExecute finds no equipment and no categories
			// and does nothing.
			if(AppUtils.getNetworkType().equals("wifi")){
				catalogResponse = ApiService.fetchCatalogFresh(categoryType);
				if (catalogResponse != null && catalogResponse.getData() != null) {
					// A response with code "304" skips both saving categories and the equipment
					// download.
					if(!catalogResponse.getCode().equals("304")){
						ArrayList<CataAndFilterModel.CataAndFilterMasterModel> cats=catalogResponse.getData();
						for(int i=0;i<cats.size();i++){
							List<Map<String, Object>> subCatList=new ArrayList<Map<String, Object>>();
							CataAndFilterModel.CataAndFilterMasterModel cat=cats.get(i);
							Map<String,Object> categoryMap=new HashMap<String, Object>();
							// A missing ID is stored as the Integer 0 rather than a String.
							if(cat.getId()!=null)
								categoryMap.put("ID", cat.getId());
							else
								categoryMap.put("ID", 0);
							if(cat.getName()!=null)
								categoryMap.put("NAME", cat.getName());
							else
								categoryMap.put("NAME", "");
							if(cat.getCatword_id()!=null){
								for(int j=0;j<cat.getCatword_id().size();j++){
									CataAndFilterModel.CataAndFilterSlaveModel subCat=cat.getCatword_id().get(j);
									Map<String, Object> sub=new HashMap<String, Object>();
									if(subCat.getName()!=null){
										sub.put("NAME", subCat.getName());
									}
									else{
										sub.put("NAME", "");
									}
									subCatList.add(sub);
								}
							}
							categoryMaps.add(categoryMap);
							// filterLists stays parallel to categoryMaps: entry i holds the
							// sub-category names of category i.
							filterLists.add(subCatList);
						}
						// Categories are saved on the background thread, while equipment is saved
						// later in onPostExecute. close() in onStop holds the same lock, so it waits
						// for this save; a save after it opens the database again, and onResume
						// registers it.
						synchronized (equipmentDb) {
							equipmentDb.saveCategories(categoryMaps, filterLists);
						}
						//equipment
						equipmentResponse=ApiService.fetchEquipment("");
						// A "304" equipment response is dropped, so onPostExecute saves nothing.
						if(equipmentResponse!=null &&equipmentResponse.getCode().equals("304")){
							equipmentResponse=null;
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Equipment is saved on the UI thread, and the grids are not rebound, so new items
			// appear only after a later refresh reads the database.
			if (equipmentResponse != null && equipmentResponse.getData() != null ) {
				ArrayList<EquipmentModel.EquipmentMasterModel> equipments=equipmentResponse.getData();
				for(int i=0;i<equipments.size();i++){
					EquipmentModel.EquipmentMasterModel equipmentModel=equipments.get(i);
					Map<String, Object> equipmentItem=new HashMap<String, Object>();
					equipmentItem.put("ID", equipmentModel.getId());
					if(equipmentModel.getName()!=null)
						equipmentItem.put("NAME", equipmentModel.getName());
					else
						equipmentItem.put("NAME", "暂无");
					if(equipmentModel.getPic_url()!=null)
						equipmentItem.put("PICURL", equipmentModel.getPic_url());
					else
						equipmentItem.put("PICURL", "");
					if(equipmentModel.getFilter()!=null){
						equipmentItem.put("FILTER",equipmentModel.getFilter());
					}
					else {
						equipmentItem.put("FILTER","");
					}
					equipmentMaps.add(equipmentItem);

				}
				equipmentDb.saveEquipments(equipmentMaps);
			}
			// On a first start the screen is still empty, so the categories just saved are shown now.
			if(categories.size()==0&&categoryMaps.size()>0){
				refresh();
			}
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Reapplies the sliding state left by the last page change when this fragment becomes
			// visible again.
			activity.getSlidingMenu().setCanSliding(slidingEnabled, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the database closed in onStop().
		if (!equipmentDb.isOpen()) {
			equipmentDb.open();
		}
		// Paired with ActivityTracker.onPause in onPause.
		ActivityTracker.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(activity);
	}

}
