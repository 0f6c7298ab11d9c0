/*
 * A list footer row that inflates the xlistview_footer layout into itself and keeps its content,
 * progress bar and hint text views. setState switches the row between idle and loading, and
 * setShown hides or shows the content.
 */
package com.evvenix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.dota.R;

/**
 * Footer row of a list: "查看更多" while idle, a progress bar while the next page loads.
 */
public class XListViewFooter extends LinearLayout {
	private View content;
	private View progressBar;
	private TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
		content = findViewById(R.id.xlistview_footer_content);
		progressBar = findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 0 normal, 2 loading.
	 */
	public void setState(int state) {
		// Only 2 counts as loading. Every other value, including 0, 1 and negatives, takes the
		// idle branch, which hides the progress bar and shows the normal hint.
		if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			progressBar.setVisibility(View.GONE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	void setShown(boolean shown) {
		// Only the inner content view changes, and GONE makes it take no space. The footer's own
		// LinearLayout stays attached to its parent.
		content.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
