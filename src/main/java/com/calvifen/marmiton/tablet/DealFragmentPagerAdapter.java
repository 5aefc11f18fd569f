/*
 * Supplies one DealFragment per deal to a ViewPager through FragmentStatePagerAdapter. Each
 * fragment it creates is remembered by position so other code can fetch it. Creating pages near
 * either end of the list asks the listener to load more deals.
 */
package com.calvifen.marmiton.tablet;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calvifen.marmiton.tablet.model.Deal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter permettant de crée une liste de Deal dans des fragments
 */
public class DealFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<Deal> deals;
	/**
	 * Entries are added in getItem and replaced when a position is created again; nothing in this
	 * class removes them.
	 */
	private  HashMap<Integer, DealFragment> mPageReferenceMap = new HashMap<Integer, DealFragment>();
	private final AdapterListener listener;

	public DealFragmentPagerAdapter(FragmentManager fm, ArrayList<Deal> deals, AdapterListener listener) {
		super(fm);
		this.deals = deals;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {

		// With 10 deals, positions 8 and 9 call loadNextItems and positions 0 to 2 call
		// loadPrevItems; with four deals or fewer, one page can trigger both.
		if(deals.size() - 3 < position) {
			listener.loadNextItems();
		}

		if(3 > position) {
			listener.loadPrevItems();
		}

		Fragment mFragment = DealFragment.newInstance(deals.get(position), position);
		mPageReferenceMap.put(position, (DealFragment) mFragment);
		return mFragment;
	}

	@Override
	public int getCount() {
		return deals != null ? deals.size() : 0;
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
    }

    public DealFragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}

	public Deal getDeal(int key){
		return deals.get(key);
	}
}
