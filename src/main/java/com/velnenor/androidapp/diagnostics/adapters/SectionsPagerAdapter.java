package com.velnenor.androidapp.diagnostics.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.fragments.ListTestFragment;
import com.velnenor.androidapp.diagnostics.fragments.PhoneFactsFragment;
import com.velnenor.androidapp.diagnostics.fragments.StartPageFragment;

/**
 * Pager adapter for the sections of the main screen: the start page, the test list and the phone
 * facts. Each page's fragment is kept once it exists, so getItem returns the page that is shown
 * (StartFragment forwards test results to the test list through getItem(1)).
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final int[] PAGE_TITLES = {R.string.start, R.string.test, R.string.facts};

    private final Fragment[] mPages = new Fragment[PAGE_TITLES.length];
    private final Context mContext;

    public SectionsPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (mPages[position] == null) {
            switch (position) {
                case 0:
                    mPages[position] = new StartPageFragment();
                    break;
                case 1:
                    mPages[position] = new ListTestFragment();
                    break;
                default:
                    mPages[position] = new PhoneFactsFragment();
                    break;
            }
        }
        return mPages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a recreation the fragment manager hands back the page it restored instead of
        // calling getItem; that page is the one kept from then on.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        mPages[position] = page;
        return page;
    }

    @Override
    public int getCount() {
        return PAGE_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(PAGE_TITLES[position]);
    }
}
