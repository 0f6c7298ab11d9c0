/*
 * Hosts the main screen: a SlidingMenu with left, right and center views, where the center area
 * swaps fragments by tag. Each show method hides every cached center fragment, then showFragment
 * either re-shows the cached fragment for a tag or creates and adds it through
 * createFragmentByTag. fragmentsByTag is the cache, and detachFragment removes entries so the
 * fragment is rebuilt on its next show. The back key and a handler together give a two-press exit,
 * and the handler also reports when the background cache clearing finishes.
 */
package com.evvenix.dota.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;

import com.evvenix.base.ActivityTracker;
import com.evvenix.base.AppPaths;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.fragment.EquipmentFragment;
import com.evvenix.dota.fragment.FreshFragment;
import com.evvenix.dota.fragment.GameAlbumsFragment;
import com.evvenix.dota.fragment.GameAroundFragment;
import com.evvenix.dota.fragment.HeroFragment;
import com.evvenix.dota.fragment.InfoFragment;
import com.evvenix.dota.fragment.LeftFragment;
import com.evvenix.dota.fragment.LoginFragment;
import com.evvenix.dota.fragment.PersonalFragment;
import com.evvenix.dota.fragment.RightFragment;
import com.evvenix.dota.fragment.SettingFragment;
import com.evvenix.util.ToastUtil;
import com.evvenix.widget.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

public class SlidingActivity extends FragmentActivity {
	
	public static final String TAG_INFO = "Info";
	public static final String TAG_PERSONAL = "Personal";
	public static final String TAG_LOGIN = "Login";	
	public static final String TAG_SETTING = "Setting";
	public static final String TAG_FRESH = "Fresh";
	public static final String TAG_HERO = "Hero";
	public static final String TAG_GAME_ALBUMS = "GameAlbums";	
	public static final String TAG_EQUIPMENT = "Equipment";
	public static final String TAG_GAME_AROUND = "GameAround";

	private SlidingMenu slidingMenu;
	LeftFragment leftFragment;
	RightFragment rightFragment;
	private FreshFragment freshFragment;
	protected ProgressDialog progressDialog;
	/**
	 * Set by the first back press while the menu is open, and cleared by handler message 0 two
	 * seconds later.
	 */
	private boolean exitPending = false;
	/**
	 * Created on the main thread, so a message sent from the cache-clearing thread is handled on
	 * the UI thread. Message 0 ends the exit window; message 1 reports that the cache was cleared
	 * and dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				exitPending = false;
				break;
			case 1:
				ToastUtil.show("删除成功");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Caches only center fragments; the left and right fragments are never put here, so
	 * hideAllFragments leaves them alone.
	 */
	private HashMap<String, Fragment> fragmentsByTag = new HashMap<String, Fragment>();

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Back with the menu closed opens it. Back with the menu open shows a hint and starts a 2000
	 * ms window, and a second press inside that window exits. For example: press, press, then
	 * press again within 2 s exits, while a press after 2.5 s only restarts the hint.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击了手机的返回按钮
			if (slidingMenu.isMenuShowing() && !exitPending) {
				exitPending = true;
				ToastUtil.show("再按一次退出程序");
				handler.sendEmptyMessageDelayed(0, 2000);
			}else if(slidingMenu.isMenuShowing() && exitPending){
				exitApp();
			} else {
				toggleSlidingMenu();
			}
			// Every back press is consumed here, so the default back handling never finishes this
			// activity.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void exitApp() {
		finish();
		// Finishes this screen first, then asks BaseActivity to end the others.
		BaseActivity.exitAll();
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_main_page);
		// Starts with an empty cache so that only fragments added during this creation are
		// tracked.
		fragmentsByTag.clear();
		initMenuAndFragments();
		initPlaceholder();
		ActivityTracker.init(this);
		showMenuDelayed();
	}
	
	public void showMenuDelayed(){
		// Opens the menu 500 ms after creation if it is still closed. Posting on the view runs the
		// code on the UI thread after layout has been queued.
		slidingMenu.postDelayed(new Runnable(){
			@Override
			public void run(){
				try{
					if(!slidingMenu.isMenuShowing()){
						toggleSlidingMenu();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}}, 500);
	}

	private void initMenuAndFragments() {
		slidingMenu = (SlidingMenu) this.findViewById(R.id.slidingMenu);

		slidingMenu.setLeftView(this.getLayoutInflater().inflate(R.layout.left_frame,
				null));
		slidingMenu.setRightView(this.getLayoutInflater().inflate(R.layout.right_frame,
				null));
		slidingMenu.setCenterView(this.getLayoutInflater().inflate(R.layout.center_frame,
				null));
		slidingMenu.setCanSliding(true, false);

		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		leftFragment = new LeftFragment();
		transaction.replace(R.id.left_frame, leftFragment);

		rightFragment = new RightFragment();
		transaction.replace(R.id.right_frame, rightFragment);

		InfoFragment info = new InfoFragment();
		transaction.replace(R.id.center_frame, info, TAG_INFO);

		transaction.commit();
		// Registered under TAG_INFO so that showInfo re-shows this instance instead of adding a
		// second one.
		fragmentsByTag.put(TAG_INFO, info);		
	}
	
	private void initPlaceholder() {
	}

	public void toggleSlidingMenu() {
		slidingMenu.toggleMenu();
	}

	public void showSlidingMenu() {
		slidingMenu.showMenu();
	}

	public void showInfo() {
		hideAllFragments();
		showFragment(TAG_INFO);
	}

	public void showFresh() {
		hideAllFragments();
		showFragment(TAG_FRESH);
	}

	public void showGameAlbums() {
		hideAllFragments();
		showFragment(TAG_GAME_ALBUMS);
	}

	public void showHero() {
		hideAllFragments();
		showFragment(TAG_HERO);
	}

	public void showGameAround() {
		hideAllFragments();
		showFragment(TAG_GAME_AROUND);
	}
	
	public void openPanel(){
		ActivityTracker.openPanel(SlidingActivity.this);
	}
	
	public void closePanel(){
		ActivityTracker.closePanel(SlidingActivity.this);
	}

	public void showPersonal() {
		hideAllFragments();
		// Removes the login fragment so it is rebuilt from scratch the next time it is shown.
		detachFragment(TAG_LOGIN);
		showFragment(TAG_PERSONAL);
	}

	/**
	 * Refreshes the stored login state and the left menu, then swaps the login fragment for the
	 * personal one; onLoggedOut mirrors this in the other direction.
	 */
	public void onLoggedIn() {
		hideAllFragments();
		AppUtils.refreshLoginState(this);
		leftFragment.setLoggedIn(true);
		detachFragment(TAG_LOGIN);
		showFragment(TAG_PERSONAL);
	}

	public void onLoggedOut() {
		hideAllFragments();
		AppUtils.refreshLoginState(this);
		leftFragment.setLoggedIn(false);
		detachFragment(TAG_PERSONAL);
		showFragment(TAG_LOGIN);
	}

	/**
	 * Adds up the image and data cache directory sizes for the prompt. If the second size throws,
	 * the total keeps only the first; if the first throws, it stays 0.
	 */
	public void confirmClearCache() {
		long totalSize = 0;
		try {
			totalSize = AppUtils.getDirSize(AppPaths.imageCacheDir);
			totalSize += AppUtils.getDirSize(AppPaths.dataCacheDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否清理该应用的缓存文件？("
				+ AppUtils.formatSize(totalSize) + ")");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				progressDialog = new ProgressDialog(SlidingActivity.this);
				progressDialog.setMessage("清理中...");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				// Clearing runs on a worker thread with a non-cancelable spinner, and message 1
				// brings the result back to the UI thread to close it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						AppUtils.clearCache();
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void showSetting() {
		hideAllFragments();
		showFragment(TAG_SETTING);
	}

	public void showEquipment() {
		hideAllFragments();
		showFragment(TAG_EQUIPMENT);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from appearing, so the menu key only toggles the
		// sliding menu.
		toggleSlidingMenu();
		return false;
	}

	/**
	 * Hides every cached center fragment in one transaction. commitAllowingStateLoss lets this run
	 * even after the state is saved, at the cost of losing the change if the activity is restored.
	 */
	private void hideAllFragments() {
		try {
			FragmentTransaction transaction = this.getSupportFragmentManager()
					.beginTransaction();
			for (Map.Entry<String, Fragment> entry : fragmentsByTag.entrySet()) {
				Fragment fragment = entry.getValue();
				if (fragment != null)
					transaction.hide(fragment);
			}
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the fragment up in the fragment manager, not the cache, removes it and drops its cache
	 * entry; it returns null and does nothing when no fragment carries the tag.
	 */
	public Fragment detachFragment(String tag) {
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
		if (frag != null) {
			transaction.remove(frag);
			transaction.commitAllowingStateLoss();
			fragmentsByTag.remove(tag);
		}
		return frag;
	}

	/**
	 * Reuses a cached fragment when there is one; otherwise it adds a new one to center_frame
	 * under the same tag and caches it. Either way, an open menu is closed so the chosen content
	 * is visible.
	 */
	public void showFragment(String tag) {
		Fragment toShowFrag = fragmentsByTag.get(tag);
		if (toShowFrag != null) {
			FragmentTransaction transaction = this.getSupportFragmentManager()
					.beginTransaction();
			transaction.show(toShowFrag);
			transaction.commitAllowingStateLoss();
		} else {
			Fragment frag = createFragmentByTag(tag);
			if (frag != null) {
				FragmentTransaction transaction = this.getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.center_frame, frag, tag);
				transaction.commitAllowingStateLoss();
				fragmentsByTag.put(tag, frag);
			}
		}
		if (slidingMenu.isMenuShowing())
			slidingMenu.toggleMenu();
	}

	/**
	 * Maps each known tag to a new fragment instance and returns null for any other tag, in which
	 * case showFragment only closes the menu.
	 */
	private Fragment createFragmentByTag(String tag) {
		if (tag.equals(TAG_INFO)) {
			return new InfoFragment();
		} else if (tag.equals(TAG_HERO)) {
			return new HeroFragment();
		} else if (tag.equals(TAG_FRESH)) {
			return new FreshFragment();
		} else if (tag.equals(TAG_GAME_ALBUMS)) {
			return new GameAlbumsFragment();
		} else if (tag.equals(TAG_EQUIPMENT)) {
			return new EquipmentFragment();
		} else if (tag.equals(TAG_GAME_AROUND)) {
			return new GameAroundFragment();
		} else if (tag.equals(TAG_PERSONAL)) {
			return new PersonalFragment();
		} else if (tag.equals(TAG_LOGIN)) {
			return new LoginFragment();
		} else if (tag.equals(TAG_SETTING)) {
			return new SettingFragment();
		} else {
			return null;
		}
	}
}
