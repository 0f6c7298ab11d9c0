/*
 * Shows one hero skill, reading it first from the local skill database and falling back to the
 * server when it is missing there. onCreate reads the skill and role ids from the intent extras,
 * opens the database and calls loadSkillFromDb. If that leaves no ID in skillDetail, LoadSkillTask
 * fetches the role's skills, saves them and calls loadSkillFromDb again. loadSkillFromDb copies
 * the cursor row into skillDetail and calls showSkillDetail to fill the views. The database is
 * closed on whichever path finishes: directly in onCreate, or at the end of the task.
 */
package com.evvenix.dota.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.base.ActivityTracker;
import com.evvenix.base.DefaultImageListener;
import com.evvenix.base.ImageLoader;
import com.evvenix.dota.R;
import com.evvenix.dota.db.SkillDbHelper;
import com.evvenix.model.HeroSkillModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkillDetailActivity extends BaseActivity {
	private static String skillPicDir = "hero/pic/heroskills/";
	/**
	 * Static, so one loader is shared by every instance of this screen; skillPicDir is passed to
	 * it as the directory argument.
	 */
	private static ImageLoader imageLoader = new ImageLoader();
	private String skillId;
	private String roleId;
	private LoadingDialog loadingDialog;
	public Map<String, Object> skillMap = new HashMap<String, Object>();
	public List<Map<String, Object>> skillList = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the single skill on screen under the keys ID, NAME, PICURL, DESC, COLD, DISTANCE,
	 * RANGE, DETAIL and CONSUME, with "" for null columns. Only loadSkillFromDb fills it, and a
	 * null ID entry is how onCreate knows the skill was not found.
	 */
	private Map<String, Object> skillDetail = new HashMap<String, Object>();
	private SkillDbHelper skillDb;
	private ImageLoader.ImageListener imageLoadListener = new DefaultImageListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilldetail_page);
		// initViews must run first because it sets skillId and roleId, which the query and the
		// task read; the helper is opened before the first query.
		initViews();
		initDatabase();
		loadSkillFromDb();
		// skill not found in the local database, fetch it from the server
		if (skillDetail.get("ID") == null) {
			// The database stays open while the task runs, because its onPostExecute saves and
			// queries again before closing it.
			new LoadSkillTask().execute();
		} else {
			skillDb.close();
		}
	}

	private void initDatabase() {
		Log.d("InfoDb", "set up databases");
		skillDb = new SkillDbHelper(this);
		skillDb.open();
	}

	private void initViews() {
		// Expects the caller to supply both "skillid" and "roleid"; getExtras returns null when
		// the intent carries no extras.
		Bundle extras = this.getIntent().getExtras();
		skillId = extras.getString("skillid");
		roleId = extras.getString("roleid");
		((TextView) findViewById(R.id.cattype)).setText("技能详情");
		findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkillDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Shows a loading dialog, fetches the role's skills off the main thread, then on the main
	 * thread stores them, reloads the requested skill and closes the database and the dialog.
	 */
	private class LoadSkillTask extends BaseAsyncTask<Void, Void, Void> {
		private HeroSkillModel skillModel;

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(SkillDetailActivity.this);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fetches by roleId, so the response holds the role's skills rather than only the one
			// identified by skillId.
			skillModel = ApiService.fetchHeroSkill(roleId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (skillModel != null && skillModel.getData() != null
					&& skillModel.getData().size() > 0) {
				ArrayList<HeroSkillModel.HeroSkillMasterModel> skills = skillModel.getData();
				for (int i = 0; i < skills.size(); i++) {
					// Every field is copied with "" in place of null, so the saved maps never
					// carry null values.
					Map<String, Object> skillItem = new HashMap<String, Object>();
					if (skills.get(i).getId() != null) {
						skillItem.put("ID", skills.get(i).getId());
					} else {
						skillItem.put("ID", "");
					}
					if (skills.get(i).getName() != null) {
						skillItem.put("NAME", skills.get(i).getName());
					} else {
						skillItem.put("NAME", "");
					}
					if (skills.get(i).getDesc() != null) {
						skillItem.put("Desc", skills.get(i).getDesc());
					} else {
						skillItem.put("Desc", "");
					}
					if (skills.get(i).getPic_url() != null) {
						skillItem.put("PICURL", skills.get(i).getPic_url());
					} else {
						skillItem.put("PICURL", "");
					}
					if (skills.get(i).getKey() != null) {
						skillItem.put("KEY", skills.get(i).getKey());
					} else {
						skillItem.put("KEY", "");
					}
					if (skills.get(i).getCold() != null) {
						skillItem.put("COLD", skills.get(i).getCold());
					} else {
						skillItem.put("COLD", "");
					}
					if (skills.get(i).getDetail() != null) {
						skillItem.put("DETAIL", skills.get(i).getDetail());
					} else {
						skillItem.put("DETAIL", "");
					}
					if (skills.get(i).getRange() != null) {
						skillItem.put("RANGE", skills.get(i).getRange());
					} else {
						skillItem.put("RANGE", "");
					}
					if (skills.get(i).getConsume() != null) {
						skillItem.put("CONSUME", skills.get(i).getConsume());
					} else {
						skillItem.put("CONSUME", "");
					}
					if (skills.get(i).getDistance() != null) {
						skillItem.put("DISTANCE", skills.get(i).getDistance());
					} else {
						skillItem.put("DISTANCE", "");
					}
					// skillList is a field, so each item is appended to whatever the list already
					// holds.
					skillList.add(skillItem);
				}
				// All of the role's skills are saved before the lookup by skillId runs again. If
				// the requested id is not among them, skillDetail stays without an ID and no
				// fields are shown.
				SkillDbHelper.saveSkills(roleId, skillList);
				loadSkillFromDb();
			}
			// Runs on an empty or null response as well, so the database is closed and the dialog
			// never stays open.
			skillDb.close();
			loadingDialog.dismiss();
		}
	}

	/**
	 * Fills the views from skillDetail. The image and the name are always set. Each remaining
	 * field gets a label prefix, or has its view hidden when its value is blank after trimming;
	 * for example, a COLD of " " hides the cooldown line.
	 */
	public void showSkillDetail() {
		ImageView skillpic = (ImageView) findViewById(R.id.skill_iv);
		TextView skillname = (TextView) findViewById(R.id.skill_name);
		TextView skilldesc = (TextView) findViewById(R.id.skill_desc);
		TextView skillcold = (TextView) findViewById(R.id.skill_cold);
		TextView skilldetail = (TextView) findViewById(R.id.skill_detail);
		TextView skillrange = (TextView) findViewById(R.id.skill_range);
		TextView skillconsume = (TextView) findViewById(R.id.skill_consume);
		TextView skilldistance = (TextView) findViewById(R.id.skill_distance);

		try {
			String skillPicUrl = skillDetail.get("PICURL").toString();
			skillPicUrl.lastIndexOf("/");
			imageLoader
					.loadImage(skillpic, skillPicUrl, imageLoadListener, this, skillPicDir);
			skillname.setText(skillDetail.get("NAME").toString());
			if (!skillDetail.get("DESC").toString().trim().equals("")) {
				skilldesc.setText(skillDetail.get("DESC").toString());
			} else {
				skilldesc.setVisibility(View.GONE);
			}
			if (!skillDetail.get("COLD").toString().trim().equals("")) {
				skillcold.setText("冷却：" + skillDetail.get("COLD").toString());
			} else {
				skillcold.setVisibility(View.GONE);
			}
			if (!skillDetail.get("DETAIL").toString().trim().equals("")) {
				skilldetail.setText(skillDetail.get("DETAIL").toString());
			} else {
				skilldetail.setVisibility(View.GONE);
			}
			if (!skillDetail.get("RANGE").toString().trim().equals("")) {
				skillrange.setText("作用范围："
						+ skillDetail.get("RANGE").toString());
			} else {
				skillrange.setVisibility(View.GONE);
			}
			if (!skillDetail.get("CONSUME").toString().trim().equals("")) {
				skillconsume.setText("消耗："
						+ skillDetail.get("CONSUME").toString());
			} else {
				skillconsume.setVisibility(View.GONE);
			}
			if (!skillDetail.get("DISTANCE").toString().trim().equals("")) {
				skilldistance.setText("施法距离："
						+ skillDetail.get("DISTANCE").toString());
			} else {
				skilldistance.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception, such as a null from a key absent in skillDetail, stops the remaining
			// fields from being set, and the views keep whatever was set before it.
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);

	}

	/**
	 * Looks up skillId through the static query and uses only the first row. When there is no row,
	 * the cursor is closed and skillDetail is left as it was, which is what sends onCreate to the
	 * server fetch.
	 */
	public void loadSkillFromDb() {
		Cursor cursor = SkillDbHelper.querySkill(skillId);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
		} else {
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("skill_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String desc = cursor.getString(cursor.getColumnIndex("desc"));
			String coldtime = cursor.getString(cursor.getColumnIndex("cold"));
			String detail = cursor.getString(cursor.getColumnIndex("detail"));
			String range = cursor.getString(cursor.getColumnIndex("range"));
			String distance = cursor.getString(cursor.getColumnIndex("distance"));
			String consume = cursor.getString(cursor.getColumnIndex("consume"));
			String picurl = cursor.getString(cursor.getColumnIndex("pic_url"));

			// Nulls become "" so that showSkillDetail can call toString and trim on every key
			// without a null check.
			if (id != null) {
				skillDetail.put("ID", id);
			} else {
				skillDetail.put("ID", "");
			}
			if (name != null) {
				skillDetail.put("NAME", name);
			} else {
				skillDetail.put("NAME", "");
			}
			if (picurl != null) {
				skillDetail.put("PICURL", picurl);
			} else {
				skillDetail.put("PICURL", "");
			}
			if (desc != null) {
				skillDetail.put("DESC", desc);
			} else {
				skillDetail.put("DESC", "");
			}
			if (coldtime != null) {
				skillDetail.put("COLD", coldtime);
			} else {
				skillDetail.put("COLD", "");
			}
			if (distance != null) {
				skillDetail.put("DISTANCE", distance);
			} else {
				skillDetail.put("DISTANCE", "");
			}
			if (range != null) {
				skillDetail.put("RANGE", range);
			} else {
				skillDetail.put("RANGE", "");
			}
			if (detail != null) {
				skillDetail.put("DETAIL", detail);
			} else {
				skillDetail.put("DETAIL", "");
			}
			if (consume != null) {
				skillDetail.put("CONSUME", consume);
			} else {
				skillDetail.put("CONSUME", "");
			}
			showSkillDetail();
			// Closed only after showSkillDetail, because the values were already copied out into
			// skillDetail.
			cursor.close();
		}
	}
}
