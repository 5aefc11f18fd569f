/*
 * Backs a list view with an ArrayAdapter whose rows are built by subclasses through
 * viewManagement, often with getViewCell to inflate the cell layout. It keeps its own element
 * count, and getView uses it to spot the last row. Showing that row asks the Context, if it
 * implements PaginationContentManager, for the next page once, until notifyNotAtEnd clears the
 * flag.
 */
package com.calvifen.android.world.management.data2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public abstract class ContentListAdapter2<T> extends ArrayAdapter<T> {
	
	public ContentListAdapter2(Activity _context, int _layoutIdentifierCell, ArrayList<T> _elements)
	{
		// Resource id 0 goes to the superclass because rows come from viewManagement, and the cast
		// on getContext needs an Activity.
		super(_context, 0, _elements);
		layoutIdentifier = _layoutIdentifierCell;
		inflater = ((Activity) getContext()).getLayoutInflater();
		nbElements = _elements != null && _elements != null ? _elements.size() : 0;
		items = _elements;
	}
	
	@Override
	public void add(T item){
		// An item already in the list, or a null list, leaves the adapter and the count unchanged.
		if (items != null && !items.contains(item))
		{
			super.add(item);
			nbElements++;
		}
	}
	
	@Override
	public void clear(){
		nbElements = 0;
		super.clear();
		if (items != null)
			items.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return nbElements;
	}
	
	public void setLauchNewPageQuery(boolean b_value)
	{
		lauchNewPageQuery = b_value;
	}
	
	public void notifyNotAtEnd()
	{
		setLauchNewPageQuery(false);
	}
	
	@Override
	public void remove(T item){
		super.remove(item);
		nbElements--;
	}
	
	protected View getViewCell()
	{
		return inflater != null ? inflater.inflate(layoutIdentifier, null, true) : null;
	}
	
	protected abstract View viewManagement(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final View rowView = viewManagement(position, convertView, parent);
				
		// When the last item is shown, request the next page once
		if (position == (nbElements -1) && !lauchNewPageQuery)
		{
			// Example: with 20 elements, drawing position 19 fires one request, and redraws of row
			// 19 fire none until notifyNotAtEnd is called.
			lauchNewPageQuery = true;
			Context ctx = getContext();
			if (ctx instanceof PaginationContentManager)
			{
				((PaginationContentManager)ctx).launchNewPageContent();
			}
		}
		return rowView;
	}
	
	@Override
	public void finalize()
	{
		try
		{
			inflater = null;
			super.finalize();
		}
		catch(Throwable  t){ t.printStackTrace(); }
	}
	
	
	protected ArrayList<T> items;
	protected boolean lauchNewPageQuery = false;
	protected LayoutInflater inflater = null;
	protected int nbElements = 0;
	protected int layoutIdentifier = 0;
}
