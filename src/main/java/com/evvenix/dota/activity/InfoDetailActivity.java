/*
 * Shows one item. A background task fetches its info. On success it fills the title, publish date
 * and length, and shows one play button per non-empty quality URL; on failure it only shows a
 * toast. The share button pops up the ShareManager. This activity is both its content provider and
 * its action listener, so share content exists only after a successful load.
 */
package com.evvenix.dota.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.model.ShareContentModel;
import com.evvenix.model.VideoInfoModel;
import com.evvenix.net.ApiService;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareContentProvider;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.LoadingDialog;
import com.evvenix.util.ToastUtil;

/**
 * One item (extra "info_id"; the "cattype" callers also pass is not needed here): title, time and
 * length from the server, one play button per quality the item has, and a share button whose
 * content is this item.
 */
public class InfoDetailActivity extends BaseActivity implements ShareContentProvider, ShareActionListener {
	private String infoId;
	/**
	 * Set only by a successful load and read by getShareContent.
	 */
	private VideoInfoModel.VideoInfoMasterModel info;
	private ShareManager shareManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail);
		infoId = getIntent().getExtras().getString("info_id");
		// This activity is passed in, and it implements both ShareContentProvider and
		// ShareActionListener.
		shareManager = new ShareManager(this);
		findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareManager.showPopup();
			}
		});
		new LoadInfoTask().execute();
	}

	/** Shows the button when url is set; a tap hands url to a player. */
	private void bindPlayButton(int buttonId, final String url) {
		View button = findViewById(buttonId);
		// A quality the item lacks, null or "", has no button; the button is hidden explicitly in
		// case the layout shows it.
		if (url == null || url.equals("")) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				startActivity(intent);
			}
		});
	}

	/** Null until the item has loaded, which the share module reports as empty share data. */
	@Override
	public ShareContentModel getShareContent(ShareEnum.PlatformType type) {
		if (info == null) {
			return null;
		}
		ShareContentModel content = new ShareContentModel();
		content.setTitle(info.getTitle());
		content.setText(info.getTitle());
		// The source page is preferred; without it the standard-definition video URL is shared.
		content.setUrl(info.getFrom_url() != null ? info.getFrom_url() : info.getSd_url());
		return content;
	}

	@Override
	public void onShareAction(ShareEnum.ActionType action, ShareEnum.PlatformType type) {
		switch (action) {
		// Starting a share shows nothing.
		case START:
			break;
		case COMPLETE:
			ToastUtil.show("分享成功");
			break;
		case CANCEL:
			ToastUtil.show("取消分享");
			break;
		case ERROR_NO_CLIENT:
		// Both missing-client actions share one message; every action not listed gets the failure
		// toast.
		case ERROR_NO_WX_CLIENT:
			ToastUtil.show("未安装客户端，无法分享");
			break;
		default:
			ToastUtil.show("分享失败");
			break;
		}
	}

	private class LoadInfoTask extends BaseAsyncTask<Void, Void, VideoInfoModel> {
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(InfoDetailActivity.this);
			loadingDialog.show();
		}

		@Override
		protected VideoInfoModel doInBackground(Void... params) {
			return ApiService.fetchVideoInfo(infoId);
		}

		@Override
		protected void onPostExecute(VideoInfoModel result) {
			loadingDialog.dismiss();
			// On failure info stays null, so sharing afterwards offers no content.
			if (result == null || result.getData() == null) {
				ToastUtil.show("您的网络有问题，请重试！");
				return;
			}
			info = result.getData();
			((TextView) findViewById(R.id.textView_title)).setText(info.getTitle());
			// published is seconds since 1970, as text; formatTime multiplies it by 1000 and
			// prints the date only.
			if (info.getPublished() != null) {
				((TextView) findViewById(R.id.textView_publishtime)).setText(AppUtils.formatTime(info.getPublished()));
			}
			if (info.getVideo_length() != null) {
				((TextView) findViewById(R.id.time_show)).setText("时长：" + info.getVideo_length() + "秒");
			}
			// Each quality is bound independently, so any mix of the three buttons can show.
			bindPlayButton(R.id.sd, info.getSd_url());
			bindPlayButton(R.id.hd, info.getHd_url());
			bindPlayButton(R.id.shd, info.getShd_url());
		}
	}
}
