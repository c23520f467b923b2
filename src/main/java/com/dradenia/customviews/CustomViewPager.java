/*
 * ViewPager whose swipe paging is off by default: while pagingEnabled is false, touch interception
 * and touch handling both return false so swipes pass through, and setPagingEnabled(true) restores
 * normal paging.
 */
package com.dradenia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	public boolean pagingEnabled = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		else{
			// Not intercepting leaves every touch to the child pages.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pagingEnabled) {
			return super.onTouchEvent(event);
		}
		else{
			return false;
		}
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}
}
