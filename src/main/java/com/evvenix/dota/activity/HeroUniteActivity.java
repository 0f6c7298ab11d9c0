/*
 * Shows one hero. A background task loads the hero's details and skills. On the main thread it
 * copies them into heroInfo and skills, where the tab fragments read them. Only after that does it
 * wire the four tab buttons and open the first tab. Fragments are created lazily and only hidden
 * when another tab shows, so each keeps its state.
 */
package com.evvenix.dota.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evvenix.dota.R;
import com.evvenix.dota.fragment.HeroAroundFragment;
import com.evvenix.dota.fragment.HeroEquipFragment;
import com.evvenix.dota.fragment.HeroGuideFragment;
import com.evvenix.dota.fragment.HeroIntroFragment;
import com.evvenix.model.HeroDetailModel;
import com.evvenix.model.HeroSkillModel;
import com.evvenix.net.ApiService;
import com.evvenix.net.NetworkHelper;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One hero (extra "roleid"): loads its details and skills, then shows the intro, equipment, guide
 * and around tabs. The tab fragments read heroId, heroInfo and skills from this activity.
 */
public class HeroUniteActivity extends BaseActivity {
	/** Asset folder searched for a skill icon before it is downloaded. */
	public static String skillImageBase = "hero/pic/heroskills/";
	/**
	 * Order matters: position i here is the fragment createTab(i) builds and the button
	 * highlighted for it.
	 */
	private static final int[] TAB_IDS = { R.id.hero_intro, R.id.hero_equipment, R.id.hero_guide,
			R.id.around };
	public String heroId;
	/** Every key the intro reads is present once loaded; a missing value is "". */
	public Map<String, Object> heroInfo = new HashMap<String, Object>();
	/** Maps with ID, NAME and PICURL. */
	public List<Map<String, Object>> skills = new ArrayList<Map<String, Object>>();
	private Fragment[] tabFragments = new Fragment[TAB_IDS.length];
	/**
	 * -1 means no tab has been shown yet, so showTab has nothing to hide.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hero_unite_page);
		heroId = getIntent().getExtras().getString("roleid");
		findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new LoadHeroTask().execute();
	}

	public String getHeroId() {
		return heroId;
	}

	/** Each tab's fragment is created on its first visit and kept, hidden, while another shows. */
	private void showTab(int index) {
		// A second tap on the open tab does nothing.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(tabFragments[currentTab]);
		}
		if (tabFragments[index] == null) {
			tabFragments[index] = createTab(index);
			transaction.add(R.id.hero_content, tabFragments[index]);
		} else {
			transaction.show(tabFragments[index]);
		}
		transaction.commit();
		currentTab = index;
		// Only the selected tab's button gets the white background; the others are cleared.
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
		}
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new HeroIntroFragment();
		case 1:
			return new HeroEquipFragment();
		case 2:
			return new HeroGuideFragment();
		default:
			// Index 3, and any other index, gives the around tab.
			return new HeroAroundFragment();
		}
	}

	private static String text(String value) {
		// Keeps heroInfo and skills free of nulls, so readers get "" for a missing field.
		return value == null ? "" : value;
	}

	private class LoadHeroTask extends BaseAsyncTask<Void, Void, Void> {
		private LoadingDialog loadingDialog;
		private HeroDetailModel detailModel;
		private HeroSkillModel skillModel;

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(HeroUniteActivity.this);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			detailModel = NetworkHelper.storedIfNotModified(ApiService.fetchHeroDetail(heroId),
					ApiService.HERO_DETAIL_URL, "roleid", heroId, HeroDetailModel.class);
			// Skills come straight from ApiService; a null result just leaves the skills list
			// empty.
			skillModel = ApiService.fetchHeroSkill(heroId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			HeroDetailModel.HeroDetailMasterModel hero = detailModel == null ? null : detailModel.getData();
			if (hero == null) {
				// The tabs still open; the intro then shows empty values.
				ToastUtil.show("获取数据出错，请重试！");
				// An empty model, so each heroInfo key below is still put, with "".
				hero = new HeroDetailModel.HeroDetailMasterModel();
			}
			((TextView) findViewById(R.id.cattype)).setText(text(hero.getName()));
			heroInfo.put("UNDEAD", text(hero.getUndead()));
			heroInfo.put("DAMAGE", text(hero.getDamage()));
			heroInfo.put("ASSISTANCE", text(hero.getAssistance()));
			heroInfo.put("DIFFICULTY", text(hero.getDifficulty()));
			heroInfo.put("MOVINGSPEED", text(hero.getMoving_speed()));
			heroInfo.put("RANGE", text(hero.getRange()));
			// Keys are spelled as the fragments read them, so change them only together with those
			// readers.
			heroInfo.put("ATTACT", text(hero.getAttack()));
			heroInfo.put("STRENGTH", text(hero.getStrength()));
			heroInfo.put("AGILITY", text(hero.getAgility()));
			heroInfo.put("INTELLIGENCE", text(hero.getIntelligence()));
			heroInfo.put("ARMOR", text(hero.getArmor()));
			heroInfo.put("BLOOD", text(hero.getBlood()));
			heroInfo.put("MANA", text(hero.getMana()));
			heroInfo.put("BG", text(hero.getBg()));
			if (skillModel != null && skillModel.getData() != null) {
				for (HeroSkillModel.HeroSkillMasterModel skill : skillModel.getData()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ID", text(skill.getId()));
					map.put("NAME", text(skill.getName()));
					map.put("PICURL", text(skill.getPic_url()));
					skills.add(map);
				}
			}
			loadingDialog.dismiss();
			// Listeners are set only here, so no tab can open before heroInfo and skills are
			// filled.
			for (int i = 0; i < TAB_IDS.length; i++) {
				final int index = i;
				findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTab(index);
					}
				});
			}
			// Opens the intro tab, whose fragment is created now.
			showTab(0);
		}
	}
}
