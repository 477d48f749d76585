/*
 * A ViewPager whose swipe paging stays off until setCanScroll(true); setCurrentItem(int) jumps to
 * a page without animation.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabChangeViewPager extends ViewPager {
    //viewpager是否可以滚动
    public boolean canScroll = false;

    public TabChangeViewPager(Context context) {
        super(context);
    }

    public TabChangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With canScroll false, this returns false without calling super, so the pager neither
        // intercepts nor consumes touches and swipes do nothing.
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
    /**
     * 设置能否滚动
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // Page changes by index jump at once instead of smooth-scrolling.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
