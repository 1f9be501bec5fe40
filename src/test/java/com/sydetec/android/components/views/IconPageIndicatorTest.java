/*
 * Wires a ViewPager with a three-page adapter to an IconPageIndicator. It then checks that the
 * indicator made one icon per page and that the icon of the pager's current page is selected.
 * Finally it checks that selecting a page moves the mark and reaches the listener the test set.
 */
package com.sydetec.android.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.modules.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page indicator shows one icon a page and marks the page the pager is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconPageIndicatorTest {

    @Test
    public void anIconForEachPageAndTheCurrentOneSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Pages());
        IconPageIndicator indicator = new IconPageIndicator(activity);
        final List<Integer> selected = new ArrayList<Integer>();
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        assertEquals(3, indicator.getChildCount());
        // The pager starts on page 0, so that page's icon is the selected one.
        assertTrue(indicator.getChildAt(0).isSelected());

        // Called on the indicator directly, not through the pager, so the test checks the
        // indicator's own handling and its forwarding to the listener.
        indicator.onPageSelected(2);

        assertFalse(indicator.getChildAt(0).isSelected());
        assertTrue(indicator.getChildAt(2).isSelected());
        assertEquals(2, (int) selected.get(0));
    }

    /**
     * Each page is a blank View added to the container and used as its own key, so
     * isViewFromObject compares identity. All pages share one system icon, since the test checks
     * only the count and the selection.
     */
    private static class Pages extends PagerAdapter implements IconPagerAdapter {
        @Override
        public int getIconResId(int index) {
            return android.R.drawable.presence_online;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }
    }
}
