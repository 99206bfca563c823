/*
 * Hosts three tabs (cloud, local and discovery extensions) in a ViewPager driven by a tab strip,
 * and reports a tracking event whenever a tab is selected. onCreateView builds the titles and the
 * three child fragments, binds them through an inner FragmentPagerAdapter that reads both lists by
 * index, and styles the header text. The pager is told to keep all three pages alive, and this
 * fragment is the tab strip's page-change listener.
 */
package com.melvabex.dualapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvabex.dualapp.base.LazyFragment;
import com.melvabex.dualapp.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/*
首页扩展：云盘小程序、本地小程序、发现
 */
@RoutePath(path = "ExtensionFragment")
public class ExtensionFragment extends LazyFragment implements View.OnClickListener ,ViewPager.OnPageChangeListener{
    private View rootView;
    private TextView myUploadText;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<LazyFragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private List<String> titles = new ArrayList<>();

    /**
     * Sets the header to 25sp in the c_333333 colour with fake bold, which thickens the drawn
     * glyphs without a bold typeface.
     */
    private void styleTitle(TextView textView) {
        textView.setTextSize(25);
        textView.setTextColor(getActivity().getResources().getColor(R.color.c_333333));
        textView.getPaint().setFakeBoldText(true);
    }

    private void bindListeners() {
        myUploadText.setOnClickListener(this);
    }

    private void initViews() {
        myUploadText = (TextView) rootView.findViewById(R.id.tv_my_upload);

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_extension);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tb_extension);
        tabStrip.setOnPageChangeListener(this);
        // Titles line up with fragments by index: 0 cloud, 1 local, 2 discovery. A view made
        // again starts both lists afresh.
        titles.clear();
        fragments.clear();
        titles.add("云盘小程序");
        titles.add("本地小程序");
        titles.add("发现");

        fragments.add(new CloudExtensionFragment());
        fragments.add(new ExtensionDownloadHistoryFragment());
        fragments.add(new DiscoveryFragment());
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every tab's fragment in memory, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabStrip.setViewPager(viewPager);

        // Opens on the cloud tab.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageShow() {
        reportPageSuccess("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.extension_fragment_layout, container, false);
        initViews();
        bindListeners();
        styleTitle(myUploadText);
        return rootView;
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Serves the fragments and titles lists by position. getCount reads only fragments, so titles
     * must be at least as long.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every item as changed when
            // notifyDataSetChanged is called, so its pages are recreated.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Positions match the order set up in initViews; any other position reports nothing.
        switch (position) {
            case 0:
                AdEventReporter.trackPage("click_extension_cloud_fragment", pageName);
                break;
            case 1:
                AdEventReporter.trackPage("click_extension_local_fragment", pageName);
                break;
            case 2:
                AdEventReporter.trackPage("click_extension_find_fragment", pageName);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
