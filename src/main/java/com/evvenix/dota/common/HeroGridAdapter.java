/*
 * Hero grid adapter that lets ImageGridAdapter build each cell with its picture and name, then
 * adds a click handler that opens the hero screen with the hero id as "roleid".
 */
package com.evvenix.dota.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evvenix.base.AppUtils;
import com.evvenix.base.ImageLoader;
import com.evvenix.dota.activity.HeroUniteActivity;
import com.evvenix.dota.adapter.ImageGridAdapter;

import java.util.List;
import java.util.Map;

/**
 * Hero grid: each cell shows a hero's picture and name; a tap opens the hero in HeroUniteActivity.
 */
public class HeroGridAdapter extends ImageGridAdapter {

	public HeroGridAdapter(Activity activity, List<Map<String, Object>> heroes, GridView grid,
			ImageLoader imageLoader) {
		super(activity, heroes, grid, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = super.getView(position, convertView, parent);
		// Read once when the cell is built; a missing ID becomes the text "null".
		final String heroId = String.valueOf(items.get(position).get("ID"));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("roleid", heroId);
				// The cast holds because the constructor only accepts an Activity.
				AppUtils.startActivity((Activity) context, HeroUniteActivity.class, extras);
			}
		});
		return cell;
	}
}
