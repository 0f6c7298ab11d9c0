/*
 * Shows the game-video albums as one swipeable grid page per category, with a horizontal strip of
 * tabs above the pager. After the view is created, a delayed handler message calls refresh.
 * refresh first rebuilds the categories and per-category album lists from the local database and
 * shows them, then starts LoadAlbumsTask to fetch update times and the catalog over the network. A
 * fresh catalog replaces those lists and is written back to the database, and onPostExecute
 * rebuilds the tabs and pages from it. categories, albumLists, tabViews and gridViews are kept
 * index-aligned, so entry i of each belongs to the same category, and PageChangeListener keeps the
 * highlighted tab, the strip's scroll and the sliding menu's permission in step with the current
 * page.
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
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.ImageLoader;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.OfflineManagerActivity;
import com.evvenix.dota.activity.VideoAlbumActivity;
import com.evvenix.dota.adapter.ImageGridAdapter;
import com.evvenix.dota.common.InfoDbHelper;
import com.evvenix.dota.adapter.ViewPagerAdapter;
import com.evvenix.model.CataAndFilterModel;
import com.evvenix.model.VideoUpdateModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAlbumsFragment extends BaseFragment {

    /**
     * Index of the page and tab shown first; buildMenu highlights this tab and setupPager opens
     * this page.
     */
    protected static final int DEFAULT_INDEX = 0;
    /**
     * Static, so shared by every instance: whether the activity's sliding menu may be dragged
     * open. onPageSelected sets it to true only on the first page, and setMenuVisibility reapplies
     * it when this fragment is hidden.
     */
    private static boolean slidingEnabled = true;
    /**
     * One loader for every instance, created in the static block and handed to each
     * AlbumGridAdapter.
     */
    public static ImageLoader imageLoader;



    /**
     * Tab labels in category order; onPageSelected gives the one at the current page the buttona
     * background and the rest buttonb.
     */
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();
    /**
     * One GridView per category, used as the pager's pages. loadCategoriesFromDb empties it, so
     * setupPager sees a count mismatch and builds fresh grids.
     */
    private List<View> gridViews = new ArrayList<View>();
    private HorizontalScrollView menuScrollView;
    private InfoDbHelper albumDb;
    private ArrayList<Integer> tabValues = new ArrayList<Integer>();
    /**
     * Per-tab visited flags: buildMenu sets only DEFAULT_INDEX, and onPageScrollStateChanged sets
     * a page's flag once scrolling to it settles.
     */
    private ArrayList<Boolean> tabSelected = new ArrayList<Boolean>();
    private ViewPager viewPager;
    /**
     * Last selected page; onPageSelected compares the new page with it to decide which way to
     * scroll the tab strip.
     */
    private int currentPage = DEFAULT_INDEX;
    /**
     * Each map holds one category's ID and NAME.
     */
    private List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    /**
     * albumLists.get(i) holds the album maps (CATWORDID, NAME, PICURL, DESC, LASTTIME, CATID) of
     * categories.get(i).
     */
    private ArrayList<List<Map<String, Object>>> albumLists = new ArrayList<List<Map<String, Object>>>();
    /**
     * Passed to every database query and network fetch here, so all data shown is for this one
     * media type.
     */
    private String mediaType = "video";
    /**
     * Maps an album id to its update time. saveUpdateTimes fills it before the catalog is parsed,
     * so each fetched album can take its LASTTIME from it.
     */
    private HashMap<String, String> updateTimes = new HashMap<String, String>();
    /**
     * Kept so onDestroy can cancel the load that refresh started.
     */
    private LoadAlbumsTask loadTask;

    static {
        imageLoader = new ImageLoader();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gamealbums_page, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The helper must be open before the delayed refresh, because loadCachedAlbums queries it.
        initDatabase();
        // Both views must be found before refresh runs, since setupPager sets the pager's adapter
        // and onPageSelected scrolls the strip.
        menuScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizonMenu);
        viewPager = (ViewPager) rootView.findViewById(R.id.fresh_vPager);
        // Posts message 0 to run refresh after 300 ms; onDestroy removes message 0 so it cannot
        // fire later.
        refreshHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // While hidden, the sliding menu gets back the permission that onPageSelected last stored
        // in slidingEnabled.
        if (!isVisibleToUser)
            activity.getSlidingMenu().setCanSliding(slidingEnabled, false);
    }

    /**
     * Shows the cached catalog first, then always starts a network load, even when the database
     * held no categories; in that case the task is the only source of pages.
     */
    protected void refresh() {
        loadCategoriesFromDb();
        // Cached albums are loaded and pages built only when at least one category came from the
        // database, since loadCachedAlbums and setupPager work per category.
        if (categories.size() != 0) {
            buildMenu();
            loadCachedAlbums();
            setupPager();
        }
        loadTask = new LoadAlbumsTask();
        loadTask.execute();
    }

    Handler refreshHandler = new Handler() {
        // msg.what is not checked, so any message sent here triggers a refresh.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refresh();
        }
    };

    private void initDatabase() {
        Log.d("InfoDb", "set up databases");
        // Closes a helper left from an earlier call before opening a new one, so at most one stays
        // open per fragment.
        if (albumDb != null) {
            albumDb.close();
        }
        albumDb = new InfoDbHelper(activity);
        albumDb.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending refresh or a running load would use the database closed here.
        refreshHandler.removeMessages(0);
        if (loadTask != null) {
            loadTask.cancelTask();
        }
        albumDb.close();
    }

    private void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.cattype);
        title.setText("游戏视频");

        View offlineButton = rootView.findViewById(R.id.offline_list);
        offlineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.startActivity(activity, OfflineManagerActivity.class, null);
            }
        });

    }

    /**
     * Rebuilds the tab strip from categories and replaces every earlier tab. Each tab's listener
     * carries its index, so a tap selects the matching page. Only DEFAULT_INDEX starts highlighted
     * and marked visited.
     */
    private void buildMenu() {
        tabViews.clear();
        tabSelected.clear();
        tabValues.clear();
        LinearLayout menuPanel = (LinearLayout) rootView.findViewById(R.id.linearLayoutMenu);
        menuPanel.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            TextView tabLayout = new TextView(activity);
            String str = categories.get(i).get("NAME").toString();
            tabLayout.setText(str);
            tabLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tabLayout.setTextColor(Color.WHITE);
            android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
                    getTabWidth(), android.widget.LinearLayout.LayoutParams.FILL_PARENT, 1);
            tabLayout.setLayoutParams(param);
            tabLayout.setGravity(Gravity.CENTER);
            tabViews.add(tabLayout);
            menuPanel.addView(tabLayout);
            tabLayout.setOnClickListener(new TabClickListener(i));
            boolean select = false;
            if (i == DEFAULT_INDEX) {
                tabLayout.setBackgroundResource(R.drawable.buttona);
                select = true;
            }
            tabSelected.add(select);
            tabValues.add(1);
        }
    }

    /**
     * Returns a quarter of the screen width, so about four tabs fit across; a display 1080 pixels
     * wide gives 270-pixel tabs. onPageSelected scrolls the strip by this amount on each page
     * change.
     */
    public int getTabWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels / 4;
        return width;
    }

    /**
     * Takes the screen width less 30 pixels and splits it three ways to match setNumColumns(3): a
     * width of 1080 gives (1080 - 30) / 3 = 350.
     */
    public int getGridColumnWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (dm.widthPixels - 30) / 3;
        return width;
    }

    public boolean isFirstPage() {
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * With a single category, both isFirstPage and isLastPage are true; onPageSelected tests
     * isFirstPage first, so that page keeps sliding enabled.
     */
    public boolean isLastPage() {
        return viewPager.getCurrentItem() == categories.size() - 1;
    }

    /**
     * Builds new grids and a new pager adapter only when the category count differs from the grid
     * count; otherwise the existing pages stay and only page 0 gets a fresh adapter. Pages 1 and
     * up receive their adapters in LoadAlbumsTask.onPostExecute.
     */
    private void setupPager() {
        if (categories.size() != gridViews.size()) {
            gridViews.clear();
            for (int i = 0; i < categories.size(); i++) {
                GridView grid = new GridView(activity);
                grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
                grid.setCacheColorHint(Color.TRANSPARENT);
                grid.setNumColumns(3);
                gridViews.add(grid);
            }
            // for gridadapter
            setupGridAdapter(0);

            viewPager.setAdapter(new ViewPagerAdapter(gridViews));
            viewPager.setCurrentItem(DEFAULT_INDEX);
            viewPager.setOnPageChangeListener(new PageChangeListener());
        } else {
            setupGridAdapter(0);
        }
    }

    private void setupGridAdapter(int index) {
        // Assumes gridViews and albumLists both have an entry at index, so both must match categories
        // in size.
        GridView grid = (GridView) gridViews.get(index);
        grid.setAdapter(new AlbumGridAdapter(activity, albumLists.get(index), grid, imageLoader));
    }


    /**
     * Sorts cached album rows into albumLists by matching each row's catid against every category
     * ID. A row whose catid matches no category is dropped, and one that matches two categories is
     * added to both. albumLists must already hold one list per category, as loadCategoriesFromDb
     * leaves it.
     */
    public void loadCachedAlbums() {
        Cursor curSor = albumDb.queryAlbums(mediaType);
        if (curSor != null) {
            while (curSor.moveToNext()) {
                for (int i = 0; i < categories.size(); i++) {
                    String catid = curSor.getString(curSor.getColumnIndex("catid"));
                    if (categories.get(i).get("ID").equals(catid)) {
                        String catwordid = curSor.getString(curSor.getColumnIndex("catwordid"));
                        String name = curSor.getString(curSor.getColumnIndex("name"));
                        String picurl = curSor.getString(curSor.getColumnIndex("picurl"));
                        String desc = curSor.getString(curSor.getColumnIndex("desc"));
                        String time = curSor.getString(curSor.getColumnIndex("lasttime"));
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("CATWORDID", catwordid);
                        map.put("NAME", name);
                        map.put("PICURL", picurl);
                        map.put("DESC", desc);
                        map.put("LASTTIME", time);
                        map.put("CATID", catid);
                        albumLists.get(i).add(map);
                    }
                }
            }
            curSor.close();
        } else {
            // A null cursor shows a toast and leaves every album list empty.
            ToastUtil.show("数据为空");
        }
    }

    /**
     * While the sliding menu is open, a tap on a tab only closes the menu; otherwise it moves the
     * pager to the tab's page, which fires onPageSelected.
     */
    public class TabClickListener implements View.OnClickListener {
        private int position = 0;

        public TabClickListener(int index) {
            position = index;
        }

        @Override
        public void onClick(View v) {

            if (activity.getSlidingMenu().isMenuShowing()) {
                activity.toggleSlidingMenu();
            } else {
                viewPager.setCurrentItem(position);
            }
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("k", "onPageScrollStateChanged - " + state);
            // Pages other than 0 are marked visited once
            // scrolling settles; page 0 is already marked in buildMenu.
            if (state == ViewPager.SCROLL_STATE_IDLE && currentPage != 0) {
                if (!tabSelected.get(currentPage))
                    tabSelected.set(currentPage, true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {

            // Only the first page lets the sliding menu be dragged; every other page, the last one
            // included, turns it off. The choice is saved in slidingEnabled for setMenuVisibility.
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

            // The strip moves one tab width toward the new page, whatever the distance; going from
            // page 2 to page 3 on a 1080-pixel screen scrolls it 270 pixels right.
            if (pos > currentPage) {
                int w = getTabWidth();
                menuScrollView.smoothScrollBy(w, 0);
            } else if (pos < currentPage) {
                int w = getTabWidth();
                menuScrollView.smoothScrollBy(-w, 0);
            }
            currentPage = pos;

            // Highlights only the tab at pos.
            for (int i = 0; i < tabViews.size(); i++) {
                if (pos != i) {
                    tabViews.get(i).setBackgroundResource(R.drawable.buttonb);
                } else {
                    tabViews.get(i).setBackgroundResource(R.drawable.buttona);
                }
            }
        }

    }

    /**
     * Ignores convertView and keeps its own cache of built cells, keyed by position.
     */
    private class AlbumGridAdapter extends
            ImageGridAdapter {

        /**
         * visibleIndexes and cachedViews are parallel: the cell for visibleIndexes.get(k) is
         * cachedViews.get(k).
         */
        List<Integer> visibleIndexes = new ArrayList<Integer>();
        List<View> cachedViews = new ArrayList<View>();

        public AlbumGridAdapter(Context context, List<Map<String, Object>> list,
                                GridView grid, ImageLoader shared) {
            super(context, list, grid, shared);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            if (!visibleIndexes.contains(position)) {
                // Before a new cell is built, the oldest entry is dropped once more than 50 are
                // held, so the cache never holds more than 51 cells.
                if (visibleIndexes.size() > 50) {
                    visibleIndexes.remove(0);
                    cachedViews.remove(0);
                }
                v = inflater.inflate(R.layout.albums_cell, null);
                // A position past the end of items, or one with a null item, gets a blank cell
                // that is not cached, so it is inflated again on the next call.
                if (items.size() > position) {
                    final Map<String, Object> item = items.get(position);
                    if (item != null) {
                        v.setTag(position);
                        final ImageView imageView = (ImageView) v.findViewById(R.id.albums_img);
                        imageView.setBackgroundResource(R.drawable.cdefault);
                        TextView nameView = (TextView) v.findViewById(R.id.albums_name);
                        TextView lastTime = (TextView) v.findViewById(R.id.albums_lasttime);
                        imageView.setBackgroundResource(R.drawable.albums_default);
                        // A tap while the sliding menu is open only closes the menu; otherwise
                        // VideoAlbumActivity opens with the album's catwordid and catid.
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (activity.getSlidingMenu().isMenuShowing()) {
                                    activity.toggleSlidingMenu();
                                } else {
                                    Bundle b = new Bundle();
                                    b.putString("catwordid", item.get("CATWORDID").toString());
                                    b.putString("catid", item.get("CATID").toString());
                                    AppUtils.startActivity(activity, VideoAlbumActivity.class, b);
                                }
                            }
                        });
                        if (item.get("NAME") != null)
                            nameView.setText(item.get("NAME").toString());

                        try {
                            // The image is requested only for a non-null, non-empty PICURL;
                            // otherwise the default background stays.
                            if (item.get("PICURL") != null) {
                                if (!item.get("PICURL").equals("")) {
                                    String url = item.get("PICURL").toString();
                                    imageLoader.displayImage(imageView, url, null);
                                }
                            }
                            // An album built from the network without an update time has no
                            // LASTTIME, so toString throws here. The catch logs it and the time
                            // label stays empty, while the image request above has already run.
                            lastTime.setText(AppUtils.formatTime(item.get("LASTTIME").toString()) + "更新");
                        } catch (Exception e) {
                            Log.d("数据错误", "有空字符串");
                        }
                        // The cell is cached even when the try block failed.
                        visibleIndexes.add(position);
                        cachedViews.add(v);
                    }
                }
            } else {
                v = cachedViews.get(visibleIndexes.indexOf(position));
            }
            return v;
        }
    }

    /**
     * Runs the network half of refresh: doInBackground fetches the data and rewrites categories
     * and albumLists, and onPostExecute rebuilds tabs and pages from them.
     */
    private class LoadAlbumsTask extends BaseAsyncTask<Void, Void, Void> {
        private VideoUpdateModel videoUpdateModel;
        private CataAndFilterModel cataModel;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Update times are fetched and stored first, because the album loop below reads them
            // from updateTimes.
            videoUpdateModel = ApiService.fetchVideoUpdateTime(mediaType);
            saveUpdateTimes(videoUpdateModel);
            cataModel = ApiService.fetchCatalogCached(mediaType);

            // Only a non-empty catalog whose code is not "304" replaces the lists; otherwise the
            // lists from the database stay as they are.
            if (cataModel != null && cataModel.getData() != null && cataModel.getData().size() > 0
                    && !cataModel.getCode().equals("304")) {
                ArrayList<CataAndFilterModel.CataAndFilterMasterModel> fetchedCategories = cataModel.getData();

                categories.clear();
                albumLists.clear();
                for (int i = 0; i < fetchedCategories.size(); i++) {
                    List<Map<String, Object>> albumList = new ArrayList<Map<String, Object>>();
                    CataAndFilterModel.CataAndFilterMasterModel category = fetchedCategories.get(i);
                    Map<String, Object> categoryMap = new HashMap<String, Object>();
                    // Missing fields get defaults: a category ID becomes 0, and the category NAME
                    // and every album field become an empty string.
                    if (category.getId() != null) {
                        categoryMap.put("ID", category.getId());
                    } else {
                        categoryMap.put("ID", 0);
                    }
                    if (category.getName() != null) {
                        categoryMap.put("NAME", category.getName());
                    } else {
                        categoryMap.put("NAME", "");
                    }

                    if (category.getCatword_id() != null) {
                        for (int j = 0; j < category.getCatword_id().size(); j++) {
                            CataAndFilterModel.CataAndFilterSlaveModel album = category.getCatword_id().get(j);
                            Map<String, Object> map = new HashMap<String, Object>();

                            if (album.getId() != null) {
                                map.put("CATWORDID", album.getId());
                            } else {
                                map.put("CATWORDID", "");
                            }
                            if (album.getName() != null) {
                                map.put("NAME", album.getName());
                            } else {
                                map.put("NAME", "");
                            }
                            if (album.getDesc() != null) {
                                map.put("DESC", album.getDesc());
                            } else {
                                map.put("DESC", "");
                            }
                            if (album.getPic_url() != null) {
                                map.put("PICURL", album.getPic_url());
                            } else {
                                map.put("PICURL", "");
                            }

                            if (category.getId() != null) {
                                map.put("CATID", category.getId());
                            } else {
                                map.put("CATID", "");
                            }

                            // An album with no entry in updateTimes gets no LASTTIME key at all,
                            // which getView later catches.
                            try {
                                if (updateTimes.get(album.getId()) != null) {
                                    map.put("LASTTIME", updateTimes.get(album.getId()));
                                }

                            } catch (Exception e) {

                            }

                            albumList.add(map);
                        }
                    }
                    categories.add(categoryMap);
                    albumLists.add(albumList);

                }

                // The fresh lists are written back so the next launch can show them before the
                // network answers. close() holds the same lock, so onDestroy waits for a save
                // that has begun, and a task it cancelled saves nothing.
                synchronized (albumDb) {
                    if (!isCancelled()) {
                        albumDb.saveCatalogs(categories, mediaType);
                        albumDb.saveAlbums(albumLists);
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // With no categories from either source, albumLists is empty and no pages are built.
            // The loop below then does nothing too, because loadCategoriesFromDb emptied
            // gridViews.
            if (albumLists != null && albumLists.size() > 0) {
                buildMenu();
                setupPager();
            }
            // setupPager only sets page 0's adapter, so this loop gives pages 1 and up theirs,
            // each backed by the matching albumLists entry.
            for(int i=1;i< gridViews.size();i++){
                setupGridAdapter(i);
            }
        }
    }

    /**
     * Copies each id and update-time pair into updateTimes; a null or empty model leaves the map
     * unchanged. An entry that throws is logged and skipped, so the rest still load.
     */
    public void saveUpdateTimes(VideoUpdateModel model) {

        if (model != null && model.getData() != null && model.getData().size() > 0) {
            ArrayList<VideoUpdateModel.VideoUpdateMasterModel> mapData = model.getData();
            for (int i = 0; i < mapData.size(); i++) {
                VideoUpdateModel.VideoUpdateMasterModel videoUpdateModel = mapData.get(i);
                try {
                    updateTimes.put(videoUpdateModel.getId(), videoUpdateModel.getUpdated());
                } catch (Exception e) {
                    Log.e("更新时间为空", "更新时间为空");
                }
            }
        }

    }

    /**
     * Replaces the lists of an earlier view of this fragment, and adds one empty album list per
     * category so albumLists stays index-aligned with categories; setupPager then builds the
     * pages again.
     */
    public void loadCategoriesFromDb() {
        categories.clear();
        albumLists.clear();
        gridViews.clear();
        // Uses the static query on InfoDbHelper, not the albumDb instance.
        Cursor cursor = InfoDbHelper.queryCatalogs(mediaType);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String catid = cursor.getString(cursor.getColumnIndex("cataid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ID", catid);
                map.put("NAME", name);
                categories.add(map);
                List<Map<String, Object>> albumList = new ArrayList<Map<String, Object>>();
                albumLists.add(albumList);
            }
            cursor.close();
        } else {
            // With no cursor, all three lists stay empty, so refresh builds no pages and waits for
            // the network load.
            ToastUtil.show("数据为空");
        }
    }
}
