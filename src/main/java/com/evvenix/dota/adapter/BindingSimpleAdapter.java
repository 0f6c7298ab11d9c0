package com.evvenix.dota.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter that, after filling a row from its map, hands the row to bindView so a subclass
 * can bind the views the from/to mapping does not cover.
 */
public abstract class BindingSimpleAdapter extends SimpleAdapter {

	public BindingSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		bindView(view, position);
		return view;
	}

	public abstract void bindView(View view, int position);
}
