package com.evvenix.dota.fragment;

/**
 * The news tabs: a FreshFragment over the "news" category.
 */
public class InfoFragment extends FreshFragment {

	public InfoFragment() {
		category = "news";
	}
}
