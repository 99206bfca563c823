/*
 * Tests BaseActivity and LazyFragment against the TCAgent stub, whose EVENTS list holds each
 * tracked call as a map with action and page keys. An activity must carry RoutePath, and its path
 * is reported as the page on page_start and page_end. A LazyFragment inside a ViewPager gets
 * onPageShow and onPageHide as its page is selected, and it reports its own route path. EVENTS is
 * cleared before each test, so last() sees only that test's events.
 */
package com.melvabex.dualapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvabex.dualapp.RoutePath;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @RoutePath(path = "TestPage")
    public static class TestActivity extends BaseActivity {
    }

    /**
     * Has no RoutePath, so building it must throw.
     */
    public static class UnnamedActivity extends BaseActivity {
    }

    @RoutePath(path = "TabPage")
    public static class Tab extends LazyFragment {
        /**
         * Records callbacks in order, so the test can compare exact sequences.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare view is enough, since only the visibility callbacks are observed.
            return new View(inflater.getContext());
        }

        @Override
        public void onPageShow() {
            calls.add("show");
        }

        @Override
        public void onPageHide() {
            calls.add("hide");
        }
    }

    @RoutePath(path = "PagerHost")
    public static class PagerActivity extends BaseActivity {
        /**
         * The tabs are fixed instances that getItem hands out, so the test can read their call
         * lists afterwards.
         */
        final Tab first = new Tab();
        final Tab second = new Tab();
        ViewPager pager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            // FragmentPagerAdapter tags its fragments with the pager's id, so the pager needs one
            // before it gets the adapter.
            pager.setId(View.generateViewId());
            setContentView(pager);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return position == 0 ? first : second;
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
        }
    }

    @Before
    public void clearEvents() {
        TCAgent.EVENTS.clear();
    }

    private static String last(String key) {
        // Reads the newest event and throws if no event was recorded.
        Map<String, String> event = TCAgent.EVENTS.get(TCAgent.EVENTS.size() - 1);
        return event.get(key);
    }

    @Test
    public void pageStartAndEndReachTheTrackerWithTheRoutePath() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        assertEquals("page_start", last("action"));
        assertEquals("TestPage", last("page"));
        // Pausing alone must end the page.
        controller.pause();
        assertEquals("page_end", last("action"));
        assertEquals("TestPage", last("page"));
    }

    @Test(expected = RuntimeException.class)
    public void anActivityWithoutRoutePathIsRefused() {
        // create() alone must trigger the refusal.
        Robolectric.buildActivity(UnnamedActivity.class).create();
    }

    @Test
    public void lazyFragmentsInAPagerAreShownAsTheirPageIsSelected() {
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class).setup().get();
        // At start only the selected first tab is shown; the unselected second tab has had no
        // callback.
        assertEquals(List.of("show"), activity.first.calls);
        assertTrue(activity.second.calls.isEmpty());

        activity.pager.setCurrentItem(1);
        // Selecting page 1 hides the first tab and shows the second, each exactly once.
        assertEquals(List.of("show", "hide"), activity.first.calls);
        assertEquals(List.of("show"), activity.second.calls);
        // The newest page_start comes from the shown tab and carries its own RoutePath, TabPage.
        assertEquals("page_start", last("action"));
        assertEquals("TabPage", last("page"));
    }
}
