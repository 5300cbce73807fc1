package app.bank.home;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The ad pager's page change: a page fades out as it slides away from the centre.
 */
public class PageChangeListener implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1 - Math.min(1, Math.abs(position)));
    }
}
