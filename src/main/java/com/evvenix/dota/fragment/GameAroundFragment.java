/*
 * Shows a two-page pager under a row of two tabs: page 0 lists ringtones and page 1 shows a grid
 * of wallpapers. The ring page fetches one-based pages with ApiService.fetchRing into ringItems,
 * and a footer click asks for the next page. A play tap goes from PlayClickListener to PlayThread
 * and then to PlayHandler on the main looper, which drives the one shared MediaPlayer. A set tap
 * opens a popup whose buttons register the cached file in MediaStore as the default ringtone,
 * alarm or notification sound. The wall page loads on its first selection, asking first when the
 * network is not wifi, and the grid's load-more listener fetches the pages after that;
 * loadingDialog, ringFilePath and ringName are shared by the tasks and the helper classes.
 */
package com.evvenix.dota.fragment;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.base.ActivityTracker;
import com.evvenix.base.ImageLoader;
import com.evvenix.base.AppUtils;
import com.evvenix.base.DefaultImageListener;
import com.evvenix.base.FileCache;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.WallSwitcher;
import com.evvenix.dota.adapter.BindingSimpleAdapter;
import com.evvenix.dota.adapter.ViewPagerAdapter;
import com.evvenix.model.RingModel;
import com.evvenix.model.WallModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;
import com.evvenix.widget.WallGridView;
import com.evvenix.widget.XListViewFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAroundFragment extends BaseFragment{
	private ListView ringListView;
	private XListViewFooter ringFooter;
	/**
	 * Ring rows as maps with keys ringurl and ringname; package-visible because RingListAdapter
	 * and its listeners read rows from it by position.
	 */
	ArrayList<Map<String, Object>> ringItems;
	private WallGridView wallGrid;
	/**
	 * Wallpaper rows as maps with pic_url and pic_thumb_url; WallAdapter counts and reads this
	 * list directly, and the whole list goes to WallSwitcher when an item is clicked.
	 */
	private ArrayList<Map<String, Object>> wallItems;
	private WallAdapter wallAdapter;
	/**
	 * Shared progress dialog: RingLoadTask and WallLoadTask each put a new instance here before
	 * showing it, PlayClickListener shows whatever instance is current, and PlayHandler dismisses
	 * it.
	 */
	LoadingDialog loadingDialog;
	private ViewPager viewPager;
	private HorizontalScrollView tabScroll;
	private List<View> pageViews = new ArrayList<View>();
	private ArrayList<Integer> pageIndexes = new ArrayList<Integer>();
	/**
	 * One flag per tab, filled by initTabs. Page 0 starts true because initViewPager calls
	 * loadRingList itself; page 1 starts false so the wall list loads on its first selection.
	 */
	private ArrayList<Boolean> pageLoaded = new ArrayList<Boolean>();
	/**
	 * Last selected page; onPageSelected compares the new position with it to choose which way the
	 * tab strip scrolls.
	 */
	private int currentPage = 0;
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();
	private Button setRingtoneButton = null;
	private Button setAlarmButton = null;
	private Button setNotificationButton = null;
	private BindingSimpleAdapter ringAdapter;
	PopupWindow popupWindow;
	private RelativeLayout popLayout;
	/**
	 * One-based page number sent to fetchRing. It is raised before a load-more request and lowered
	 * again when that page comes back empty or fails.
	 */
	private int ringPage=1;
	
	/**
	 * Path and display name used by the popup's three buttons; RingSetClickListener sets both
	 * before it shows the popup, and PlayThread also writes ringFilePath from its own thread.
	 */
	String ringFilePath;
	String ringName;
	/**
	 * One player per fragment, reused by PlayHandler for every play and released in onDestroy,
	 * after which it must not be used.
	 */
	private MediaPlayer mediaPlayer=new MediaPlayer();
	
	/**
	 * One-based wallpaper page. The first load uses 1, and every onLoadMore raises it before
	 * fetching and lowers it again when the request fails.
	 */
	private int wallPage=1;
	/**
	 * Set when a load-more page comes back empty or the first wall load returns null; it only
	 * keeps the footer progress hidden in onPreExecute and does not stop further requests.
	 */
	private boolean wallNoMore=false;
	private ProgressBar footerProgress;
	
	/**
	 * Static, so it is shared by every instance; true while the ring page is selected, and
	 * setUserVisibleHint hands it to setCanSliding when the fragment is hidden.
	 */
	private static boolean ringTabSelected = true;
	
	/**
	 * One loader shared by every instance of the fragment and handed to each WallAdapter.
	 */
	public static ImageLoader imageLoader =  new ImageLoader();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		 // rootView is assigned before super.onCreateView is called, and the value that call
		 // returns is what this method returns.
		 this.rootView = inflater.inflate(R.layout.game_ring_page, null);
		 return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		loadingDialog = new LoadingDialog(activity);
		((TextView)rootView.findViewById(R.id.cattype)).setText("游戏周边");
		onInitEmpty();
		tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizonMenu);
		initTabs();
		// The pager is set up through messageHandler 200 ms after the tabs are built; the message
		// content is ignored.
		messageHandler.sendEmptyMessageDelayed(0, 200);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only hiding is handled: the first argument to setCanSliding follows the tab last
		// selected, which is true for the ring page.
		if (!isVisibleToUser) {
			activity.getSlidingMenu().setCanSliding(ringTabSelected, false);
		}
	}
	
	private void initTabs() {
		LinearLayout layout =(LinearLayout)rootView.findViewById(R.id.linearLayoutMenu);
		// Tab indexes match the pager's pages: 0 for rings and 1 for wallpapers.
		String[] tabs =new String[]{"铃声","壁纸"};
		for ( int i= 0 ; i <tabs.length; i++) {
			TextView tabV =new TextView(activity);
			tabV.setText(tabs[i]);
			tabV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tabV.setTextColor(Color.WHITE);
			
			// Each tab starts at a quarter of the screen width with weight 1; a screen 1080 pixels
			// wide gives 270.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getItemWidth(),android.view.ViewGroup.LayoutParams.MATCH_PARENT,1f);
			tabV.setLayoutParams(params);
			tabV.setGravity(Gravity.CENTER); 
			tabViews.add(tabV);
			layout.addView(tabV);
			tabV.setOnClickListener( new TabClickListener(i));
			
			boolean isLoaded = false;
			
			// Only tab 0 gets the selected background here; tab 1 has none until onPageSelected
			// gives it buttonb.
			if(i==0){
				tabV.setBackgroundResource(R.drawable.buttona);
				isLoaded = true;
			}
			pageLoaded.add(isLoaded);
		}
	}

	/**
	 * Used only for the delayed start in onActivityCreated; every message it handles runs
	 * initViewPager.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){ 
			super.handleMessage(msg);
			initViewPager(); 
		}
	};
	
	/**
	 * Pages are added in tab order, so pageViews.get(0), which loadRingList searches, is the ring
	 * list.
	 */
	private void initViewPager(){
		viewPager = (ViewPager) rootView.findViewById(R.id.game_around_vPager);
		activity.getLayoutInflater();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View pageView0 = inflater.inflate(R.layout.ring_list, null);
		View pageView1 = inflater.inflate(R.layout.wall_list, null);
		pageViews.add(pageView0);
		pageViews.add(pageView1); 
		viewPager.setAdapter( new ViewPagerAdapter(pageViews));
		
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Returning false leaves the touch to the ViewPager, so a swipe still turns the page while
		// an open sliding menu is closed.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(GameAroundFragment.this.activity.getSlidingMenu().isMenuShowing()){
					GameAroundFragment.this.activity.toggleSlidingMenu();
				}
				return false;
			}
		});
		viewPager.setCurrentItem(0);
		// loadRingList adds a footer and builds the popup each time it runs, so it is meant to run
		// once per view setup.
		loadRingList();
	}
	public int getItemWidth() {
		DisplayMetrics dm =new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Used both as the tab width and as the scroll step in onPageSelected.
		return dm.widthPixels / 4;
	}
 
	public class TabClickListener implements View.OnClickListener { 
		private int tabIndex =0 ;
		public TabClickListener( int tabIndex) {
			this .tabIndex = tabIndex;
		}
		@Override
		public void onClick(View v) {
			// While the sliding menu is showing, a tap calls activity.toggleSlidingMenu() and does not switch
			// pages.
			if (activity.getSlidingMenu().isMenuShowing()) {
				activity.toggleSlidingMenu();
			} else {
				viewPager.setCurrentItem(tabIndex);
			}
		}
	}
	
	public boolean isRingPage() {
		// Both checks read the pager's current item rather than a position passed in.
		return viewPager.getCurrentItem() == 0 ? true: false ;
	}
	public boolean isWallPage() {
		return viewPager.getCurrentItem() == 1 ? true: false ;
	}
	
	public void loadRingList(){
		// The footer is added before any adapter is set; refreshRingAdapter sets the adapter
		// later, when the first page arrives.
		ringListView = (ListView)pageViews.get(0).findViewById(R.id.ringList);
		ringFooter = new XListViewFooter(activity);
		ringFooter.setBackgroundColor(activity.getResources().getColor(R.color.main_bg));
		ringListView.addFooterView(ringFooter);
		ringFooter.setOnClickListener(new FooterClickListener());
		// A fresh list is made before the task starts, so the first page's rows go into it.
		ringItems = new ArrayList<Map<String, Object>>();
		new RingLoadTask().execute();
		LayoutInflater mLayoutInflater = activity.getLayoutInflater();
		View popupView = mLayoutInflater.inflate(R.layout.set_ring_popup, null);
		// A focusable full-screen popup; its buttons read ringFilePath and ringName when they are
		// clicked, not when the popup is built.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		setRingtoneButton = (Button)popupView.findViewById(R.id.set_ringtone);
		setAlarmButton = (Button)popupView.findViewById(R.id.set_alarm);
		setNotificationButton = (Button)popupView.findViewById(R.id.set_notification);
		popLayout = (RelativeLayout)popupView.findViewById(R.id.pop_layout);
		setRingtoneButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setAsRingtone(ringFilePath, ringName);
				popupWindow.dismiss();
			}		
		});
		setAlarmButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setAsAlarm(ringFilePath, ringName);
				popupWindow.dismiss();
			}		
		});
		setNotificationButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setAsNotification(ringFilePath, ringName);
				popupWindow.dismiss();
			}		
		});
		// Tapping the popup's outer layout closes it with no other action.
		popLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}		
		});
	}
	
	public void loadWallList(){
		// WallLoadTask starts before wallAdapter and footerProgress are assigned, but its
		// onPostExecute runs on the main thread only after this method returns, so
		// notifyWallChanged finds them set.
		wallItems = new ArrayList<Map<String, Object>>();
		wallGrid = (WallGridView)rootView.findViewById(R.id.wall_grid);
		new WallLoadTask().execute();
		footerProgress = (ProgressBar) rootView.findViewById(R.id.footer_progressbar);
		wallAdapter = new WallAdapter(activity,imageLoader);
		wallGrid.setAdapter(wallAdapter);
		wallGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent(activity,WallSwitcher.class);
				Bundle bundle = new Bundle();
		        // WallSwitcher gets the whole list together with the tapped index, not a single
		        // item.
		        bundle.putSerializable("gridItems", wallItems);
		        intent.putExtras(bundle);
		        intent.putExtra("index", index);
				startActivity(intent);
			}
		});
		wallGrid.setOnLoadMoreListener(new WallGridView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				new AsyncTask<Void, Void, Void>() {
					
					private WallModel wallModel;
					@Override
					protected void onPreExecute() {
						if (!wallNoMore) {
							footerProgress.setVisibility(View.VISIBLE);
						}
					}

					@Override
					protected Void doInBackground(Void... params) {
						// The page is advanced before the request. An empty page still moves the
						// counter on; a failed one lowers it again in onPostExecute.
						wallPage++;
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);  
						Log.i("LuncherHeight", wallpaperManager.getDesiredMinimumHeight()+"");
						Log.i("LuncherWidth", wallpaperManager.getDesiredMinimumWidth()+"");
						DisplayMetrics dm = new DisplayMetrics(); 
						activity.getWindowManager().getDefaultDisplay().getMetrics(dm);   
						int displayWidth = dm.widthPixels;
						int displayHeight = dm.heightPixels;
						Log.i("displayWidth",displayWidth+"");
						Log.i("displayHeight",displayHeight+"");
						String width = "";
						int desiredWidth = wallpaperManager.getDesiredMinimumWidth();
						// The check is one-sided: a display 1080 wide with desired width 2160
						// gives 1080, not below 50, so width stays empty; desired 1080 gives 0 and
						// width becomes "1080", as does any desired width smaller than the screen.
						if(desiredWidth-displayWidth<50){
							width = ""+desiredWidth;
						}
						wallModel= ApiService.fetchWall("", width, ""+wallPage, true);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						// On a null response wallNoMore keeps its value.
						if (wallModel != null) {
							ArrayList<WallModel.WallMasterModel> wallList = wallModel
									.getData();
							// New rows are appended after the existing ones, so the earlier items
							// keep their grid positions.
							if (wallList != null && wallList.size() > 0) {
								for (int i = 0; i < wallList.size(); i++) {
									WallModel.WallMasterModel wallItem = wallList
											.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									
									map.put("pic_url", wallItem.getPic_url());
									map.put("pic_thumb_url",wallItem.getPic_thumb_url());
									wallItems.add(map);
								}
								notifyWallChanged();
							} else {
								// An empty page is taken as the end: the adapter is not notified,
								// and only the progress and the grid's loading state are cleared.
								wallNoMore = true;
								footerProgress.setVisibility(View.INVISIBLE);
								wallGrid.loadComplete();
							}
						} else {
							// A failed request gives its page back and ends the grid's loading
							// state, so the next load-more asks for the same page.
							wallPage--;
							footerProgress.setVisibility(View.INVISIBLE);
							wallGrid.loadComplete();
						}
					}
				}.execute();
			}
		});
	}
	
	private class WallLoadTask extends BaseAsyncTask<Void, Void, Void>{
		private WallModel wallModel;
		
		@Override
		protected void onPreExecute(){
			// Replaces the shared dialog, so the instance shown here is the one onPostExecute
			// dismisses.
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
        {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int displayWidth = dm.widthPixels;
			int displayHeight = dm.heightPixels;
			// use the launcher's desired width only when it is close to the screen width
			String width = wallpaperManager.getDesiredMinimumWidth() - displayWidth < 50
					? "" + wallpaperManager.getDesiredMinimumWidth() : "";
			// The first load uses wallPage as it stands, which starts at 1; onLoadMore raises it
			// for each later page.
			wallModel = ApiService.fetchWall("", width, ""+wallPage, true);
			Log.i("displayHeight", displayHeight+"");
            return null;
        }
		
		@Override
		protected void onPostExecute(Void result)
        {
			if(wallModel != null){
				ArrayList<WallModel.WallMasterModel> wallList = wallModel.getData();
				if(wallList!=null&&wallList.size()>0){
					for(int i=0;i<wallList.size();i++){
						WallModel.WallMasterModel wallItem = wallList.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("pic_url", wallItem.getPic_url());
						map.put("pic_thumb_url", wallItem.getPic_thumb_url());
						wallItems.add(map);
					}
					notifyWallChanged();
				}else{
					// An empty first page shows the network toast but leaves wallNoMore unset;
					// only a null response sets it.
					ToastUtil.show("壁纸列表获取失败，请检查您的网络");
				}
			}else{
				wallNoMore = true;
				ToastUtil.show("壁纸列表获取失败，请检查您的网络");
			}
			// The dialog is dismissed on every path, whether the load worked or not.
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
        }
	}
	
	private class RingLoadTask extends AsyncTask<Void, Void, Void>{
		private RingModel ringModel;
		/**
		 * False for the first load, which shows the dialog and builds the adapter; true for a
		 * footer click, which asks for the next page and only notifies the adapter that is already
		 * set.
		 */
		private boolean loadMore = false;
		
		public RingLoadTask(){
			;
		}
		
		public RingLoadTask(boolean loadMore){
			this.loadMore = loadMore;
		}
		
		@Override
		protected void onPreExecute(){
			if(loadMore){
				// Raised on the main thread before doInBackground reads it, so the first footer
				// click turns page 1 into a request for page 2.
				ringPage++;
				ringFooter.setState(2);
			}else{
				loadingDialog = new LoadingDialog(activity);
				loadingDialog.show();
			}
		}
		@Override
		protected Void doInBackground(Void... params)
        {
			ringModel= ApiService.fetchRing("", ""+ringPage, true);
            return null;
        }
		
		@Override
		protected void onPostExecute(Void result)
        {
			if(ringModel != null){
				ArrayList<RingModel.RingMasterModel> ringList = ringModel.getData();
				// After page 1, an empty page 2 puts ringPage back to 1 and shows an end-of-list
				// toast, so the next click asks for page 2 again.
				if(loadMore && ringList != null && ringList.size() == 0){
					ringPage--;
					ToastUtil.show("已经到最后咯");
				}else if(ringList!=null&&ringList.size()>0){
					// On the first load refreshRingAdapter runs for each row, each time building a
					// new RingListAdapter over the same ringItems; load-more uses the ringAdapter
					// created by an earlier first load.
					for(int i=0;i<ringList.size();i++){
						RingModel.RingMasterModel ringItem = ringList.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ringurl", ringItem.getPath_url());
						map.put("ringname", ringItem.getName());
						ringItems.add(map);
						if(loadMore){
							ringAdapter.notifyDataSetChanged();
						}else{
							refreshRingAdapter();
						}
					}
				}else{
					// A first load with an empty list also reaches this toast, because the
					// end-of-list case applies only to load-more.
					if(loadMore) ringPage--;
					ToastUtil.show("铃声列表获取失败，请检查您的网络");
				}
			}else{
				if(loadMore) ringPage--;
				ToastUtil.show("铃声列表获取失败，请检查您的网络");
			}
			// The footer goes back to state 0 after every load-more, and the dialog shown by
			// onPreExecute is dismissed after every first load.
			if(loadMore){
				ringFooter.setState(0);
			}else{
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
        }
	}
	
	public void refreshRingAdapter() {
		// Only ringname is bound, into ring_name_text; the buttons and listeners are set in
		// RingListAdapter.bindView.
		ringAdapter = new RingListAdapter(this, activity, ringItems, R.layout.ring_item,
				new String[] { "ringname" }, new int[] { R.id.ring_name_text });
		ringListView.setAdapter(ringAdapter);
	}
	
	public void setAsRingtone(String path, String ringName){
		// path must not be null, since new File(null) throws; it is ringFilePath as
		// RingSetClickListener left it.
		File sdFile = new File(path);
		ContentValues values = new ContentValues();  
		  
	     values.put(MediaStore.MediaColumns.DATA, sdFile.getAbsolutePath());
	     values.put(MediaStore.MediaColumns.TITLE, ringName);
	     values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
	     //值为true则表示该音频添加到铃声列表中
	     values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	     //值为true则表示该音频添加到通知列表中
	     values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	     //值为true则表示该音频添加到闹钟列表中
	     values.put(MediaStore.Audio.Media.IS_ALARM, false);
	     //添加到音乐列表中
	     values.put(MediaStore.Audio.Media.IS_MUSIC, false);	    
	     // Any MediaStore row already holding this file path is deleted before the insert, so
	     // setting the same file twice leaves a single row; getContentUriForPath chooses the
	     // internal or external audio table from the path.
	     activity.getContentResolver().delete(
	    		 MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath()),  
	              MediaStore.MediaColumns.DATA + "=?", new String[] { sdFile.getAbsolutePath() });
	     // The uri that insert returns for the new row becomes the default ringtone.
	     Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath()),  values);  
	     RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);  
	     Toast.makeText(activity.getApplicationContext(), "设置来电铃声成功！", Toast.LENGTH_SHORT).show(); 
	}
	
	/**
	 * Same steps as setAsRingtone, with IS_NOTIFICATION as the only true flag and the uri set as
	 * the default notification sound.
	 */
	public void setAsNotification(String path, String ringName){
		File sdFile = new File(path);
		ContentValues values = new ContentValues();  	  
	     values.put(MediaStore.MediaColumns.DATA, sdFile.getAbsolutePath());
	     values.put(MediaStore.MediaColumns.TITLE, ringName);
	     values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");	   	    
	     //值为true则表示该音频添加到铃声列表中
	     values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	     //值为true则表示该音频添加到通知列表中
	     values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	     //值为true则表示该音频添加到闹钟列表中
	     values.put(MediaStore.Audio.Media.IS_ALARM, false);
	     //添加到音乐列表中
	     values.put(MediaStore.Audio.Media.IS_MUSIC, false);	    
	     activity.getContentResolver().delete(
	    		 MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath()),  
	              MediaStore.MediaColumns.DATA + "=?", new String[] { sdFile.getAbsolutePath() });
	     Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath()),  values);  
	     //设置为通知铃声
	     RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri); 
	     Toast.makeText(activity.getApplicationContext(), "设置通知铃声成功！", Toast.LENGTH_SHORT).show(); 
	     System.out.println("setMyNOTIFICATION-----提示音"); 
	}
	
	/**
	 * Same steps as setAsRingtone, with IS_ALARM as the only true flag and the uri set as the
	 * default alarm sound.
	 */
	public void setAsAlarm(String path, String ringName){
		File sdFile = new File(path);
		ContentValues values = new ContentValues();  	  
	     values.put(MediaStore.MediaColumns.DATA, sdFile.getAbsolutePath());
	     values.put(MediaStore.MediaColumns.TITLE, ringName);
	     values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");	   	    
	     //值为true则表示该音频添加到铃声列表中
	     values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	     //值为true则表示该音频添加到通知列表中
	     values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	     //值为true则表示该音频添加到闹钟列表中
	     values.put(MediaStore.Audio.Media.IS_ALARM, true);
	     //添加到音乐列表中
	     values.put(MediaStore.Audio.Media.IS_MUSIC, false);	    
	     activity.getContentResolver().delete(
	    		 MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath()),  
	              MediaStore.MediaColumns.DATA + "=?", new String[] { sdFile.getAbsolutePath() });
	     Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath()),  values);  
	     //闹钟铃声
	     RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, uri); 
	     Toast.makeText(activity.getApplicationContext(), "设置闹钟铃声成功！", Toast.LENGTH_SHORT).show(); 
	     System.out.println("setMyNOTIFICATION------闹铃音");
	}
	
	/**
	 * Each footer click starts a separate load-more RingLoadTask, and each one raises ringPage in
	 * its onPreExecute.
	 */
	public class FooterClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			new RingLoadTask(true).execute();
		}
	}
	
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * True while the non-wifi warning is open, so selecting the wall page again in the
		 * meantime opens no second dialog; both dialog buttons reset it.
		 */
		boolean isNoticeShown = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d( "k" , "onPageScrollStateChanged - " + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			// The sliding menu may slide only while the ring page is selected, and ringTabSelected
			// records that for setUserVisibleHint.
			if (isRingPage()) {
				activity.getSlidingMenu().setCanSliding(true, false);
				ringTabSelected = true;
			} else if (isWallPage()) {
				activity.getSlidingMenu().setCanSliding(false, false);
				ringTabSelected = false;
			} else {
				activity.getSlidingMenu().setCanSliding(false, false);
				ringTabSelected = false;
			}
			// With two pages, going from 0 to 1 scrolls the tab strip right by one quarter of the
			// screen width and going from 1 to 0 scrolls it back; selecting the same page again
			// does not scroll.
			if (position > currentPage) {
				int width = getItemWidth();
				tabScroll.smoothScrollBy(width, 0);
			} else if (position < currentPage) {
				int width = getItemWidth();
				tabScroll.smoothScrollBy(-width, 0);
			}
			currentPage = position;
			for( int i= 0 ; i < tabViews.size(); i++) {
				if (position != i) {
					tabViews.get(i).setBackgroundResource(R.drawable.buttonb); 
				} else {
					tabViews.get(i).setBackgroundResource(R.drawable.buttona);
				}
			}

			if (position == 0) {
				Log.i( "visit page0 arg0", pageLoaded.get(position) + "" );
				// pageLoaded for page 0 is already true from initTabs, so this branch skips
				// loadRingList unless that flag changes.
				if (pageLoaded.get(position) == false) {
					loadRingList();
				}

				pageLoaded.set(position, true);
			} else if (position == 1) {

				if (pageLoaded.get(position) == false) {
					// Any network type other than exactly "wifi" asks first; while that dialog is
					// open, selecting the page again does nothing.
					if (AppUtils.getNetworkType().compareTo("wifi") != 0 && !isNoticeShown) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
						dialog.setMessage( "在非wifi环境下浏览壁纸，可能会耗费您大量流量，是否继续？" );
						dialog.setPositiveButton( "继续" , new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isNoticeShown = false;
								loadWallList();
								pageLoaded.set(position, true);
							}
						});
						dialog.setNegativeButton( "取消" , new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								isNoticeShown = false;
								// cancel to go back
								viewPager.setCurrentItem(0);
							}
						});
						dialog.create().show();
						isNoticeShown =true;
					} else if (AppUtils.getNetworkType().compareTo("wifi") == 0) {
						loadWallList();
						pageLoaded.set(position, true);
					}
				}

			}
		}
	};
	
	/**
	 * Called after rows are appended: it redraws the grid, hides the footer progress and ends the
	 * grid's loading state.
	 */
	protected void notifyWallChanged() {
		wallAdapter.notifyDataSetChanged();
		footerProgress.setVisibility(View.INVISIBLE);
		wallGrid.loadComplete();
	}
	
	
	   @Override
	    public void onResume() {
	        super.onResume();
	        ActivityTracker.onResume(activity);
	    }
	    @Override
	    public void onPause() {
	        super.onPause();
	        ActivityTracker.onPause(activity);
	    }
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        mediaPlayer.release();
	    }
	
	public class WallAdapter extends BaseAdapter {
		private Context context;

		public  ImageLoader.ImageListener imageListener = new DefaultImageListener();
		
		public ImageLoader imageLoader;

	    public WallAdapter(Context context, ImageLoader loader) {
	        this.imageLoader=loader;
	        this.context = context;
	    }
		@Override
		public int getCount() {
			// Counts wallItems directly, so appended rows appear after notifyDataSetChanged.
			return wallItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; the item click reads rows from
			// wallItems instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public synchronized Bitmap loadBitmap(Context cont, String imageUri){
			// Decodes the file that FileCache.getFilePath gives for the uri with second argument
			// 0; BitmapFactory.decodeFile returns null when the file is missing or cannot be
			// decoded.
			String imagName = FileCache.getFilePath(imageUri, 0);
			Bitmap loadImage = BitmapFactory.decodeFile(imagName);
			return loadImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is not reused.
			ImageView iv = new ImageView(context);
	        iv.setAdjustViewBounds(true);
	        DisplayMetrics dm =new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // The size comes from the screen width: 1080 pixels gives floor(507.6) = 507 wide and
	        // floor(507 / 1.8214...) = 278 high.
	        int itemwidth = (int) Math.floor(dm.widthPixels*0.47);
	        int itemheight = (int) Math.floor(itemwidth/1.8214285714285714285714);

	        iv.setLayoutParams(new AbsListView.LayoutParams(itemwidth, itemheight));
	        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        iv.setPadding(2, 2, 2, 2);
	        iv.setBackgroundResource(R.drawable.cdefault);
	        
	        // Concatenating with "" turns a missing thumbnail URL into the text "null".
	        String url = ""+wallItems.get(position).get("pic_thumb_url");
			imageLoader.displayImage(iv, url, imageListener);
			return iv;
		}
		
	}
	
	/**
	 * PlayThread builds this on the main looper, so playback and the button change run on the main
	 * thread; a message with what 0 carries a file path to play, and one with what 2 carries the
	 * set button to show.
	 */
	class PlayHandler extends Handler {
		public PlayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String path = (String) msg.obj;
				try {
					// reset comes first so the single shared player can take a new source whatever
					// state it is in. Any exception leaves it silent and shows a toast.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					ToastUtil.show("铃声播放失败");
				}
			} else if (msg.what == 2) {
				((ImageButton) msg.obj).setVisibility(View.VISIBLE);
			}
			// Every message of either kind ends by dismissing the shared loadingDialog that
			// PlayClickListener showed.
			loadingDialog.dismiss();
		}
	}

	public void onInitEmpty() {

	}
	

}
