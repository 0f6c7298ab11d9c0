package com.evvenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a left menu, a right menu and a center view. Showing the left menu slides the center to
 * the right by the menu width, which is the whole width less BEHIND_OFFSET_DP. A horizontal drag
 * may open only the sides allowed by setCanSliding, and may always close an open side.
 */
public class SlidingMenu extends ViewGroup {
	private static final int BEHIND_OFFSET_DP = 60;

	private View leftView;
	private View rightView;
	private View centerView;
	private boolean canSlideLeft = false;
	private boolean canSlideRight = false;
	/** 1 left menu shown, -1 right menu shown, 0 none. */
	private int side = 0;
	/** Center offset while a drag goes on, and the side (1 or -1) that drag moves on. */
	private int dragOffset;
	private int dragSide;
	private boolean dragging = false;
	private float downX, downY, lastX;
	private final int touchSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		leftView = setChild(leftView, view, 0);
	}

	public void setRightView(View view) {
		rightView = setChild(rightView, view, 0);
	}

	public void setCenterView(View view) {
		centerView = setChild(centerView, view, -1);
	}

	private View setChild(View old, View view, int index) {
		if (old != null)
			removeView(old);
		addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateVisibility(side);
		return view;
	}

	public void setCanSliding(boolean left, boolean right) {
		canSlideLeft = left;
		canSlideRight = right;
	}

	public boolean isMenuShowing() {
		return side != 0;
	}

	public void showMenu() {
		setSide(1);
	}

	public void toggleMenu() {
		setSide(side == 0 ? 1 : 0);
	}

	private void setSide(int newSide) {
		side = newSide;
		dragging = false;
		updateVisibility(side);
		requestLayout();
	}

	private void updateVisibility(int offset) {
		if (leftView != null)
			leftView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		if (rightView != null)
			rightView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private int menuWidth(int width) {
		return Math.max(width - (int) (BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density), 0);
	}

	private int centerOffset() {
		return dragging ? dragOffset : side * menuWidth(getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menu = menuWidth(width);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(child == centerView ? width : menu,
					MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (leftView != null)
			leftView.layout(0, 0, leftView.getMeasuredWidth(), height);
		if (rightView != null)
			rightView.layout(width - rightView.getMeasuredWidth(), 0, width, height);
		if (centerView != null) {
			int offset = centerOffset();
			centerView.layout(offset, 0, offset + width, height);
		}
	}

	/** Starts a drag for a clear horizontal move towards a side that may open, or to close. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY))
			return false;
		if (side == 0 && !(dx > 0 ? canSlideLeft : canSlideRight))
			return false;
		dragging = true;
		dragSide = side != 0 ? side : (dx > 0 ? 1 : -1);
		dragOffset = side * menuWidth(getWidth());
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				startsDrag(ev);
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// As when intercepting: a down starts afresh, a move may start a drag.
			if (!onInterceptTouchEvent(ev))
				break;
			// The center moves between closed and the side the drag began with.
			int menu = menuWidth(getWidth());
			int offset = dragOffset + (int) (ev.getX() - lastX);
			dragOffset = dragSide > 0 ? Math.min(menu, Math.max(0, offset)) : Math.max(-menu, Math.min(0, offset));
			lastX = ev.getX();
			updateVisibility(dragOffset);
			if (centerView != null)
				centerView.offsetLeftAndRight(dragOffset - centerView.getLeft());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				int half = menuWidth(getWidth()) / 2;
				setSide(dragOffset > half ? 1 : (dragOffset < -half ? -1 : 0));
			}
			break;
		}
		return true;
	}
}
