/*
 * Keeps adapter items in a list, leaves row views to subclasses through getAlbumView, and notifies
 * a listener when the row a set distance from the end is requested. It also supplies random
 * per-position height ratios from 1.0 up to 1.5, cached in a static map so each position keeps its
 * ratio.
 */
package com.calvifen.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvifen.common.adapter.listener.AlbumAdapterScrollListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

public abstract class AbstractAlbumAdapter<T> extends BaseAdapter{

	/**
	 * Static, so ratios are shared by every adapter instance and are not reset by clear().
	 */
	private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
	
	protected ArrayList<T> data;
	protected final Random mRandom;
	protected int callbackOffset;
	protected Context context;
	protected AlbumAdapterScrollListener listener;
	
	public AbstractAlbumAdapter(Context context, int callbackOffset, AlbumAdapterScrollListener listener)
	{
		this.callbackOffset = callbackOffset;
		this.context = context;
		this.listener = listener;
		mRandom=new Random();
		data = new ArrayList<T>();
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Triggers only on the row exactly callbackOffset from the end: with 20 items and an
		// offset of 5, requesting position 15 calls onScrollToBottom.
		if(listener != null && position == getCount()-this.callbackOffset)
		{
			listener.onScrollToBottom();
		}
		return getAlbumView(position, convertView, parent);
	}
	
	public abstract View getAlbumView(int position, View convertView, ViewGroup parent);
	
	public void add(T item)
	{
		if(data == null)
		{
			data = new ArrayList<T>();
		}
		data.add(item);
	}
	
	public void addAll(Collection<T> items)
	{
		if(data == null)
		{
			data = new ArrayList<T>();
		}	
		for(T item : items)
		{
			data.add(item);
		}
	}
	
	public void clear()
	{
		if(data != null)
		{
			data.clear();
		}
	}
	
	/**
	 * Method used to get item List
	 * @return item List
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<T> getItemList()
	{
		// Built through getCount and getItem, so subclass overrides of either shape the returned
		// copy.
		int count = getCount();
		ArrayList<T> arrayList = new ArrayList<T>(count);
		for(int i=0;i<count;i++)
		{
			arrayList.add(getItem(i));
		}
		return arrayList;
	}
	/*
	 * ///////////////////////////////////////////////////////////////
	 * ///// GETTERS - SETTERS ///////////////////////////////////////
	 * ///////////////////////////////////////////////////////////////
	 */

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected double getPositionRatio(int position) {
	    double ratio = sPositionHeightRatios.get(position, 0.0);
	    // if not yet done generate and stash the height ratio for this position
	    if (ratio == 0) {
	        ratio = getRandomHeightRatio();
	        sPositionHeightRatios.append(position, ratio);
	        
	    }
	    return ratio;
	}

	private double getRandomHeightRatio() {
		// nextDouble is in [0, 1), halved to [0, 0.5); e.g. 0.6 gives 1.3.
		return (mRandom.nextDouble() / 2.0) + 1.0; // ratio will be 1.0 - 1.5
	}

}
