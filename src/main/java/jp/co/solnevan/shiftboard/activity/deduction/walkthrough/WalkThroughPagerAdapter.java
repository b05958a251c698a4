/*
 * Supplies the two walkthrough pages to a ViewPager, giving position 0 a fragment in mode "0" and
 * position 1 one in mode "1", while the page count comes from the caller.
 */
package jp.co.solnevan.shiftboard.activity.deduction.walkthrough;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.co.solnevan.shiftboard.activity.deduction.swipe.DeductionWalkThroughFragment;

public class WalkThroughPagerAdapter extends FragmentPagerAdapter {
    private final int count;

    public WalkThroughPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Each call builds a new fragment with its own argument bundle; any position other than 0
        // or 1 returns null.
        switch(position) {
            case 0:
                fragment = new DeductionWalkThroughFragment();
                bundle.putString("INDEX", "0");
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new DeductionWalkThroughFragment();
                bundle.putString("INDEX", "1");
                fragment.setArguments(bundle);
                break;
            default:
                //Nop
        }
        return fragment;
    }
    @Override
    public int getCount() {
        return count;
    }
}
