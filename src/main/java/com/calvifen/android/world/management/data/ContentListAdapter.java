/*
 * Base list adapter that keeps its own element count and asks the hosting Activity for another
 * page when the last row is drawn. Subclasses build each row in viewManagement, usually starting
 * from getViewCell, and getView wraps that call to watch for the last position. The
 * lauchNewPageQuery flag blocks further page requests until the host calls notifyNotAtEnd or
 * setLauchNewPageQuery(false).
 */
package com.calvifen.android.world.management.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public abstract class ContentListAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Permet de savoir si l'on a déjà lancé une requete de recherche 
	 * si l'on arrive en bas de la liste
	 */
	protected boolean lauchNewPageQuery = false;
	
	/**
	 * Description de la cellule
	 */
	protected LayoutInflater inflater = null;
	
	/**
	 * Count returned by getCount; only the constructor, add, remove and clear change it, not the
	 * backing list itself.
	 */
	protected int nbElements = 0;
	protected int layoutIdentifier = 0;
	
	public ContentListAdapter(Activity _context, int _layoutIdentifierCell, ArrayList<T> _elements) {
		// Resource id 0 is passed because rows come from viewManagement rather than from
		// ArrayAdapter's own inflation.
		super(_context, 0, _elements);
		this.layoutIdentifier = _layoutIdentifierCell;
		this.inflater = ((Activity) getContext()).getLayoutInflater();
		this.nbElements = _elements != null ? _elements.size() : 0;
	}
	
	@Override
	public void add(final T item) {
		super.add(item);
		this.nbElements++;
	}
	
	@Override
	public void clear() {
		this.nbElements = 0;
		super.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.nbElements;
	}
	
	protected abstract View viewManagement(final int position, final View view, final ViewGroup parent);
	
	public void setLauchNewPageQuery(final boolean b_value) {
		this.lauchNewPageQuery = b_value; 
	}
	
	public void notifyNotAtEnd() {
		setLauchNewPageQuery(false);
	}
	
	@Override
	public void remove(final T item) {
		super.remove(item);
		this.nbElements--;
	}
	
	protected View getViewCell() {
		return this.inflater != null ? this.inflater.inflate(this.layoutIdentifier, null, true) : null;
	}

    /**
     * getView method of the layout of a cell
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final View rowView = viewManagement(position, view, parent);
        // Example: with 20 elements, drawing position 19 sends one launchNewPageContent call, if
        // the Activity implements PaginationContentManager; redrawing row 19 sends none while the
        // flag stays set.
        if (position == (this.nbElements - 1)) { // end of the list
        	if (!this.lauchNewPageQuery) {
        		this.lauchNewPageQuery = true;
        		final Context ctx = getContext();
        		if (ctx instanceof PaginationContentManager) {
        			((PaginationContentManager) ctx).launchNewPageContent();
        		}
        	}
        }
        return rowView;
    }
	
	
	/**
	 * Finalizes the class to free some objects
	 */
	@Override
	public void finalize() {
		try {
			this.inflater = null;
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
