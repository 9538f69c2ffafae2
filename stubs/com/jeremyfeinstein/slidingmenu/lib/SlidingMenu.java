/*
 * Stand-in for the outside SlidingMenu library, written for this project from AMain's calls: a
 * view that wraps the activity's window content and shows a left or right menu beside it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mAbove;
	private OnOpenListener mOnOpenListener;
	private int mMode;
	private int mTouchModeAbove;
	private int mShadowWidth;
	private int mShadowDrawable;
	private int mSecondaryShadowDrawable;
	private float mFadeDegree;
	private int mBehindOffset;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(GONE);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the window's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		mAbove.addView(content);
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
	}

	public void setSecondaryMenu(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, true);
	}

	/** The width of the content that stays visible beside an open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
		requestLayout();
	}

	public void setMode(int mode) { mMode = mode; }

	public void setTouchModeAbove(int touchMode) { mTouchModeAbove = touchMode; }

	public void setShadowWidthRes(int resId) { mShadowWidth = getResources().getDimensionPixelSize(resId); }

	/**
	 * Only the id is kept and nothing draws it. The library draws this shadow beside the menu, and
	 * the same difference holds for the secondary shadow and the shadow width.
	 */
	public void setShadowDrawable(int resId) { mShadowDrawable = resId; }

	public void setSecondaryShadowDrawable(int resId) { mSecondaryShadowDrawable = resId; }

	/**
	 * The degree is stored but this stub never fades the menu, whereas the library fades it by
	 * this degree as it slides.
	 */
	public void setFadeDegree(float degree) { mFadeDegree = degree; }

	public void setOnOpenListener(OnOpenListener listener) { mOnOpenListener = listener; }

	private boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE || mSecondaryMenu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		toggle(true);
	}

	/** Closes an open menu, or opens the left one. The stand-in does not animate. */
	public void toggle(boolean animate) {
		if (isMenuShowing())
			show(null);
		else
			show(mMenu);
	}

	private void show(FrameLayout menu) {
		mMenu.setVisibility(menu == mMenu ? VISIBLE : GONE);
		mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : GONE);
		int shift = Math.max(0, getWidth() - mBehindOffset);
		mAbove.setTranslationX(menu == mMenu ? shift : menu == mSecondaryMenu ? -shift : 0);
		if (menu != null && mOnOpenListener != null)
			mOnOpenListener.onOpen();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev);
	}

	/** A horizontal swipe opens the menu on the side it comes from, or closes an open one. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(ev)) {
			if (isMenuShowing())
				show(null);
			else
				show(ev.getX() > mDownX ? mMenu : mMode == LEFT_RIGHT ? mSecondaryMenu : null);
		}
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - mDownY);
	}
}
