/*
 * Hosts a ViewPager of salary graph fragments and passes its page events, tagged with a
 * caller-given payload, to one PagerPageListener. onCreateView must run first, since every other
 * method uses the pager found there; showPages then installs a fresh SalaryPagerAdapter over the
 * given fragments and selects a page. Swiping starts disabled and changes only through
 * setScrollEnabled. After the view is created, the first scroll callback that arrives while a
 * listener is set is dropped.
 */
package jp.co.solnevan.shiftboard.activity.salary.swipe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.salary.SalaryCalculatorActivity;
import jp.co.solnevan.shiftboard.view.SBSmartViewPager;

public class SalaryGraphPagerFragment extends Fragment {

	public interface PagerPageListener {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels, Object payload);

		public void onPageSelected(int position, Object payload);

		public void onPageStateChanged(int state, Object payload);
	}

	private SBSmartViewPager pager;

	private PagerPageListener pageListener;

	/**
	 * Passed unchanged to every listener callback; set by showPages.
	 */
	private Object payload;

	/**
	 * Set in onCreateView and consumed in onPageScrolled only while a listener is present.
	 */
	private boolean skipNextScroll;

	private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int state) {
            if (pageListener != null) {
                pageListener.onPageStateChanged(state, payload);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null) {
                // Only one callback is swallowed; later scrolls pass through until the view is
                // created again.
                if (skipNextScroll) {
                    skipNextScroll = false;
                } else {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels, payload);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int position) {
            if (pageListener != null) {
                pageListener.onPageSelected(position, payload);
            }
        }
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_salary_horizontal_pager, container, false);

        pager = (SBSmartViewPager) view.findViewById(R.id.fragment_composite_central_pager);
        skipNextScroll = true;
        pager.setScrollEnable(false);
		return view;
	}

	public int getCurrentPage() {
		return pager.getCurrentItem();
	}

	public SalaryGraphFragment getCurrentPageFragment() {
		// Needs showPages to have set an adapter first. FragmentStatePagerAdapter.instantiateItem
		// returns the fragment already held for the position, or obtains one from getItem.
		return (SalaryGraphFragment) pager.getAdapter()
				.instantiateItem(pager, pager.getCurrentItem());
	}

    public void setCurrentPage(int page, boolean smoothScroll) {
        pager.setCurrentItem(page, smoothScroll);
    }

    public void showPages(ArrayList<SalaryGraphFragment> pages, int page, Object payload,SalaryCalculatorActivity salaryCalculatorActivity) {
        // Pages are child fragments of this fragment, and each call replaces the previous adapter.
        SalaryPagerAdapter adapter = new SalaryPagerAdapter(getChildFragmentManager(), pages);
        pager.setAdapter(adapter);
        // Also enables the target figure on the given activity, so the caller must pass a non-null
        // activity.
        salaryCalculatorActivity.setTargetFigureEnabled(true);
        pager.setCurrentItem(page);

        this.payload = payload;
    }

    public void setPageListener(PagerPageListener pageListener) {
        // A null argument leaves the earlier listener in place. Each non-null call passes the same
        // pageChangeListener to pager.addOnPageChangeListener again.
        if (pageListener != null) {
            this.pageListener = pageListener;
            pager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        pager.setScrollEnable(enabled);
    }

    public static class SalaryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Kept as passed in, not copied.
         */
        private final List<SalaryGraphFragment> fragments;

        public SalaryPagerAdapter(FragmentManager fm, List<SalaryGraphFragment> fragments) {
            super(fm);
            // The collection from fm.getFragments(), when present, is cleared before the new fragments are
            // used.
            if(fm.getFragments() != null) fm.getFragments().clear();
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The position must fall within fragments, and getCount() reports the same size.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
