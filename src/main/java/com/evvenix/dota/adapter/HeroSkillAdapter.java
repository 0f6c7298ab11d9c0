/*
 * Grid adapter for a hero's skills that builds a fresh cell for each position, showing the skill
 * name and icon. It attaches a tap handler that opens the skill detail screen with the skill id
 * and the hero id. It reuses ImageGridAdapter's item list, inflater and context but replaces the
 * cell layout and the image call.
 */
package com.evvenix.dota.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.base.AppUtils;
import com.evvenix.base.ImageLoader;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.SkillDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * A hero's skills: icon and name per cell; the icon is looked up under skillImageBase in the app's
 * assets before it is downloaded. A tap opens the skill in SkillDetailActivity.
 */
public class HeroSkillAdapter extends ImageGridAdapter {
	/**
	 * Static and passed to super, so the inherited imageLoader is one loader shared by every
	 * instance.
	 */
	private static ImageLoader skillImageLoader = new ImageLoader();
	private String heroId;
	private String skillImageBase;

	public HeroSkillAdapter(Activity activity, List<Map<String, Object>> skills, GridView grid,
			String heroId, String skillImageBase) {
		super(activity, skills, grid, skillImageLoader);
		this.heroId = heroId;
		this.skillImageBase = skillImageBase;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> skill = items.get(position);
		View cell = inflater.inflate(R.layout.skill_cell, parent, false);
		((TextView) cell.findViewById(R.id.skill_name)).setText((String) skill.get("NAME"));
		String url = (String) skill.get("PICURL");
		if (url != null && url.length() > 0) {
			imageLoader.loadImage((ImageView) cell.findViewById(R.id.skill_iv), url, null, context,
					skillImageBase);
		}
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				// String.valueOf turns a missing ID into the text "null" rather than failing.
				extras.putString("skillid", String.valueOf(skill.get("ID")));
				extras.putString("roleid", heroId);
				// The cast holds because the constructor only accepts an Activity.
				AppUtils.startActivity((Activity) context, SkillDetailActivity.class, extras);
			}
		});
		return cell;
	}
}
