package com.evvenix.dota.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.base.AppUtils;
import com.evvenix.base.ImageLoader;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.InfoDetailActivity;
import com.evvenix.model.AdModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Article rows (keys ID, TITLE, DESC, PUBLISHED, PICURL): title, description, time, picture and a
 * "new" mark that is hidden for ids in readIds. For category "news" the list it is given also
 * gets the ad banner as a header row, once per list, so items there start one row further down.
 */
public class ItemListAdapter extends BaseAdapter {
	private Activity activity;
	private List<Map<String, Object>> items;
	private Set<String> readIds;
	private ImageLoader imageLoader;

	public ItemListAdapter(Activity activity, String category, ListView listView,
			List<Map<String, Object>> items, Set<String> readIds, ImageLoader imageLoader) {
		this.activity = activity;
		this.items = items;
		this.readIds = readIds;
		this.imageLoader = imageLoader;
		// The list keeps its banner in a tag, so the adapters made later for it add none.
		if (category.equals("news") && listView.getTag(R.id.ad_img) == null) {
			View banner = activity.getLayoutInflater().inflate(R.layout.ad_page, listView, false);
			listView.setTag(R.id.ad_img, banner);
			listView.addHeaderView(banner, null, false);
			new AdTask((ImageView) banner.findViewById(R.id.ad_img)).execute();
		}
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
		// A new row each time, so a picture that arrives late cannot land in a reused row.
		Map<String, Object> item = items.get(position);
		View row = activity.getLayoutInflater().inflate(R.layout.fresh_item, parent, false);
		((TextView) row.findViewById(R.id.textView_title)).setText((String) item.get("TITLE"));
		((TextView) row.findViewById(R.id.textView_intro)).setText((String) item.get("DESC"));
		// the server's times are unix seconds (the album screen hands in dates already formatted)
		String published = (String) item.get("PUBLISHED");
		((TextView) row.findViewById(R.id.textView_publishtime)).setText(published != null && published.matches("\\d+") ? AppUtils.formatTime(published) : published);
		if (readIds.contains(item.get("ID"))) {
			row.findViewById(R.id.item_new).setVisibility(View.INVISIBLE);
		}
		String url = (String) item.get("PICURL");
		if (url != null && url.length() > 0) {
			imageLoader.displayImage((ImageView) row.findViewById(R.id.image), url, null);
		}
		return row;
	}

	/** Fetches the ad and shows its picture in the banner; a tap on it opens the ad's item. */
	private class AdTask extends BaseAsyncTask<Void, Void, AdModel> {
		private ImageView adImage;

		AdTask(ImageView adImage) {
			this.adImage = adImage;
		}

		@Override
		protected AdModel doInBackground(Void... params) {
			return ApiService.fetchAd();
		}

		@Override
		protected void onPostExecute(AdModel ad) {
			if (ad == null || ad.getData() == null || ad.getData().size() == 0) {
				return;
			}
			final AdModel.AdMasterModel first = ad.getData().get(0);
			imageLoader.displayImage(adImage, first.getPic_url(), null);
			adImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putString("info_id", first.getItem_id());
					extras.putString("cattype", first.getCattype());
					AppUtils.startActivity(activity, InfoDetailActivity.class, extras);
				}
			});
		}
	}
}
