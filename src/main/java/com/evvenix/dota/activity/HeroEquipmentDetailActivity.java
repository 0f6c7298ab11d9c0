/*
 * Shows one hero equipment list. A background task fetches the list's sets, the hero's skill
 * order, and the details of every equipment id the sets name. Then, on the main thread, it writes
 * the skill order text and inflates one row per set with a picture-and-name cell per id. Both
 * passes split the ids with equipIds, so the rows look up exactly the ids that were fetched.
 */
package com.evvenix.dota.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.ImageLoader;
import com.evvenix.dota.R;
import com.evvenix.model.EquipDetailModel;
import com.evvenix.model.HeroEquipmentDetailModel;
import com.evvenix.model.HeroEquipmentSkillModel;
import com.evvenix.net.ApiService;
import com.evvenix.net.NetworkHelper;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One equipment list of a hero (extras "listid", "roleid", "listname"): its sets, each with the
 * pictures and names of its equipment, and the hero's skill order.
 */
public class HeroEquipmentDetailActivity extends BaseActivity {
	/**
	 * Static, so every screen of this type shares one loader and its in-memory bitmap cache of up
	 * to 4 MB.
	 */
	private static ImageLoader imageLoader = new ImageLoader();
	private String listId;
	private String roleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hero_equipment_detail);
		Bundle extras = getIntent().getExtras();
		// Callers must start this screen with extras, because getExtras is dereferenced directly.
		listId = extras.getString("listid");
		roleId = extras.getString("roleid");
		((TextView) findViewById(R.id.cattype)).setText(extras.getString("listname"));
		findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new LoadDetailTask().execute();
	}

	private class LoadDetailTask extends BaseAsyncTask<Void, Void, Void> {
		private LoadingDialog loadingDialog;
		private HeroEquipmentDetailModel detailModel;
		private HeroEquipmentSkillModel skillModel;
		/** Equipment id to its details, for every id the sets name. */
		private Map<String, EquipDetailModel.EquipDetailMasterModel> equipments = new HashMap<String, EquipDetailModel.EquipDetailMasterModel>();

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(HeroEquipmentDetailActivity.this);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// All fetches run one after another on the background thread, and any of the results
			// may be null, which onPostExecute checks.
			detailModel = NetworkHelper.storedIfNotModified(ApiService.fetchHeroEquipDetail(listId),
					ApiService.HERO_EQUIP_LIST_DETAIL_URL, "listid", listId, HeroEquipmentDetailModel.class);
			skillModel = NetworkHelper.storedIfNotModified(ApiService.fetchHeroSkillOrder(roleId),
					ApiService.HERO_SKILL_ORDER_URL, "roleid", roleId, HeroEquipmentSkillModel.class);
			if (detailModel != null && detailModel.getData() != null) {
				for (HeroEquipmentDetailModel.HeroEquipmentDetailMasterModel set : detailModel.getData()) {
					for (String id : equipIds(set)) {
						// containsKey rather than a null check: a failed fetch is stored as null
						// and is not fetched again. For example, sets "1,2" and "2,3" cost three
						// fetches, for ids 1, 2 and 3.
						if (!equipments.containsKey(id)) {
							EquipDetailModel equip = NetworkHelper.storedIfNotModified(ApiService.fetchEquipDetail(id),
									ApiService.EQUIP_DETAIL_URL, "equipid", id, EquipDetailModel.class);
							equipments.put(id, equip == null ? null : equip.getData());
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
			StringBuilder order = new StringBuilder();
			if (skillModel != null && skillModel.getData() != null) {
				for (HeroEquipmentSkillModel.HeroEquipmentSkillMasterModel skill : skillModel.getData()) {
					if (order.length() > 0) {
						order.append("\n");
					}
					// Two skills give "加点顺序：A", then A's description, a line break, then the same
					// pair for B; a null description adds nothing.
					order.append("加点顺序：").append(skill.getSkill_order()).append("\n")
							.append(skill.getSkill_desc() == null ? "" : skill.getSkill_desc());
				}
			}
			((TextView) findViewById(R.id.skill_order)).setText(order);
			// The skill text above is set before this check, so it still shows when the equipment
			// sets fail to load.
			if (detailModel == null || detailModel.getData() == null || detailModel.getData().size() == 0) {
				ToastUtil.show("获取数据出错，请重试！");
				return;
			}
			LinearLayout sets = (LinearLayout) findViewById(R.id.content_list);
			for (HeroEquipmentDetailModel.HeroEquipmentDetailMasterModel set : detailModel.getData()) {
				// Inflated with the container as parent but not attached, so its layout params
				// apply while it is filled; it is added at the end.
				View item = getLayoutInflater().inflate(R.layout.hero_equipment_detail_item, sets, false);
				((TextView) item.findViewById(R.id.equipset_name)).setText(set.getEquipset_name());
				((TextView) item.findViewById(R.id.equipment_desc)).setText(set.getDesc());
				ViewGroup icons = (ViewGroup) item.findViewById(R.id.equipment_ivs);
				for (String id : equipIds(set)) {
					// Every id here was put in the map by doInBackground; a null value gives an
					// empty cell.
					icons.addView(equipmentCell(equipments.get(id)));
				}
				sets.addView(item);
			}
		}
	}

	/** The ids in the set's comma-separated "equips". */
	private static String[] equipIds(HeroEquipmentDetailModel.HeroEquipmentDetailMasterModel set) {
		// Null or "" gives no ids; "a,b," gives ["a","b"] because split drops trailing empty
		// strings.
		return set.getEquips() == null || set.getEquips().equals("") ? new String[0] : set.getEquips().split(",");
	}

	/** Picture over name; an equipment whose details did not load gets an empty cell. */
	private View equipmentCell(EquipDetailModel.EquipDetailMasterModel equip) {
		LinearLayout cell = new LinearLayout(this);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setPadding(4, 4, 4, 4);
		ImageView picture = new ImageView(this);
		// 48 dp in pixels, e.g. 96 at density 2.0.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		cell.addView(picture, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(this);
		cell.addView(name);
		if (equip != null) {
			name.setText(equip.getName());
			if (equip.getPic_url() != null) {
				// A null listener makes the loader set the bitmap on the view; a bitmap already in
				// memory is set at once.
				imageLoader.displayImage(picture, equip.getPic_url(), null);
			}
		}
		return cell;
	}
}
