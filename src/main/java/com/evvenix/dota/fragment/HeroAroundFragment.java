/*
 * Shows a hero's ringtones and wallpapers on a two-page ViewPager under a row of two tabs, with
 * the hero taken from the hosting HeroUniteActivity. onActivityCreated builds the tabs, then a
 * delayed handler message builds the pager and starts the first ring load. The wallpaper page
 * loads only on its first visit, and only after a confirm dialog when the network is not wifi.
 * Ring and wallpaper lists are fetched by AsyncTasks with page counters that load-more raises and
 * rolls back on failure, and each row is stored as a map that the adapters read. The ring popup's
 * buttons register the chosen file with MediaStore as ringtone, alarm or notification, and
 * PlayHandler plays a ring on the thread of the looper it is given.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.evvenix.dota.activity.HeroUniteActivity;
import com.evvenix.dota.activity.WallSwitcher;
import com.evvenix.dota.adapter.BindingSimpleAdapter;
import com.evvenix.dota.adapter.ViewPagerAdapter;
import com.evvenix.model.RingModel;
import com.evvenix.model.WallModel;
import com.evvenix.net.ApiService;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;
import com.evvenix.widget.WallGridView;
import com.evvenix.widget.XListViewFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeroAroundFragment extends Fragment {
	/**
	 * Inflated layout; later lookups of the menu, pager, wall grid and footer all go through it,
	 * and RingSetListener finds the popup's anchor through it.
	 */
	View rootView;
	private ViewPager pager;
	/**
	 * The two page views in pager order: index 0 is the ring list and index 1 the wallpaper grid;
	 * initRingPopup reads index 0.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private ArrayList<Integer> pageIds = new ArrayList<Integer>();
	/**
	 * One flag per tab, filled in buildMenu with only page 0 true; onPageSelected checks it so
	 * each page's data is fetched once.
	 */
	private ArrayList<Boolean> pageLoaded = new ArrayList<Boolean>();
	/**
	 * Last selected page; onPageSelected compares the new position with it to pick the direction
	 * of the menu scroll.
	 */
	private int currentPage = 0;
	HeroUniteActivity activity;
	private HorizontalScrollView menuScroll;
	private ArrayList<TextView> menuTabs = new ArrayList<TextView>();
	private WallGridView wallGrid;
	/**
	 * Shared by every instance and passed to each WallAdapter to fetch thumbnails.
	 */
	public static ImageLoader imageLoader = new ImageLoader();
	private WallAdapter wallAdapter;
	/**
	 * Wallpaper rows, each a map with pic_url and pic_thumb_url; WallAdapter reads it for count
	 * and thumbnails, and the whole list goes to WallSwitcher on a tap.
	 */
	private ArrayList<Map<String, Object>> wallItems;
	private ListView ringListView;
	/**
	 * Ring rows, each a map with ringurl and ringname; package-visible so RingAdapter can read the
	 * row for a position.
	 */
	ArrayList<Map<String, Object>> ringItems;
	/**
	 * 1-based ring page number. A load-more raises it before fetching and lowers it again when
	 * that page comes back empty or fails, so the next attempt asks for the same page.
	 */
	private int ringPage = 1;
	private XListViewFooter ringFooter;
	private BindingSimpleAdapter ringAdapter;
	private String heroId;
	LoadingDialog loading;
	/**
	 * One player for the fragment, reset before each ring in PlayHandler and released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Cache path and title of the ring last chosen; the popup buttons pass them to the MediaStore
	 * setters.
	 */
	String ringFilePath;
	String ringName;
	/**
	 * Full-screen focusable popup holding the three set-as buttons; built in initRingPopup and
	 * shown by RingSetListener.
	 */
	PopupWindow popupWindow;
	private RelativeLayout popLayout;
	private Button setRingtoneBtn = null;
	private Button setAlarmBtn = null;
	private Button setNotificationBtn = null;
	private ProgressBar footerProgress;
	/**
	 * 1-based wallpaper page number. Each load-more raises it before fetching and lowers it again
	 * when the request fails.
	 */
	private int wallPage = 1;
	/**
	 * Set when a load-more fetch comes back empty or the first fetch returns null; later
	 * load-mores then keep the footer spinner hidden.
	 */
	private boolean wallEnd = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.hero_around_page, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a HeroUniteActivity; getHeroId supplies the id that
		// every fetch uses.
		activity = (HeroUniteActivity) getActivity();
		loading = new LoadingDialog(activity);
		heroId = activity.getHeroId();
		menuScroll = (HorizontalScrollView) rootView
				.findViewById(R.id.horizonMenu);
		buildMenu();
		// The pager is built about 200 ms later on uiHandler rather than here, after buildMenu has
		// filled pageLoaded for onPageSelected to read.
		uiHandler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Any message it handles
	 * builds the pager, and because initViewPager appends to pageViews, a second message would add
	 * the pages again.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initViewPager();
		}
	};

	private void buildMenu() {
		LinearLayout linearLayoutMenu = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutMenu);

		// Tab order matches pageViews: index 0 is rings and index 1 is wallpapers, and each index
		// is also the page that MenuClickListener selects.
		String[] titles = new String[] { "铃声", "壁纸" };

		for (int i = 0; i < titles.length; i++) {
			TextView textView = new TextView(activity);
			textView.setText(titles[i]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.WHITE);
			// Half the screen width with weight 1, so two tabs fill the row; for example, a
			// 1080-pixel screen gives each tab 540 pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					this.getHalfScreenWidth(), LinearLayout.LayoutParams.MATCH_PARENT, 1);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			menuTabs.add(textView);
			linearLayoutMenu.addView(textView);
			textView.setOnClickListener(new MenuClickListener(i));
			if (i == 0) {

				// Only the first tab starts highlighted; after that, onPageSelected recolours
				// every tab.
				textView.setBackgroundColor(Color.LTGRAY);

			}

			// Page 0 counts as loaded from the start because initViewPager fetches rings right
			// away.
			boolean isLoaded = i == 0 ? true : false;
			pageLoaded.add(isLoaded);
		}

	}

	/**
	 * Inflates both pages, hands them to ViewPagerAdapter and calls initRingPopup, which fetches
	 * the first ring page; the wallpaper page waits for onPageSelected.
	 */
	private void initViewPager() {
		pager = (ViewPager) rootView.findViewById(R.id.hero_around_vPager);
		LayoutInflater inflater = this.activity.getLayoutInflater();

		inflater = LayoutInflater.from(activity);

		View page0View = inflater.inflate(R.layout.ring_list, null);
		View page1View = inflater.inflate(R.layout.wall_list, null);

		pageViews.add(page0View);
		pageViews.add(page1View);


		ViewPagerAdapter pageradapter = new ViewPagerAdapter(this.pageViews);

		this.pager.setAdapter(pageradapter);

		// Page changes drive tab colours, menu scrolling and the wallpaper page's first load
		// through PageChangeListener.
		this.pager.setOnPageChangeListener(new PageChangeListener());

		this.pager.setCurrentItem(0);
		initRingPopup();
	}

	/**
	 * Integer division runs before the float conversion, so an odd width rounds down: 1081 pixels
	 * gives 540.
	 */
	public int getHalfScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels / 2;

		return (int) (width);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * True while the non-wifi warning is open, so repeated selections of page 1 do not stack
		 * dialogs; both buttons clear it.
		 */
		boolean dialogShown = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d("k", "onPageScrollStateChanged - " + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Scrolls the tab strip half a screen toward the new page, which with two tabs is one
			// tab width.
			if (position > currentPage) {
				int tempWidth = getHalfScreenWidth();
				menuScroll.smoothScrollBy(tempWidth, 0);
			} else if (position < currentPage) {
				int tempWidth = getHalfScreenWidth();
				menuScroll.smoothScrollBy(-tempWidth, 0);
			}

			currentPage = position;

			for (int i = 0; i < menuTabs.size(); i++) {

				if (position != i) {
					// Unselected tabs get a light grey; the selected one gets Color.LTGRAY.
					menuTabs.get(i).setBackgroundColor(0xFFDFDFDF);

				} else {
					menuTabs.get(i).setBackgroundColor(Color.LTGRAY);
				}

			}

			if (position == 0) {
				Log.i("visit page0 arg0", "" + pageLoaded.get(position));
				if (pageLoaded.get(position) == false) {

					initRingPopup();

				}
				pageLoaded.set(position, true);
			} else if (position == 1) {
				// Wallpapers load on the first visit only. The flag is set only once a load
				// starts, so a cancelled warning leaves it false.
				if (pageLoaded.get(position) == false) {

					// Ask before loading wallpapers over a non-wifi connection
					if (AppUtils.getNetworkType().compareTo("wifi") != 0) {

						if (dialogShown == false) {

							AlertDialog.Builder warningDialog = new AlertDialog.Builder(
									activity);
							warningDialog.setMessage("在非wifi环境下浏览壁纸，可能会耗费您大量流量，是否继续？");
							warningDialog.setPositiveButton("继续",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialogShown = false;
											// Loads over the current connection once the user
											// agrees, and marks the page loaded so the warning
											// does not appear again.
											loadWallList();

											pageLoaded.set(position, true);
										}
									});

							warningDialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											dialogShown = false;
											// Goes back to the ring page and leaves the flag
											// false, so the next visit to page 1 warns again.
											pager.setCurrentItem(0);
										}
									});

							warningDialog.create().show();
							dialogShown = true;

						}

					} else if (AppUtils.getNetworkType().compareTo("wifi") == 0) {
						// On wifi the list loads without asking.
						loadWallList();
						pageLoaded.set(position, true);
					}
				}
			}

		}

	}

	/**
	 * Maps a tab tap to its page; the page change then runs onPageSelected, just as a swipe would.
	 */
	public class MenuClickListener implements View.OnClickListener {

		private int position = 0;

		public MenuClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(position);
		}
	}

	/**
	 * Attaches the load-more footer to the ring list, replaces ringItems with an empty list,
	 * starts the first ring fetch and builds the set-as popup. It reads pageViews, so
	 * initViewPager must have filled it first.
	 */
	public void initRingPopup() {
		ringListView = (ListView) pageViews.get(0)
				.findViewById(R.id.ringList);
		ringFooter = new XListViewFooter(activity);
		ringListView.addFooterView(ringFooter);
		// Tapping the footer runs a RingLoadTask in load-more mode for the next page.
		ringFooter.setOnClickListener(new LoadMoreListener());
		ringItems = new ArrayList<Map<String, Object>>();

		RingLoadTask task = new RingLoadTask();
		task.execute();

		LayoutInflater inflater = activity.getLayoutInflater();
		View popView = inflater.inflate(R.layout.set_ring_popup, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupWindow.setFocusable(true);
		// A background drawable combined with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		setRingtoneBtn = (Button) popView.findViewById(R.id.set_ringtone);
		setAlarmBtn = (Button) popView.findViewById(R.id.set_alarm);
		setNotificationBtn = (Button) popView.findViewById(R.id.set_notification);
		popLayout = (RelativeLayout) popView.findViewById(R.id.pop_layout);
		setRingtoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// ringFilePath and ringName are filled by RingSetListener just before the popup opens.
				setAsRingtone(ringFilePath, ringName);
				popupWindow.dismiss();
			}
		});
		
		setAlarmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAsAlarm(ringFilePath, ringName);
				popupWindow.dismiss();
			}
		});

		setNotificationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAsNotification(ringFilePath, ringName);
				popupWindow.dismiss();
			}
		});
		
		// Touching the popup's own background layout also closes it, without setting anything.
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
	}
	public class LoadMoreListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Load-more mode raises ringPage and appends to the existing rows instead of rebinding
			// the list.
			RingLoadTask ringLoadTask = new RingLoadTask(true);
			ringLoadTask.execute();
		}
	}
	/**
	 * Fetches one page of rings for heroId off the UI thread and turns each result into a
	 * ringurl/ringname map in ringItems. First-load mode shows a LoadingDialog and binds the
	 * adapter; load-more mode uses the footer and keeps the existing adapter.
	 */
	private class RingLoadTask extends AsyncTask<Void, Void, Void> {
		private boolean loadMore = false;
		private RingModel ringModel;

		public RingLoadTask() {
		}

		public RingLoadTask(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		protected void onPreExecute() {
			if (this.loadMore) {
				// Raised on the UI thread before doInBackground reads it; for example, page 2
				// becomes 3 and the request asks for page 3.
				ringPage++;
				ringFooter.setState(2);
			} else {
				// A fresh dialog replaces the shared field, so later dismisses by this task and by
				// PlayHandler act on this one.
				loading = new LoadingDialog(activity);
				loading.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The page number is sent to the service as a string.
			ringModel = ApiService.fetchRing(heroId, ringPage + "", false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (ringModel != null) {
				ArrayList<RingModel.RingMasterModel> ringList = ringModel.getData();
				// During load-more an empty page means there are no more rings: the counter goes
				// back, for example from 4 to 3, and an end toast shows. On first load the same
				// empty list falls through to the failure branch instead.
				if (loadMore && ringList != null && ringList.size() == 0) {
					ringPage--;
					ToastUtil.show("已经到最后咯");
				} else if (ringList != null && ringList.size() > 0) {
					for (int i = 0; i < ringList.size(); i++) {
						RingModel.RingMasterModel ringItem = ringList.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ringurl", ringItem.getPath_url());
						map.put("ringname", ringItem.getName());
						ringItems.add(map);
						// Load-more refreshes the adapter that the first load created; the first
						// load builds that adapter through bindRingList.
						if (loadMore) {
							ringAdapter.notifyDataSetChanged();
						} else {
							bindRingList();
						}
					}
				} else {
					// A null list, or an empty one on first load, counts as a failure; only
					// load-more has a page to give back.
					if (loadMore) ringPage--;
					ToastUtil.show("铃声列表获取失败");
				}
			} else {
				if (loadMore) ringPage--;
				ToastUtil.show("铃声列表获取失败");
			}
			// Each mode closes its own progress UI, whatever the result.
			if (loadMore) {
				ringFooter.setState(0);
			} else {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			}
		}
	}

	/**
	 * Binds each row's ringname value to ring_name_text. RingAdapter also receives the fragment so
	 * its buttons can reach ringItems and the popup.
	 */
	public void bindRingList() {
		ringAdapter = new RingAdapter(this, activity, ringItems,
				R.layout.ring_item, new String[] { "ringname" },
				new int[] { R.id.ring_name_text });
		ringListView.setAdapter(ringAdapter);
	}

	/**
	 * Registers the file as a ringtone-only audio row and makes it the default ringtone. The
	 * delete first removes any row that already holds the same absolute path, so repeated sets
	 * leave one row carrying the current flags.
	 */
	public void setAsRingtone(String path, String displayName) {
		File file = new File(path);
		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, displayName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		// Exactly one of the ringtone, notification and alarm flags is true here. The other two
		// setters differ only in which flag is set and which RingtoneManager type they use.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
				.getAbsolutePath());
		activity.getContentResolver().delete(
				uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { file.getAbsolutePath() });
		Uri newUri = activity.getContentResolver().insert(uri, values);

		// newUri is the row just inserted, so the default points at the entry carrying these
		// flags.
		RingtoneManager.setActualDefaultRingtoneUri(activity,
				RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(activity.getApplicationContext(), "设置来电铃声成功！",
				Toast.LENGTH_SHORT).show();
	}


	/**
	 * Same delete-then-insert as setAsRingtone, with the notification flag set and
	 * TYPE_NOTIFICATION as the default.
	 */
	public void setAsNotification(String path, String displayName) {
		File file = new File(path);
		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, displayName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		final android.net.Uri contentUri = MediaStore.Audio.Media
				.getContentUriForPath(file.getAbsolutePath());

		activity.getContentResolver().delete(
				contentUri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { file.getAbsolutePath() });
		final android.net.Uri newUri = activity.getContentResolver().insert(
				contentUri, values);

		RingtoneManager.setActualDefaultRingtoneUri(activity,
				RingtoneManager.TYPE_NOTIFICATION, newUri);
		Toast.makeText(activity.getApplicationContext(), "设置通知铃声成功！",
				Toast.LENGTH_SHORT).show();

		System.out.println("setMyNOTIFICATION-----提示音");

	}

	/**
	 * Same delete-then-insert as setAsRingtone, with the alarm flag set and TYPE_ALARM as the
	 * default.
	 */
	public void setAsAlarm(String path, String displayName) {
		File file = new File(path);
		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, displayName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		final android.net.Uri contentUri = MediaStore.Audio.Media
				.getContentUriForPath(file.getAbsolutePath());

		activity.getContentResolver().delete(
				contentUri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { file.getAbsolutePath() });
		final android.net.Uri newUri = activity.getContentResolver().insert(
				contentUri, values);

		RingtoneManager.setActualDefaultRingtoneUri(activity,
				RingtoneManager.TYPE_ALARM, newUri);
		Toast.makeText(activity.getApplicationContext(), "设置闹钟铃声成功！",
				Toast.LENGTH_SHORT).show();

		System.out.println("setMyNOTIFICATION------闹铃音");

	}

	/**
	 * Runs on whatever looper it is given; RingPlayThread passes the main looper, so the player
	 * and button changes happen on the UI thread.
	 */
	class PlayHandler extends Handler {
		public PlayHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 0 carries the cache path to play and message 2 carries the set-ring button
			// to reveal; other codes only reach the dismiss below.
			switch (msg.what) {
			case 0:
				String path = (String) msg.obj;
				try {
					// reset returns the shared player to its idle state, so a new source can be
					// set even while an earlier ring is still playing.
					mediaPlayer.reset();

					mediaPlayer.setDataSource(path);
					// prepare is synchronous; a missing or unreadable file throws and ends in the
					// failure toast rather than a crash.
					mediaPlayer.prepare();

					mediaPlayer.start();
				} catch (Exception e) {
					ToastUtil.show("铃声播放失败");
				}
				break;

			case 2:
				ImageButton currentBtn = (ImageButton) msg.obj;
				currentBtn.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

			Log.i("log", "asd");
			// Every handled message closes the dialog that RingPlayListener opened, so the dialog
			// goes away after the first message even when a second one follows.
			loading.dismiss();
		}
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
		// Frees the player; PlayHandler must not run after this.
		mediaPlayer.release();
	}
	
	/**
	 * Starts a fresh wallpaper list from page wallPage, wires up the grid and sets up load-more.
	 * WallLoadTask's onPostExecute runs on the UI thread after this method returns, so wallAdapter
	 * and footerProgress are already set when refreshWallGrid uses them.
	 */
	public void loadWallList() {
		wallItems = new ArrayList<Map<String, Object>>();
		wallGrid = (WallGridView) rootView.findViewById(R.id.wall_grid);

		WallLoadTask task = new WallLoadTask();
		task.execute();
		footerProgress = (ProgressBar) rootView.findViewById(R.id.footer_progressbar);
		wallAdapter = new WallAdapter(activity, imageLoader);
		wallGrid.setAdapter(wallAdapter);
		wallGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(activity,WallSwitcher.class);
				Bundle bundle=new Bundle();
				// The whole row list and the tapped index go to WallSwitcher, so it receives every
				// loaded row along with the tapped position.
				bundle.putSerializable("gridItems", wallItems);
				intent.putExtras(bundle);
				intent.putExtra("index", position);
				startActivity(intent);
			}

		});

		wallGrid.setOnLoadMoreListener(new WallGridView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				
				// Load-more asks for the hero's next page, as the first load does.
				new AsyncTask<Void, Void, Void>() {
					private WallModel wallModel;

					@Override
					protected void onPreExecute() {
						// After a page has come back empty the spinner stays hidden, though the
						// request below still runs.
						if (!wallEnd) {
							
							footerProgress.setVisibility(View.VISIBLE);
						}
					}

					@Override
					protected Void doInBackground(Void... params) {
						
						// Raised on the background thread before the request, for example from
						// page 1 to 2; only a null result lowers it again.
						wallPage++;
						WallpaperManager mWallManager = WallpaperManager.getInstance(activity);
						int Height=mWallManager.getDesiredMinimumHeight();
						int Width=mWallManager.getDesiredMinimumWidth();
						
						Log.i("LuncherHeight",""+Height);
						Log.i("LuncherWidth",""+Width);
						
				        DisplayMetrics dm = new DisplayMetrics();
				        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				        int displayWidth = dm.widthPixels;
				        int displayHeight = dm.heightPixels;
				        
				        Log.i("displayWidth",""+displayWidth);
				        Log.i("displayHeight",""+displayHeight);
				        
				        // Ask for the launcher's wallpaper width only when it is not much wider than the screen
				        String tempWallWidth="";
				        // Example: a desired width of 1080 on a 1080-pixel screen gives a
				        // difference of 0, so 1080 is sent; a desired width of 2160 on the same
				        // screen gives 1080, so an empty width is sent.
				        if((Width-displayWidth)<50){
				        	
				        	tempWallWidth=""+Width;
				        }
				        
						wallModel = ApiService.fetchWall(heroId,
								tempWallWidth,
								""+wallPage, false);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (wallModel == null) {
							// A failed request gives its page back and ends the grid's loading
							// state, so the next load-more asks for the same page.
							wallPage--;
							footerProgress.setVisibility(View.INVISIBLE);
							wallGrid.loadComplete();
							return;
						}
						ArrayList<WallModel.WallMasterModel> wallList = wallModel
								.getData();
						if (wallList != null && wallList.size() > 0) {
							// Each new row refreshes the grid, which also hides the spinner and
							// ends the grid's loading state.
							for (int i = 0; i < wallList.size(); i++) {
								WallModel.WallMasterModel wallMasterModel = wallList
										.get(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("pic_url",
										wallMasterModel.getPic_url());
								map.put("pic_thumb_url",
										wallMasterModel.getPic_thumb_url());
								wallItems.add(map);
								refreshWallGrid();
							}
						} else {
							// An empty page marks the end and ends the grid's loading state;
							// wallPage keeps its raised value.
							wallEnd=true;
							footerProgress.setVisibility(View.INVISIBLE);
							wallGrid.loadComplete();
						}

					}
				}.execute();
			
			}
		});

	}

	/**
	 * Grid adapter over wallItems. Each cell is a new ImageView sized from the screen width, with
	 * its thumbnail fetched by the shared ImageLoader.
	 */
	public class WallAdapter extends BaseAdapter {

		public ImageLoader.ImageListener callback = new DefaultImageListener();
		private Context context;
        public WallAdapter(Context context, ImageLoader loader){
            this.loader = loader;
            this.context = context;
        }
        /**
         * Decodes the cached copy of a thumbnail; synchronized, so calls on one adapter decode one
         * at a time.
         */
        public synchronized Bitmap decodeThumb(Context context, String path) {
            return BitmapFactory.decodeFile(FileCache.getFilePath(path, 0));
        }

		public ImageLoader loader;

		@Override
		public int getCount() {
			// Reads the field on every call, so rows added by the load tasks show up after
			// notifyDataSetChanged.
			return wallItems.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Returns the position itself; callers read rows from wallItems directly.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(this.context);
			imageView.setAdjustViewBounds(true);
			
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Cells are 47% of the screen width, with the height taken from a fixed ratio. A
			// 1080-pixel screen gives 1080 × 0.47 = 507.6, floored to 507, and 507 / 1.8214 =
			// 278.3, floored to 278.
			int width = (int)Math.floor(dm.widthPixels*0.47);
			int height = (int)Math.floor(width/1.8214285714285714);
			
			
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(2, 2, 2, 2);
			imageView.setBackgroundResource(R.drawable.cdefault);
			// The string concatenation turns a missing thumbnail URL into the text "null" rather
			// than throwing.
			String url = "" + wallItems.get(position).get("pic_thumb_url");
			loader.displayImage(imageView, url, callback);
			return imageView;
		}
	}

	/**
	 * Loads the first wallpaper page behind a LoadingDialog; the load-more task in loadWallList
	 * repeats the same request with a raised page.
	 */
	private class WallLoadTask extends AsyncTask<Void, Void, Void> {
		private WallModel wallModel;

		@Override
		protected void onPreExecute() {

			loading = new LoadingDialog(activity);
			loading.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			
			
			WallpaperManager mWallManager = WallpaperManager.getInstance(activity);
			int Height=mWallManager.getDesiredMinimumHeight();
			int Width=mWallManager.getDesiredMinimumWidth();
			
			Log.i("LuncherHeight",""+Height);
			Log.i("LuncherWidth",""+Width);
			
	        DisplayMetrics dm = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int displayWidth = dm.widthPixels;
	        int displayHeight = dm.heightPixels;
	        
	        Log.i("displayWidth",""+displayWidth);
	        Log.i("displayHeight",""+displayHeight);
	        
	        
	        String tempWallWidth="";
	        // Same width rule as the load-more task.
	        if((Width-displayWidth)<50){
	        	
	        	tempWallWidth=""+Width;
	        }
			
			wallModel = ApiService.fetchWall(heroId, tempWallWidth,
					""+wallPage,

					false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (wallModel != null) {
				ArrayList<WallModel.WallMasterModel> wallList = wallModel.getData();
				if (wallList != null && wallList.size() > 0) {
					for (int i = 0; i < wallList.size(); i++) {
						WallModel.WallMasterModel wallMasterModel = wallList.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("pic_url", wallMasterModel.getPic_url());
						map.put("pic_thumb_url",
								wallMasterModel.getPic_thumb_url());
						wallItems.add(map);
						refreshWallGrid();
					}
				} else {

					// An empty first page shows the failure toast but leaves wallEnd false, so
					// load-more still shows its spinner.
					ToastUtil.show("壁纸列表获取失败");
				}
			} else {
				// A null model marks the list as ended, which keeps later load-more spinners
				// hidden.
				wallEnd=true;
				ToastUtil.show("壁纸列表获取失败");
			}

			if (loading != null) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
		}
	}
	
	
    /**
     * Called once per added row; besides refreshing the cells, it hides the spinner and ends the
     * grid's loading state.
     */
    protected void refreshWallGrid() {
        wallAdapter.notifyDataSetChanged();
        footerProgress.setVisibility(View.INVISIBLE);
        wallGrid.loadComplete();
    }
}
