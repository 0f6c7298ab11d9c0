/*
 * Shows one hero's stats, rating bars, background text and skill grid, using data held by the
 * hosting HeroUniteActivity. onActivityCreated copies the references to heroInfo, heroId and
 * skills from the activity and then calls bindHeroStats. bindHeroStats fills the views inside
 * rootView, so onCreateView must already have run.
 */
package com.evvenix.dota.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.dota.R;
import com.evvenix.dota.adapter.HeroSkillAdapter;
import com.evvenix.dota.activity.HeroUniteActivity;
import com.evvenix.widget.LOLGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeroIntroFragment extends Fragment {
	private HeroUniteActivity heroActivity;
	/**
	 * The empty map is only a starting value. onActivityCreated replaces it with the activity's
	 * own map.
	 */
	private Map<String, Object> heroInfo = new HashMap<String, Object>();
	private List<Map<String, Object>> skills = new ArrayList<Map<String, Object>>();
	private String heroId;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.hero_inro, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		heroActivity = (HeroUniteActivity) this.getActivity();
		// Plain reference assignments, so the fragment reads the same map and list objects the
		// activity holds.
		heroInfo = heroActivity.heroInfo;
		heroId = heroActivity.heroId;
		skills = heroActivity.skills;
		bindHeroStats();
	}

	private void bindHeroStats() {
		TextView moveSpeed = (TextView) rootView.findViewById(R.id.move_speed);
		TextView attackRange = (TextView) rootView
				.findViewById(R.id.attack_range);
		TextView attackPower = (TextView) rootView
				.findViewById(R.id.attact_power);
		TextView strength = (TextView) rootView.findViewById(R.id.strength);
		TextView agility = (TextView) rootView.findViewById(R.id.agility);
		TextView intelligence = (TextView) rootView
				.findViewById(R.id.intelligence);
		TextView armor = (TextView) rootView.findViewById(R.id.armor);
		TextView healPoint = (TextView) rootView.findViewById(R.id.heal_point);
		TextView spell = (TextView) rootView.findViewById(R.id.spell);
		TextView heroBackground = (TextView) rootView
				.findViewById(R.id.hero_background);

		View baseAssist = rootView.findViewById(R.id.base_assist);
		View baseDamage = rootView.findViewById(R.id.base_damage);
		View baseUndead = rootView.findViewById(R.id.base_undead);
		View baseDifficulty = rootView.findViewById(R.id.base_difficulty);

		LOLGridView heroSkill = (LOLGridView) rootView
				.findViewById(R.id.hero_skill);

		LinearLayout.LayoutParams layoutParams;
		int barWidth;

		// bar widths are the rating scaled by 1.5
		if (!heroInfo.get("UNDEAD").toString().equals("")) {
			// Example: a rating of "60" gives 60 * 1.5 = 90, so the bar is 90 pixels wide. A
			// rating of "7" gives 10.5, truncated to 10. The value must parse as an integer, or
			// parseInt throws.
			barWidth = (int) (Integer.parseInt(heroInfo.get("UNDEAD").toString()) * 1.5);
			// The new params replace those from the layout file: the width is fixed and the height
			// fills the parent.
			layoutParams = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			baseUndead.setLayoutParams(layoutParams);
		}
		if (!heroInfo.get("DAMAGE").toString().equals("")) {
			barWidth = (int) (Integer.parseInt(heroInfo.get("DAMAGE").toString()) * 1.5);
			layoutParams = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			baseDamage.setLayoutParams(layoutParams);
		}
		if (!heroInfo.get("ASSISTANCE").toString().equals("")) {
			barWidth = (int) (Integer.parseInt(heroInfo.get("ASSISTANCE").toString()) * 1.5);
			layoutParams = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			baseAssist.setLayoutParams(layoutParams);
		}
		if (!heroInfo.get("DIFFICULTY").toString().equals("")) {
			barWidth = (int) (Integer.parseInt(heroInfo.get("DIFFICULTY").toString()) * 1.5);
			layoutParams = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			baseDifficulty.setLayoutParams(layoutParams);
		}

		// Every key read here must be present with a non-null value, since toString is called on
		// each one. trim drops surrounding whitespace before display.
		moveSpeed.setText(heroInfo.get("MOVINGSPEED").toString().trim());
		attackRange.setText(heroInfo.get("RANGE").toString().trim());
		attackPower.setText(heroInfo.get("ATTACT").toString().trim());
		strength.setText(heroInfo.get("STRENGTH").toString().trim());
		agility.setText(heroInfo.get("AGILITY").toString().trim());
		intelligence.setText(heroInfo.get("INTELLIGENCE").toString().trim());
		armor.setText(heroInfo.get("ARMOR").toString().trim());
		healPoint.setText(heroInfo.get("BLOOD").toString().trim());
		spell.setText(heroInfo.get("MANA").toString().trim());
		heroBackground.setText(heroInfo.get("BG").toString().trim());

		// The skill grid gets the shared skills list, the hero id and the static skillImageBase
		// from the activity class.
		heroSkill.setAdapter(new HeroSkillAdapter(heroActivity, skills,
				heroSkill, heroId, HeroUniteActivity.skillImageBase));
	}

}
