/*
 * ViewPager whose paging can be switched off through setScroll or scrollEnabled. It also makes
 * setCurrentItem(int) jump without the smooth-scroll animation.
 */
package com.brineria.czyyyft.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, both touch hooks return false without calling super, so the pager neither
        // steals drags from children nor moves pages.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Routes the one-argument form to the two-argument one with smoothScroll false.
        this.setCurrentItem(item, false);
    }
}
