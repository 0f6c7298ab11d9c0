package com.evvenix.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * Plain list built in code.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}
}
