package com.evvenix.dota.fragment;

/**
 * The right pane of the sliding menu. It has no view, since the right side never opens.
 */
public class RightFragment extends BaseFragment {
}
