/*
 * Shows a list of items passed in through the launch intent and then fetches further pages on
 * demand. onCreate reads the bundle and builds the adapter through the subclass hooks. It also
 * hides or shows a "more" footer and derives the next page URL. launchNewPageContent runs the
 * subclass's RequestTask, whose result comes back to endOperation. endOperation appends the new
 * items, advances the count and turns the adapter's page-query flag on or off. Configuration
 * fields are read inside onCreate, so subclasses must set them before calling super.onCreate.
 */
package com.calvifen.marmiton.tablet;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.android.world.management.data2.PaginationContentManager;
import com.calvifen.marmiton.tablet.listadapter.NoContentAdapter;
import com.calvifen.marmiton.tablet.listadapter.RecipeListAdapter;
import com.calvifen.marmiton.tablet.listadapter.VideoListAdapter;

import java.util.ArrayList;

public abstract class GenericListContent<T> extends ListActivity implements RequestTaskDelegate, PaginationContentManager {

	protected View							footerView				= null;
	protected int							nbElementsDisplay		= 0;

	/**
	 * Page size: a first batch smaller than this is taken to be the whole list.
	 */
	protected int							elementPerWave			= 10;

	protected String						pattern					= null;
	protected String						nextElementWaveURL		= null;
	protected RequestTask					elementListTask			= null;

	protected ContentListAdapter2<T>	listAdapter				= null;

	protected int							moreContentTextIdentifier	= 0;
	protected boolean						moreContentFooter			= false;

	protected String						bundleExtraKeyName			= null;
	protected String						bundleExtraContentKeyName	= null;
	protected String 						noContentMsg				= null;

	protected boolean						hasPaginationSystem			= false;

	/**
	 * Cleared once the displayed count reaches the total reported by a finished task.
	 */
	protected boolean						canRequest					= true;

	private TextView						moreContentTextView			= null;

	/**
	 * Action à réaliser lors de la création de l'activité
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.comment_content );

		// The footer, and with it moreContentTextView, exists only when this flag is already true
		// at this point.
		if( moreContentFooter ) {
			footerView = getLayoutInflater().inflate( R.layout.more_content_cell, null );
			if( footerView != null ) {
				moreContentTextView = (TextView) footerView.findViewById( R.id.more_content_textview );
				if( moreContentTextView != null ) {
					moreContentTextView.setText( getString( moreContentTextIdentifier ) );
				}
			}
		}

		Intent i = getIntent();
		if( i != null ) {
			Bundle b = i.getBundleExtra( bundleExtraKeyName );
			if( b != null ) {
				// Runs before the content is read, so a subclass can set pattern or other fields
				// from the same bundle.
				getExtraContent( b );

				// Unchecked cast: the entry must be an ArrayList of T, or a ClassCastException is
				// thrown.
				ArrayList<T> elements = (ArrayList<T>) b.get( bundleExtraContentKeyName );

				if( elements != null ) {
					nbElementsDisplay = elements.size();

					ListView lView = getListView();
					lView.setItemsCanFocus( false );

					if( nbElementsDisplay > 0 ) {
						updateNextCommentWaveURL();

						listAdapter = getArrayListAdapter( elements );

						if( footerView != null ) {
							lView.addFooterView( footerView );
						}

						lView.setAdapter( listAdapter );

						// Only these two adapter types receive scroll events, so they must
						// implement OnScrollListener.
						if( listAdapter instanceof RecipeListAdapter || listAdapter instanceof VideoListAdapter ) {
							lView.setOnScrollListener( (AbsListView.OnScrollListener) listAdapter );
						}

						if( footerView != null ) {
							// A first page shorter than one wave, or a list without pages, means
							// there is nothing further to fetch, so the footer is hidden.
							if( nbElementsDisplay < elementPerWave || !hasPaginationSystem ) {
								footerView.setVisibility( View.GONE );
								listAdapter.setLauchNewPageQuery( true );
							} else {
								footerView.setVisibility( View.VISIBLE );
							}
						}
					} else if( noContentMsg != null ) {
						// An empty list shows a single disabled message row instead of items.
						lView.setAdapter( new NoContentAdapter( this, noContentMsg ) );
						lView.setOnScrollListener( null );
						lView.setClickable( false );
						lView.setSelected( false );
						lView.setEnabled( false );
					}
				} else {
					ListView lView = getListView();
					if( noContentMsg != null ) {
						lView.setAdapter( new NoContentAdapter( this, noContentMsg ) );
						lView.setClickable( false );
						lView.setSelected( false );
						lView.setEnabled( false );
						lView.setOnScrollListener( null );
					}
				}
			}
		}
	}

	private void updateNextCommentWaveURL() {
		if( hasPaginationSystem && pattern != null ) {
			// The index is 1-based: with 10 items shown this appends "&StartIndex=11". The pattern
			// must already hold a query string, since it is joined with "&".
			nextElementWaveURL = pattern + "&StartIndex=" + Integer.toString( nbElementsDisplay + 1 );
		}
	}

	public void endOperation( RequestTask task ) {
		// The footer label is reset before the outcome is checked, so a previous error text is
		// replaced.
		moreContentTextView.setText( getString( moreContentTextIdentifier ) );

		if( task != null ) {
			String msgException = task.getMsgException();

			if( msgException != null ) {
				// The exception text overwrites the generic failure string at once, and paging is
				// switched off.
				moreContentTextView.setText( getString( R.string.failed_new_advice ) );
				moreContentTextView.setText( msgException );

				listAdapter.setLauchNewPageQuery( false );

				moreContentTextView.setVisibility( View.VISIBLE );
			} else {
				ArrayList<T> _elements = (ArrayList<T>) task.getContent();
				if( _elements != null ) {
					int nbElements = _elements.size(); // le nombre de commentaire ajouter à la liste
					nbElementsDisplay += nbElements;

					updateNextCommentWaveURL();

					addElementToAdapter( _elements );

					// For example, 20 shown of 45 keeps the footer and paging on. Reaching 45
					// stops further requests.
					if( nbElementsDisplay < task.getTotalItems() ) {
						if( footerView != null ) {
							footerView.setVisibility( View.VISIBLE );
						}
						listAdapter.setLauchNewPageQuery( true );
					} else {
						canRequest = false;
						footerView.setVisibility( View.GONE );
						listAdapter.setLauchNewPageQuery( false );
					}
					
					listAdapter.notifyDataSetChanged();
				} else {
					// A task with no content hides the footer but leaves paging enabled.
					if( footerView != null ) {
						footerView.setVisibility( View.GONE );
					}

					listAdapter.setLauchNewPageQuery( true );
				}
			}
		} else {
			// A null task counts as a failure, and paging stays enabled so the user can retry.
			moreContentTextView.setText( getString( R.string.failed_new_advice ) );
			moreContentTextView.setVisibility( View.VISIBLE );
			listAdapter.setLauchNewPageQuery( true );
		}
	}

	public void launchNewPageContent() {
		// No URL exists when pagination is off or the pattern is null, so nothing is fetched.
		if( nextElementWaveURL != null ) {
			elementListTask = getRequest();

			if( elementListTask != null ) {
				elementListTask.execute();

				if( footerView != null ) {
					footerView.setVisibility( View.VISIBLE );
				}
			}
		}
	}

	abstract protected void getExtraContent( Bundle b );

	/**
	 * Returning null skips the fetch and leaves the footer unchanged.
	 */
	abstract protected RequestTask getRequest();

	abstract protected ContentListAdapter2<T> getArrayListAdapter( ArrayList<T> elements );

	/**
	 * Must add the items to listAdapter itself; notifyDataSetChanged is called afterwards by
	 * endOperation.
	 */
	abstract protected void addElementToAdapter( ArrayList<T> _elements );
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		footerView = null;
		pattern = null;
		nextElementWaveURL = null;
		// A page still loading is cancelled, since its result would land on the released views.
		if( elementListTask != null ) {
			elementListTask.cancel( true );
		}
		elementListTask = null;

		if( listAdapter != null ) {
			// The adapter is emptied before it is detached from the ListView.
			listAdapter.clear();
			listAdapter = null;

			ListView lView = getListView();
			if( lView != null ) {
				lView.setAdapter( null );
			}
		}

		moreContentTextView = null;

		bundleExtraKeyName = null;
		bundleExtraContentKeyName = null;
		noContentMsg = null;

		System.gc();
		
		super.onDestroy();
	}
}
