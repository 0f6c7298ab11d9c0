/*
 * Shows one category's catalogs as a row of tabs above a ViewPager whose pages are pull-to-refresh
 * lists of info items, filled first from the local database and then from the server. Catalog
 * maps, per-page item lists, per-page ID sets, page numbers and loaded flags are parallel lists
 * indexed by page position, so every rebuild refills them together. After onActivityCreated opens
 * the database, a delayed message runs refreshContent, which shows cached catalogs and items and
 * then starts InitTask to fetch catalogs and the current page. The refresh, load-more, reload and
 * init tasks map server items into maps keyed ID, TITLE, DESC, PUBLISHED, PICURL and VIDEOURL,
 * save them through the database helper and rebind or notify the page's list. Tab clicks and page
 * changes keep currentPage, tab highlighting, the tab bar scroll and the sliding menu's edge swipe
 * in step.
 */
package com.evvenix.dota.fragment;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.ImageLoader;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.InfoDetailActivity;
import com.evvenix.dota.adapter.ViewPagerAdapter;
import com.evvenix.dota.common.InfoDbHelper;
import com.evvenix.dota.common.ItemListAdapter;
import com.evvenix.model.CatalogModel;
import com.evvenix.model.CatalogModel.CatalogMasterModel;
import com.evvenix.model.InfoItemModel;
import com.evvenix.model.InfoItemModel.InfoItemMasterModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.ToastUtil;
import com.evvenix.widget.CustomListView;
import com.evvenix.widget.XListView;
import com.evvenix.widget.XListView.OnXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each page list gets this fragment as its XListView listener in setupPageList, so pull-to-refresh
 * and load-more from any page land here and act on currentPage.
 */
public class FreshFragment extends BaseFragment implements OnXListViewListener {

    // 定义ViewPager对象
    private ViewPager viewPager;
    // 定义一个ArrayList来存放View
    private List<View> pageListViews = new ArrayList<View>();
    /**
     * Server page number last loaded for each tab; buildMenuTabs starts every entry at 1,
     * RefreshTask resets it to 1, and LoadMoreTask raises it by one after a non-empty response.
     */
    private ArrayList<Integer> pageNumbers;
    /**
     * Whether each tab has had its network fetch; buildMenuTabs sets only index 0 to true, so
     * every other tab is reloaded once when the pager first settles on it.
     */
    private ArrayList<Boolean> pageLoadedFlags;
    /**
     * Adapter created most recently by setupPageList or RefreshTask; it is overwritten for
     * whichever page was bound last, so it need not belong to the page on screen.
     */
    private ItemListAdapter listAdapter;
    private InfoDbHelper dbHelper;
    /**
     * Chooses the server and database category and the title text; the value "news" also changes
     * the header offset used when an item is tapped.
     */
    protected String category = "fresh";
    /**
     * Position of the selected pager page; only onPageSelected changes it, and each task copies it
     * when it is constructed, so a task keeps working on the page that was current at that moment.
     */
    private int currentPage;
    /**
     * One map per catalog with keys ID and NAME, in tab order; its size fixes how many tabs and
     * pages are built.
     */
    private List<Map<String, Object>> catalogItems = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> pendingItems = new ArrayList<Map<String, Object>>();
    /**
     * Item maps per page; each list object is handed to that page's adapter, so clearing or
     * appending in place changes what the list shows once the adapter is notified or replaced.
     */
    private ArrayList<List<Map<String, Object>>> pageItems;
    /**
     * Static, so every instance and every adapter shares the same loader.
     */
    public static ImageLoader imageLoader = new ImageLoader();
    /**
     * Tab views in catalog order, walked by onPageSelected to move the highlighted background.
     */
    private ArrayList<TextView> menuTextViews;
    // Page indicator (tabs) widget
    private HorizontalScrollView menuScrollView;

    /**
     * Replaced by an empty bundle every time the fragment stops.
     */
    private Bundle savedState = new Bundle();

    /**
     * Static, so it is shared by all instances; onPageSelected records whether the sliding menu
     * may be swiped open, and setUserVisibleHint applies it when the fragment is hidden.
     */
    private static boolean slideEnabled = true;

    /**
     * IDs already added to each page, used to drop repeats when server lists are mapped; cleared
     * when a page's content is replaced and kept across load-more so later pages skip items
     * already shown.
     */
    private List<Set<String>> pageIdSets;
    /**
     * IDs the user has opened, filled from the database and by markItemRead; the same set is
     * passed to every adapter.
     */
    private Set<String> readIdSet;

    /**
     * Created in onActivityCreated; onRefresh posts its delayed refresh task onto it.
     */
    private Handler handler;

    protected static final int DEFAULT_INDEX = 0; // Default page position
    
    /**
     * Creates the parallel lists empty; loadCatalogFromDb, buildMenuTabs and InitTask later clear
     * and refill them.
     */
    public FreshFragment() {
        menuTextViews = new ArrayList<TextView>();
        currentPage = DEFAULT_INDEX;
        pageItems = new ArrayList<List<Map<String, Object>>>();
        pageIdSets = new ArrayList<Set<String>>();
        readIdSet = new HashSet<String>();
        pageNumbers = new ArrayList<Integer>();
        pageLoadedFlags = new ArrayList<Boolean>();
    }

    /**
     * Built with the looper of the thread that constructs the fragment; any message, whatever its
     * what value, runs refreshContent, and onActivityCreated sends one with a 300 ms delay.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshContent();
        };
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before the base implementation runs, since its result is returned
		// and every later findViewById in this file reads rootView.
		rootView = inflater.inflate(R.layout.fresh_page, null); // 将要显示的部分，放入根视图中
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    /**
     * 初始化视图
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs rootView from onCreateView, which has run by this point.
        setCategoryTitle();

        // The helper is opened here, before the delayed refreshContent reads catalogs, items and
        // read IDs through it.
        initDatabase();

        // 初始化整体布局
        menuScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizonMenu);
        viewPager = (ViewPager) rootView.findViewById(R.id.fresh_vPager);

        // Bound to the thread running onActivityCreated; onRefresh relies on it being set.
        handler = new Handler();
        // refreshContent runs 300 ms later via messageHandler rather than inline.
        messageHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {//滑动极限
         super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is hidden, restores the sliding menu permission last recorded by
        // onPageSelected.
        if (!isVisibleToUser) {
            //滑动到边缘
            activity.getSlidingMenu().setCanSliding(slideEnabled, false);
        }
    }

    /**
     * Shows cached data first, then always starts InitTask to update catalogs and the current page
     * from the server; with no cached catalogs, tabs and pages appear only once InitTask succeeds.
     */
    protected void refreshContent() {
        loadCatalogFromDb();
        // Order matters here: loadAllItemsFromDb appends into the empty lists made by
        // loadCatalogFromDb, and setupPager binds page 0 to the list just filled.
        if (catalogItems.size() != 0) {
            buildMenuTabs();
            loadAllItemsFromDb();
            dbHelper.loadReadIds(readIdSet);
            setupPager();
        }
        // 从网络更新栏目和内容
        if (pageListViews.size() > currentPage) {
            ((XListView) pageListViews.get(currentPage)).startRefresh();
            new InitTask().execute();
        } else {
            new InitTask().execute();
        }
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        // The helper keeps this activity as its context and stays open until onDestroy.
        Log.d("InfoDb", "set up databases");
        dbHelper = new InfoDbHelper(activity);
        dbHelper.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the open call in initDatabase.
        dbHelper.close();
    }

    /**
     * 改变页标题
     */

    private void setCategoryTitle() {

        // Change the title bar text based on category
        TextView title = (TextView) rootView.findViewById(R.id.cattype);
        // Any category other than "news" gets the second title.
        if (category.equals("news")) {
            title.setText("新闻资讯");
        } else {
            title.setText("高手进阶");
        }
    }

    /**
     * 创建页头部栏目栏
     */

    private void buildMenuTabs() {

        // Tabs, loaded flags and page numbers are cleared and then get exactly one entry per
        // catalog, so their sizes match catalogItems after this loop.
        menuTextViews.clear();
        pageLoadedFlags.clear();
        pageNumbers.clear();

        LinearLayout linearLayoutMenu = (LinearLayout) rootView.findViewById(R.id.linearLayoutMenu);
        linearLayoutMenu.removeAllViews();

        for (int i = 0; i < catalogItems.size(); i++) {
            boolean loaded = false;
            TextView textView = new TextView(activity);
            textView.setText(catalogItems.get(i).get("NAME").toString());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Color.WHITE);
            // Fixed width of a quarter of the screen plus weight 1, so fewer than four tabs
            // stretch to fill the row and more than four overflow into the horizontal scroll view.
            textView.setLayoutParams(new LinearLayout.LayoutParams(getTabWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            menuTextViews.add(textView);
            linearLayoutMenu.addView(textView);

            // Each listener holds its own index, so a click selects the page at the same position
            // as the tab.
            textView.setOnClickListener(new TabClickListener(i));

            // Only tab 0 starts highlighted and marked loaded, because InitTask fetches that page
            // itself.
            if (i == 0) {
                textView.setBackgroundResource(R.drawable.buttona);
                loaded = true;
            }
            pageLoadedFlags.add(loaded);
            pageNumbers.add(1);
        }
    }

    /**
     * 获取Tab的宽度
     */
    public int getTabWidth() {
        // Screen width in pixels divided by 4 with integer division, for example 1080 gives 270
        // and 1082 also gives 270; onPageSelected scrolls the tab bar by the same amount.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels / 4;
    }

    /**
     * With a single catalog both isFirstPage and isLastPage are true; onPageSelected tests this
     * one first.
     */
    public boolean isFirstPage() {
        return viewPager.getCurrentItem() == 0;
    }

    public boolean isLastPage() {
        // With no catalogs the comparison is against -1 and is never true.
        return viewPager.getCurrentItem() == (catalogItems.size() - 1);
    }

    /**
     * 设置翻页效果
     */
    private void setupPager() {
        // 栏目数量变化时重建页面
        if (catalogItems.size() != pageListViews.size()) {
            // loadCatalogFromDb also clears pageListViews, so after it the counts differ whenever
            // any catalog exists and the pages are rebuilt.
            pageListViews.clear();

            // One list per catalog, added in catalog order so page i shows catalog i.
            for (int i = 0; i < catalogItems.size(); i++) {
                // 创建XListView
                XListView pageListView = new XListView(activity);
                pageListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                pageListView.setCacheColorHint(Color.TRANSPARENT);
                pageListViews.add(pageListView);
                CustomListView listView = new CustomListView(activity);
                listView.setFadingEdgeLength(0);
            }

            // Only page 0 gets an adapter here; the other pages are bound by InitTask's loop or by
            // ReloadTask.
            setupPageList(0);

            // 设置ViewPager的适配器
            viewPager.setAdapter(new ViewPagerAdapter(pageListViews));
            viewPager.setCurrentItem(0);
            // This listener updates currentPage, tab highlighting and the sliding menu on each
            // page change.
            viewPager.setOnPageChangeListener(new PageChangeListener());
        } else {
            // Same page count: the existing views are kept and page 0 is rebound to a new adapter
            // over its current list.
            setupPageList(0);
        }

    }

    /**
     * Binds one page to a new adapter over pageItems.get(page) and leaves listAdapter pointing at
     * it; pageListViews and pageItems must both hold an entry at page.
     */
    private void setupPageList(final int page) {
        XListView pageListView = (XListView) pageListViews.get(page);
        pageListView.setPullLoadEnable(true);

        // Prepare adapter and data
        listAdapter = new ItemListAdapter(activity, category, pageListView, pageItems.get(page),
                readIdSet, imageLoader);
        pageListView.setAdapter(listAdapter);
        pageListView.setOnXListViewListener(this);

        pageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the menu is open, a tap only closes it and no item opens.
                if (activity.getSlidingMenu().isMenuShowing()) {//菜单显示中
                    activity.toggleSlidingMenu();
                }else{
                    try {
                        // List positions count header rows, so "news" pages subtract 2 and the
                        // rest subtract 1; for example on a non-news page position 1 maps to item
                        // index 0, always read from currentPage's list.
                        String infoId = "0";
                        if (category.equals("news")) {
                            infoId = pageItems.get(currentPage).get(position - 2).get("ID")
                                    .toString();
                        } else {
                            infoId = pageItems.get(currentPage).get(position - 1).get("ID")
                                    .toString();
                        }

                        Bundle extras = new Bundle();
                        // The ID is recorded as read in the database and the shared set before the
                        // detail screen starts with the ID and category.
                        markItemRead(infoId);

                        extras.putString("info_id", infoId);
                        extras.putString("cattype", category);

                        AppUtils.startActivity(activity, InfoDetailActivity.class, extras);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("XListView", "item id error!");
                    }

                    // Hides the "new" marker on the tapped row at once, without waiting for the
                    // adapter to redraw.
                    ImageView newIndicator = (ImageView) view.findViewById(R.id.item_new);
                    if (newIndicator != null) {
                        newIndicator.setVisibility(View.INVISIBLE);
                    }
                }
                
            }
        });
    }

    protected void markItemRead(String infoId) {
        // Persisting the ID and adding it to the shared set keeps every adapter's read state in
        // line with the database.
        dbHelper.saveReadId(infoId);
        readIdSet.add(infoId);
    }

    // Stop the refresh and load-more indicators of the current page
    private void stopRefreshing() {
        // Acts only on currentPage, not on the page a task loaded, and does nothing while the
        // pages have not been built.
        if ((null != pageListViews) && (pageListViews.size() > currentPage)) {
            ((XListView) pageListViews.get(currentPage)).stopRefresh();
            ((XListView) pageListViews.get(currentPage)).stopLoadMore();
            ((XListView) pageListViews.get(currentPage)).setRefreshTime("刚刚");
        }
    }

    // Pull-to-refresh: reload the current page after a short delay
    @Override
    public void onRefresh() {
        // After 500 ms a RefreshTask is created, so it takes the currentPage of that moment, not
        // of the pull.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                new RefreshTask().execute();
            }

        }, 500);
    }

    // Load more data for current page. Increment the page number
    @Override
    public void onLoadMore() {
        // Perform the loading task
        new LoadMoreTask().execute();
    }

    // Reset the saved state when the fragment stops
    @Override
    public void onStop() {
        super.onStop();

        // Any state in the old bundle is dropped on every stop.
        savedState = new Bundle();
    }

    // Fill the page items with the data from pojo
    public void fillPageItems(ArrayList<InfoItemMasterModel> itemRawList, int page) {
        // Replaces the page's items with the server list in order, skipping repeated IDs; for
        // example IDs a, b, a give two maps, a and b.
        List<Map<String, Object>> items = pageItems.get(page);
        items.clear();

        // Cleared with the items so the duplicate check applies only within this list.
        Set<String> idSet = pageIdSets.get(page);
        idSet.clear();

        for (int i = 0; i < itemRawList.size(); i++) {
            InfoItemMasterModel infoItem = itemRawList.get(i);

            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("ID", infoItem.getId());

            if (!idSet.contains(infoItem.getId())) {//新的内容
                idSet.add(infoItem.getId());

                // Missing fields get a fixed placeholder title or empty strings, so the adapter
                // never meets a null for these keys.
                if (infoItem.getTitle() != null) {
                    dataMap.put("TITLE", infoItem.getTitle());
                } else {
                    dataMap.put("TITLE", "暂无标题");
                }
                if (infoItem.getDesc() != null) {
                    dataMap.put("DESC", infoItem.getDesc());
                } else {
                    dataMap.put("DESC", "");
                }
                if (infoItem.getPublished() != null) {
                    dataMap.put("PUBLISHED", infoItem.getPublished());
                } else {
                    dataMap.put("PUBLISHED", "");
                }
                if (infoItem.getPic_url() != null) {
                    dataMap.put("PICURL", infoItem.getPic_url());
                } else {
                    dataMap.put("PICURL", "");
                }
                if (infoItem.getVideo_url() != null) {
                    dataMap.put("VIDEOURL", infoItem.getVideo_url());
                } else {
                    dataMap.put("VIDEOURL", "");
                }
                items.add(dataMap);
            }
        }
    }

    // Load one page from local storage
    public void loadPageFromDb(int pageIndex) {
        // Appends to the page's current list without clearing it; values come straight from the
        // columns and may be null, unlike server-mapped items.
        Cursor recordsCursor = InfoDbHelper
                .queryInfoItems(catalogItems.get(pageIndex).get("ID").toString(), category);
        List<Map<String, Object>> items = pageItems.get(pageIndex);
        if (recordsCursor != null) {
            while (recordsCursor.moveToNext()) {
                String infoid = recordsCursor.getString(recordsCursor.getColumnIndex("infoid"));
                String title = recordsCursor.getString(recordsCursor.getColumnIndex("title"));
                String picurl = recordsCursor.getString(recordsCursor.getColumnIndex("picurl"));
                String desc = recordsCursor.getString(recordsCursor.getColumnIndex("desc"));
                String publishtime = recordsCursor.getString(recordsCursor
                        .getColumnIndex("publishtime"));
                String videourl = recordsCursor.getString(recordsCursor.getColumnIndex("videourl"));

                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("ID", infoid);
                dataMap.put("TITLE", title);
                dataMap.put("PICURL", picurl);
                dataMap.put("DESC", desc);
                dataMap.put("PUBLISHED", publishtime);
                dataMap.put("VIDEOURL", videourl);
                items.add(dataMap);
            }
            recordsCursor.close();
        } else {
            // A null cursor leaves the page's list as it was and only shows a toast.
            ToastUtil.show("数据为空");
        }
    }

    // Load all page items from local storage, based on the category
    public void loadAllItemsFromDb() {
        // One query for the whole category; each row is added to every page whose catalog ID
        // equals its subcatid, and rows that match no catalog are dropped.
        Cursor recordsCursor = InfoDbHelper.queryAllInfoItems(category);
        if (recordsCursor != null) {
            while (recordsCursor.moveToNext()) {
                // Checks each row against all catalogs, so the work is rows times catalogs;
                // pageIdSets is not filled here, so later server mapping starts with empty
                // duplicate sets.
                for (int i = 0; i < catalogItems.size(); i++) {
                    String subcatid = recordsCursor.getString(recordsCursor
                            .getColumnIndex("subcatid"));
                    // Catalog IDs read from the database are strings, so equals compares them with
                    // the row's subcatid string.
                    if (catalogItems.get(i).get("ID").equals(subcatid)) {
                        String infoid = recordsCursor.getString(recordsCursor
                                .getColumnIndex("infoid"));
                        String title = recordsCursor.getString(recordsCursor
                                .getColumnIndex("title"));
                        String picurl = recordsCursor.getString(recordsCursor
                                .getColumnIndex("picurl"));
                        String desc = recordsCursor
                                .getString(recordsCursor.getColumnIndex("desc"));
                        String publishtime = recordsCursor.getString(recordsCursor
                                .getColumnIndex("publishtime"));
                        String videourl = recordsCursor.getString(recordsCursor
                                .getColumnIndex("videourl"));

                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("ID", infoid);
                        dataMap.put("TITLE", title);
                        dataMap.put("PICURL", picurl);
                        dataMap.put("DESC", desc);
                        dataMap.put("PUBLISHED", publishtime);
                        dataMap.put("VIDEOURL", videourl);
                        // Appends to the lists loadCatalogFromDb has just created empty, so index
                        // i matches catalog i.
                        pageItems.get(i).add(dataMap);
                    }
                }
            }
            recordsCursor.close();
        } else {
            ToastUtil.show("数据为空");
        }
    }

    // Load all catalog items from local storage and create an empty item list
    // for each of them
    public void loadCatalogFromDb() {
        // Replaces the lists of an earlier view of this fragment, and adds one empty item list
        // and ID set per catalog so the parallel lists stay aligned; setupPager then builds the
        // pages again.
        catalogItems.clear();
        pageItems.clear();
        pageIdSets.clear();
        pageListViews.clear();
        // A null cursor leaves every list empty, so refreshContent skips building tabs and pages.
        Cursor catalogCursor = InfoDbHelper.queryCatalogs(category);
        // Modify the catalog items list
        if (catalogCursor != null) {
            while (catalogCursor.moveToNext()) {
                String cataid = catalogCursor.getString(catalogCursor.getColumnIndex("cataid"));

                String name = catalogCursor.getString(catalogCursor.getColumnIndex("name"));
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("ID", cataid);
                dataMap.put("NAME", name);
                catalogItems.add(dataMap);

                List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
                Set<String> idSet = new HashSet<String>();
                // Each catalog gets its own item list and ID set at the same index.
                pageItems.add(mapList);
                pageIdSets.add(idSet);
            }
            catalogCursor.close();
        } else {
            ToastUtil.show("数据为空");
        }
    }

    // Reload the current page from the server, replacing its items
    private class RefreshTask extends BaseAsyncTask<Void, Void, Void> {
        /**
         * Pull-to-refresh task that replaces the current page's items with the server's first page
         * and rebinds its list.
         */
        private InfoItemModel infoModel;
        /**
         * Copied from currentPage when the task is constructed, so later page changes do not
         * redirect it.
         */
        private int pageIndex = currentPage;

        @Override
        protected void onPreExecute() {
            boolean networkAvailable = ApiService.isNetworkAvailable();
            if (!networkAvailable) {
                // Without a network the task is cancelled here and the indicators are stopped, so
                // doInBackground does not fetch.
                cancelTask();
                ToastUtil.show("未检测到网络连接");
                stopRefreshing();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread but reads catalogItems, which the main thread may rebuild.
            infoModel = ApiService.fetchInfoItemsByCat(category, catalogItems.get(pageIndex)
                    .get("ID").toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Three outcomes: a non-empty list replaces the page, an empty list keeps the old
            // items and shows a no-update toast, and a null model or list shows a failure toast;
            // every branch stops the indicators.
            if ((infoModel != null) && (infoModel.getData() != null)
                    && (infoModel.getData().size() > 0)) {
                // Preparing the data
                ArrayList<InfoItemMasterModel> itemRawList = infoModel.getData();

                // Same mapping and duplicate rule as fillPageItems, done inline.
                List<Map<String, Object>> items = pageItems.get(pageIndex);
                items.clear();
                Set<String> idSet = pageIdSets.get(pageIndex);
                idSet.clear();
                for (int i = 0; i < itemRawList.size(); i++) {
                    InfoItemMasterModel infoItem = itemRawList.get(i);

                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("ID", infoItem.getId());
                    if (!idSet.contains(infoItem.getId())) {
                        idSet.add(infoItem.getId());
                        if (infoItem.getTitle() != null) {
                            dataMap.put("TITLE", infoItem.getTitle());
                        } else {
                            dataMap.put("TITLE", "暂无标题");
                        }
                        if (infoItem.getDesc() != null) {
                            dataMap.put("DESC", infoItem.getDesc());
                        } else {
                            dataMap.put("DESC", "");
                        }
                        if (infoItem.getPublished() != null) {
                            dataMap.put("PUBLISHED", infoItem.getPublished());
                        } else {
                            dataMap.put("PUBLISHED", "");
                        }
                        if (infoItem.getPic_url() != null) {
                            dataMap.put("PICURL", infoItem.getPic_url());
                        } else {
                            dataMap.put("PICURL", "");
                        }
                        if (infoItem.getVideo_url() != null) {
                            dataMap.put("VIDEOURL", infoItem.getVideo_url());
                        } else {
                            dataMap.put("VIDEOURL", "");
                        }
                        items.add(dataMap);
                    }
                }

                // Load new data to database
                dbHelper.saveInfoItems(pageItems.get(pageIndex),
                        catalogItems.get(pageIndex).get("ID").toString(), category);
                // The read set is refilled from the database after saving so the new adapter sees
                // the stored read IDs.
                dbHelper.loadReadIds(readIdSet);

                // Refreshed page starts again from the first page number
                pageNumbers.set(pageIndex, 1);

                // A new adapter on the same list replaces the old one, and listAdapter now points
                // at this page.
                listAdapter = new ItemListAdapter(activity, category,
                        (XListView) pageListViews.get(pageIndex), pageItems.get(pageIndex),
                        readIdSet, imageLoader);
                ((XListView) pageListViews.get(pageIndex)).setAdapter(listAdapter);
                stopRefreshing();
            } else if ((infoModel != null) && (infoModel.getData() != null)
                    && (infoModel.getData().size() == 0)) {
                ToastUtil.show("暂时没有更新");
                stopRefreshing();
            } else {
                ToastUtil.show("数据加载失败，请重试");
                stopRefreshing();
            }
        }
    }

    // Load more data for current page with its previously saved page number
    private class LoadMoreTask extends BaseAsyncTask<Void, Void, Void> {
        private int pageIndex = currentPage;
        private InfoItemModel infoModel;
        /**
         * Read from pageNumbers when the task is constructed, using the page index captured just
         * above.
         */
        private int lastPageNumber = pageNumbers.get(pageIndex);

        @Override
        protected void onPreExecute() {
            boolean networkAvailable = ApiService.isNetworkAvailable();
            if (!networkAvailable) {
                // Without a network the task is cancelled before any fetch and the indicators
                // stop.
                cancelTask();
                ToastUtil.show("未检测到网络连接");
                stopRefreshing();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            infoModel = ApiService.fetchInfoItemsByCatPage(category, catalogItems.get(pageIndex)
                    .get("ID").toString(), lastPageNumber + 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if ((infoModel != null) && (infoModel.getData() != null)
                    && (infoModel.getData().size() != 0)) {
                // Preparing the data
                ArrayList<InfoItemMasterModel> itemRawList = infoModel.getData();

                //数据的处理
                List<Map<String, Object>> items = pageItems.get(pageIndex);
                Set<String> idSet = pageIdSets.get(pageIndex);
                for (int i = 0; i < itemRawList.size(); i++) {
                    InfoItemMasterModel infoItem = itemRawList.get(i);

                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    // Appends only IDs not yet on the page; a response made up entirely of known
                    // IDs still counts as success and advances the page number.
                    if (!idSet.contains(infoItem.getId())) {
                        idSet.add(infoItem.getId());
                        dataMap.put("ID", infoItem.getId());
                        if (infoItem.getTitle() != null) {
                            dataMap.put("TITLE", infoItem.getTitle());
                        } else {
                            dataMap.put("TITLE", "暂无标题");
                        }
                        if (infoItem.getDesc() != null) {
                            dataMap.put("DESC", infoItem.getDesc());
                        } else {
                            dataMap.put("DESC", "");
                        }
                        if (infoItem.getPublished() != null) {
                            dataMap.put("PUBLISHED", infoItem.getPublished());
                        } else {
                            dataMap.put("PUBLISHED", "");
                        }
                        if (infoItem.getPic_url() != null) {
                            dataMap.put("PICURL", infoItem.getPic_url());
                        } else {
                            dataMap.put("PICURL", "");
                        }
                        if (infoItem.getVideo_url() != null) {
                            dataMap.put("VIDEOURL", infoItem.getVideo_url());
                        } else {
                            dataMap.put("VIDEOURL", "");
                        }
                        items.add(dataMap);
                    }
                }

                // Load data from current page to database
                dbHelper.saveInfoItems(pageItems.get(pageIndex),
                        catalogItems.get(pageIndex).get("ID").toString(), category);
                dbHelper.loadReadIds(readIdSet);

                // The page's own adapter; the listAdapter field may belong to another page.
                ((BaseAdapter) ((HeaderViewListAdapter) ((XListView) pageListViews.get(pageIndex))
                        .getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

                stopRefreshing();

                // The page number advances only after a non-empty response.
                pageNumbers.set(pageIndex, lastPageNumber + 1);
            } else if ((infoModel != null) && (infoModel.getData() != null)
                    && (infoModel.getData().size() == 0)) {
                // An empty list means there are no further pages; the page number stays the same.
                ToastUtil.show("已经到最后咯");
                stopRefreshing();
            } else {
                ToastUtil.show("数据加载失败，请重试");
                stopRefreshing();
            }
        }

    }

    // Refresh data for current page without change the current pager position
    private class ReloadTask extends BaseAsyncTask<Void, Void, Void> {
        private int pageIndex;
        private InfoItemModel infoModel;

        public ReloadTask() {
            // Captures the page at construction, just after the pager settled on it.
            pageIndex = currentPage;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            infoModel = ApiService.fetchInfoItemsByCat(category, catalogItems.get(pageIndex)
                    .get("ID").toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if ((infoModel != null) && (infoModel.getData() != null)
                    && (infoModel.getData().size() > 0)) {
                // Preparing the data
                ArrayList<InfoItemMasterModel> itemRawList = infoModel.getData();
                // Replaces the page's items, saves them and binds a new adapter; on a null or
                // empty response the page keeps its cached items.
                fillPageItems(itemRawList, pageIndex);

                // Load new data to database
                dbHelper.saveInfoItems(pageItems.get(pageIndex),
                        catalogItems.get(pageIndex).get("ID").toString(), category);
                setupPageList(pageIndex);
            }
            // Runs in every outcome so the indicator started by onPageSelected stops.
            stopRefreshing();
        }
    }

    // Initialize all catalog information, and set up all the page content
    // divided by different category
    private class InitTask extends BaseAsyncTask<Void, Void, Void> {
        private int pageIndex = currentPage;
        private InfoItemModel infoModel;
        private CatalogModel catalogModel;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            catalogModel = ApiService.fetchCatalog(category);
            if ((catalogModel != null) && (catalogModel.getData() != null)
                    && (catalogModel.getData().size() > 0)) {
                ArrayList<CatalogMasterModel> catalogRawList = catalogModel.getData();
                // A different catalog count rebuilds catalogs, item lists and ID sets together; an
                // equal count replaces only the catalog maps and keeps the page lists and their
                // cached items.
                if (catalogRawList.size() != catalogItems.size()) {
                    catalogItems.clear();
                    pageItems.clear();
                    pageIdSets.clear();

                    for (int i = 0; i < catalogRawList.size(); i++) {
                        CatalogMasterModel catalogItem = catalogRawList.get(i);

                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        if (catalogItem.getId() != null) {
                            dataMap.put("ID", catalogItem.getId());
                        } else {
                            // A missing ID is stored as the integer 0, so toString later sends "0"
                            // as the catalog ID.
                            dataMap.put("ID", 0);
                        }
                        if (catalogItem.getName() != null) {
                            dataMap.put("NAME", catalogItem.getName());
                        } else {
                            dataMap.put("NAME", "");
                        }

                        catalogItems.add(dataMap);

                        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
                        Set<String> idSet = new HashSet<String>();
                        pageItems.add(mapList);
                        pageIdSets.add(idSet);
                    }
                } else {
                    catalogItems.clear();
                    for (int i = 0; i < catalogRawList.size(); i++) {
                        CatalogMasterModel catalogItem = catalogRawList.get(i);

                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        if (catalogItem.getId() != null) {
                            dataMap.put("ID", catalogItem.getId());
                        } else {
                            dataMap.put("ID", 0);
                        }
                        if (catalogItem.getName() != null) {
                            dataMap.put("NAME", catalogItem.getName());
                        } else {
                            dataMap.put("NAME", "");
                        }

                        catalogItems.add(dataMap);
                    }
                }

                // A failed catalog save is printed and ignored, and the item fetch still goes
                // ahead.
                try {
                    dbHelper.saveCatalogs(catalogItems, category);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only reached when the server returned catalogs; otherwise infoModel stays null
                // and onPostExecute skips the rebuild.
                infoModel = ApiService.fetchInfoItemsByCat(category, catalogItems.get(pageIndex)
                        .get("ID").toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // buildMenuTabs resets loaded flags and page numbers before the page is filled, saved
            // and the pager set up, which rebuilds page views only if their count changed.
            if ((infoModel != null) && (infoModel.getData() != null)
                    && (infoModel.getData().size() > 0)) {
                buildMenuTabs();

                // Preparing the data
                ArrayList<InfoItemMasterModel> itemRawList = infoModel.getData();
                fillPageItems(itemRawList, pageIndex);

                // Load new data to database
                dbHelper.saveInfoItems(pageItems.get(pageIndex),
                        catalogItems.get(pageIndex).get("ID").toString(), category);

                setupPager();
            }

            // Binds pages from index 1 on, whether or not the fetch succeeded, so cached lists
            // appear on the other tabs; page 0 was bound by setupPager.
            for (int i = 1; i < pageListViews.size(); i++) {
                setupPageList(i);
            }

            stopRefreshing();
        }

    }

    // Page change listener of the ViewPager
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        // 滑动中。
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // 页面状态改变。
        public void onPageScrollStateChanged(int state) {
            // Logs every scroll state change.
            Log.d("k", "onPageScrollStateChanged - " + state);
            // A tab other than tab 0 is fetched once, when
            // the pager first settles on it, and its flag stops later visits from fetching again.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Page 0 is excluded because InitTask loads it; the flag is set as soon as the
                // task starts, so a failed reload is not retried on later visits.
                if ((currentPage != 0) && !pageLoadedFlags.get(currentPage)) {
                    new ReloadTask().execute();
                    pageLoadedFlags.set(currentPage, true);
                }
            }
        }

        public void onPageSelected(int position) {

            // Swiping the sliding menu open is allowed only on the first page; since this test
            // runs first, a single page counts as first.
            if (isFirstPage()) {
                //滑动到边缘
                activity.getSlidingMenu().setCanSliding(true, false);
                slideEnabled = true;
            } else if (isLastPage()) {
                activity.getSlidingMenu().setCanSliding(false, false);
                slideEnabled = false;
            } else {
                activity.getSlidingMenu().setCanSliding(false, false);
                slideEnabled = false;
            }

            // Scrolls the tab bar one tab width toward the new page; a jump of several tabs still
            // scrolls only one width.
            if (position > currentPage) {
                menuScrollView.smoothScrollBy(getTabWidth(), 0);

            } else if (position < currentPage) {
                menuScrollView.smoothScrollBy(-getTabWidth(), 0);
            }

            // Updated only after the old value has been compared above, and before the tabs are
            // recoloured.
            currentPage = position;
            for (int i = 0; i < menuTextViews.size(); i++) {
                if (position != i) {
                    menuTextViews.get(i).setBackgroundResource(R.drawable.buttonb);
                } else {
                    menuTextViews.get(i).setBackgroundResource(R.drawable.buttona);
                }
            }

            // Page 0 and pages not yet built need no indicator here.
            if ((pageListViews.size() <= currentPage) || (currentPage == 0)) {
                return;
            }
            // Shows the indicator on a tab not yet loaded; the fetch itself starts in
            // onPageScrollStateChanged once scrolling is idle.
            if (!pageLoadedFlags.get(currentPage)) {
                ((XListView) pageListViews.get(currentPage)).startRefresh();
            }

        }
    }

    // Listener to listen the tab is clicked
    public class TabClickListener implements View.OnClickListener {
        /**
         * Index of the tab and page this listener selects.
         */
        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // As on item taps, a click while the menu is open only closes it.
            if (activity.getSlidingMenu().isMenuShowing()) {
                activity.toggleSlidingMenu();
            }else{
                // Selecting the page triggers onPageSelected, which moves the highlight and
                // scrolls the tab bar.
                viewPager.setCurrentItem(position);
            }
        }

    }
}
