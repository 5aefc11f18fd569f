/*
 * Binds Recipe items to list rows that show a thumbnail, a title, a dish type, a vote count and a
 * row of rating views, and listens to the list's scroll state. viewManagement creates a new row or
 * reuses a recycled one, keeps its views in a RecipesListViewHolder stored as the row tag, then
 * calls setCellContent. Thumbnails are fetched through MCommon.getPictureFromDM without tilt, and
 * the returned Thread is kept on the holder. When scrolling comes to rest, onScrollStateChanged
 * interrupts the fetch for each visible row and starts it again.
 */
package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.utils.DelayedImageView;
import com.calvifen.marmiton.tablet.utils.ScreenInfoManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Adapter for rendering a list of recipes.
 */
public class RecipeListAdapter extends ContentListAdapter2<Recipe> implements AbsListView.OnScrollListener {
    /**
     * Set by onScrollStateChanged: false during a touch scroll or fling and true after idle. It
     * defaults to false.
     */
    private boolean notScrolling;
    protected Bitmap markPlusBitmap = null;
    protected Bitmap markMinusBitmap = null;

	/**
	 * Instantiates a new recipe list adapter.
	 */
	public RecipeListAdapter(Activity _context, int _layoutIdentifierCell,
			ArrayList<Recipe> _recipes, boolean lNewPageQuery) {
		// nbElements is read from _recipes.size(), so the list passed in must not be null.
		super(_context, _layoutIdentifierCell, _recipes);
		lauchNewPageQuery = lNewPageQuery;
		nbElements = _recipes.size();

        markPlusBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                (ScreenInfoManager.getInstance(_context).is1024x600()?
                        R.drawable.pict_note_plus :
                        R.drawable.pict_note_plus));

        markMinusBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                (ScreenInfoManager.getInstance(_context).is1024x600()?
                        R.drawable.pict_note_plus :
                        R.drawable.pict_note_plus));
	}

	/**
	 * A null r leaves the row unchanged. Every bind starts a thumbnail fetch, whatever the scroll
	 * state.
	 */
	private void setCellContent(Recipe r, RecipesListViewHolder holder){
        String thumbnailURL;
        if(r!=null){
            thumbnailURL = r.getSmallURLPath();
                if(holder.thumbnailPicture!=null){
                    // An empty URL or the text "null" shows the placeholder; otherwise a fetch
                    // starts with rotation 0.0f. thumbnailURL must be non-null because
                    // equalsIgnoreCase is called on it.
                    if(!(thumbnailURL).equalsIgnoreCase("") && !thumbnailURL.equalsIgnoreCase("null")) {
                        holder.downloadingThread= MCommon.getInstance(getContext())
                                .getPictureFromDM(getContext(),
                                        r.getSmallURLPath(),
                                        r.getIdentifier(),
                                        new SoftReference<ImageView>(holder.thumbnailPicture),
                                        MSaver.FolderType.RECIPE_THUMBNAIL,
                                        0.0f);
                    }else
                        holder.thumbnailPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_default_v2));
                    holder.thumbnailPicture.setBackgroundColor(Color.TRANSPARENT);
                }

                int recipeMark=r.getAverageMark();

                // display recipe's note
                // Assumes rateLayout has at least five children; with fewer, getChildAt returns
                // null and this throws. A mark of 2 shows children 0 and 1.
                for (int i=0; i<Recipe.MAX_RATE; i++) {
                    if (i+1<=recipeMark)
                        holder.rateLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    else
                        holder.rateLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }

                // display recipe's title
                holder.text.setText(r.getTitle());
                if (ScreenInfoManager.getInstance(null).is1024x600())
                    holder.text.setTextSize(14);

                // display recipe's category
                holder.subTextView.setText(r.getDishType());
                if (ScreenInfoManager.getInstance(null).is1024x600())
                    holder.subTextView.setTextSize(12);

                // display recipe's number of votes
                Integer nbVotes =r.getAmountOfRate();
                // nbVotes may be null. Null, zero or a negative count shows a single space, 1
                // shows "(1 vote)", and 12 shows "(12 votes)".
                if(nbVotes!=null && nbVotes>0){
                    if(nbVotes != 1)
                        holder.votes.setText("(" + Integer.toString(nbVotes) + " votes)");
                    else
                        holder.votes.setText("(1 vote)");
                }else{
                    holder.votes.setText(" ");
                }
        }
	}
	
	/** {@inheritDoc} */
	@Override
	protected View viewManagement(int position, View convertView,
			ViewGroup parent) {

		View rowView = convertView;
        RecipesListViewHolder holder;
        Recipe r = getItem(position);
        // With no recycled row, one is inflated and its views are cached in a new holder. A
        // recycled row only gets its new position.
        if (rowView == null) {
            rowView = getViewCell();

            holder = new RecipesListViewHolder();
            holder.text = (TextView) rowView.findViewById(R.id.ListRecipeTextView);
            holder.subTextView = (TextView) rowView.findViewById(R.id.ListDishTextView);
            holder.thumbnailPicture = (DelayedImageView)rowView.findViewById(R.id.RecipeListCellImageView01);
            holder.votes = (TextView) rowView.findViewById(R.id.ListRecipeVoteTextView);
            // The stored position lets onScrollStateChanged find the Recipe behind a visible row.
            holder.position = position;
            holder.rateLayout = (LinearLayout) rowView.findViewById(R.id.layoutRate);

            // Prepare all the mark picture of a cell
            for(int i=0;i<Recipe.MAX_RATE;i++)
                holder.markPictures.add((ImageView)rowView.findViewById(R.id.RecipeListMarkImageView01));

            rowView.setTag(holder);
        } else {
            holder = (RecipesListViewHolder)rowView.getTag();
            holder.position = position;
        }

        // Display recipe's content
        setCellContent(r, holder);

		return rowView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On idle, each visible row's fetch is interrupted, the placeholder is set, and a new
        // fetch starts if the URL is non-null and non-empty. A touch scroll or fling only clears
        // notScrolling.
        switch(scrollState){
            case OnScrollListener.SCROLL_STATE_FLING:
                notScrolling=false;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                int f=view.getFirstVisiblePosition();
                int l=view.getLastVisiblePosition();
                View v;
                RecipesListViewHolder h;
                Recipe r;
                String thumbnailURL;
                // Child i is relative to the first visible position, so l-f+1 rows are visited;
                // for example, f=4 and l=9 visits children 0 to 5.
                for(int i=0; i<=l-f;i++) {
                    v=view.getChildAt(i);
                    if(v!=null){
                        h=(RecipesListViewHolder)v.getTag();
                        if(h!=null){
                            // The Recipe is looked up by the holder's stored position, which
                            // viewManagement keeps up to date on each bind.
                            r=getItem(h.position);
                            if(r!=null && h.thumbnailPicture!=null){
                                thumbnailURL = r.getSmallURLPath();


                                if(h.downloadingThread!=null)
                                    h.downloadingThread.interrupt();

                                h.thumbnailPicture.setImageDrawable(getContext().getResources()
                                        .getDrawable(R.drawable.img_default_v2));
                                if(thumbnailURL!=null && !thumbnailURL.matches(new String(""))) {
                                    h.downloadingThread= MCommon.getInstance(getContext())
                                            .getPictureFromDM(getContext(),
                                                    thumbnailURL,
                                                    r.getIdentifier(),
                                                    new SoftReference<ImageView>(h.thumbnailPicture),
                                                    MSaver.FolderType.RECIPE_THUMBNAIL,
                                                    0.0f);
                                }
                            }
                        }
                    }
                }
                notScrolling=true;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                notScrolling=false;
                break;
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			
	}
	
	/** RecipesListViewHolder is the holder/wrapper of cells retrieved  
	 *  when the list is rendered.
	 */
	static class RecipesListViewHolder {
		public int position;
		public TextView text;
		public TextView subTextView;
		public DelayedImageView thumbnailPicture;
        public ArrayList<ImageView> markPictures = new ArrayList<ImageView>();
		/**
		 * Thread returned by the latest getPictureFromDM call for this row; the idle handler
		 * interrupts it before fetching again.
		 */
		public Thread downloadingThread;
        public LinearLayout rateLayout;
		public TextView votes;
	}
}
