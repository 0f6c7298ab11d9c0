package com.evvenix.dota.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.base.ImageLoader;
import com.evvenix.dota.R;

import java.util.List;
import java.util.Map;

/**
 * Base of the picture grids: one cell per item map, showing its NAME and the picture at PICURL.
 * Every call inflates a new cell, so a picture that arrives late cannot land in a reused cell.
 */
public class ImageGridAdapter extends BaseAdapter {
	protected Context context;
	protected List<Map<String, Object>> items;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;

	public ImageGridAdapter(Context context, List<Map<String, Object>> items, GridView grid,
			ImageLoader imageLoader) {
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = items.get(position);
		View cell = inflater.inflate(R.layout.gridcell, parent, false);
		((TextView) cell.findViewById(R.id.cell_name)).setText((String) item.get("NAME"));
		String url = (String) item.get("PICURL");
		if (url != null && url.length() > 0) {
			imageLoader.displayImage((ImageView) cell.findViewById(R.id.cell_img), url, null);
		}
		return cell;
	}
}
