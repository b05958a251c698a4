/*
 * Pager adapter for walkthrough pages with a caller-supplied page count. Positions 0 and 1 each
 * get a new WalkThroughPageFragment carrying its position as the string argument "INDEX".
 */
package jp.co.solnevan.shiftboard.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.co.solnevan.shiftboard.walkthrough.WalkThroughPageFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Returned unchanged by getCount; it is not checked against the positions getItem handles.
     */
    private final int count;
    public TabPagerAdapter(final FragmentManager fm, final int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(final int position) {
        final Bundle index = new Bundle();
        Fragment page = null;
        // Any position other than 0 or 1 leaves page as null, and null is returned.
        switch (position) {
            case 0:
                page = new WalkThroughPageFragment();
                index.putString("INDEX", "0");
                page.setArguments(index);
                break;
            case 1:
                page = new WalkThroughPageFragment();
                index.putString("INDEX", "1");
                page.setArguments(index);
                break;
        }
        return page;
    }

    @Override
    public int getCount() {
        return count;
    }

}
