package com.evvenix.dota.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.evvenix.dota.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a hero's equipment lists: the name and the description of each list.
 */
public class EquipListAdapter extends SimpleAdapter {

	public EquipListAdapter(Context context, List<Map<String, Object>> lists) {
		super(context, lists, R.layout.hero_equipment_list_item, new String[] { "name", "desc" },
				new int[] { R.id.equipment_list_name, R.id.equipment_list_desc });
	}
}
