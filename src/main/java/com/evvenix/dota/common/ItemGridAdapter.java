package com.evvenix.dota.common;

import android.content.Context;
import android.widget.GridView;

import com.evvenix.base.ImageLoader;
import com.evvenix.dota.adapter.ImageGridAdapter;

import java.util.List;
import java.util.Map;

/**
 * Equipment grid: each cell shows an item's picture and name.
 */
public class ItemGridAdapter extends ImageGridAdapter {

	public ItemGridAdapter(Context context, List<Map<String, Object>> items, GridView grid,
			ImageLoader imageLoader) {
		super(context, items, grid, imageLoader);
	}
}
