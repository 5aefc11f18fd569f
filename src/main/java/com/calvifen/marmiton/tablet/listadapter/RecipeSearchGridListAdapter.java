/*
 * Shows search results as grid cells with a title, dish type, vote count, rating views, thumbnail
 * and sponsored label, and asks the hosting activity for another page when the last item is bound.
 * It extends ArrayAdapter directly and keeps its own count in nbElements, which getCount returns
 * and which add, remove and clear keep in step with the list. lauchNewPageQuery controls paging:
 * getView sets it when it starts a load, and setLauchNewPageQuery(false) or notifyNotAtEnd clears
 * it so that reaching the end again can start another load.
 */
package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.android.world.internet.Reachability2;
import com.calvifen.android.world.management.data2.PaginationContentManager;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class RecipeSearchGridListAdapter extends ArrayAdapter<Recipe>{
    protected Bitmap rateBitmap = null;
	protected Reachability2 connection = null;
	protected boolean lauchNewPageQuery = false;
	protected int nbElements = 0;
    protected LayoutInflater inflater = null;
    protected int layoutIdentifier=0;

	/**
	 * ArrayAdapter receives resource id 0 because getView inflates layoutIdentifier itself.
	 */
	public RecipeSearchGridListAdapter(Activity _context, int _layoutIdentifierCell, ArrayList<Recipe> _elements, boolean lNewPageQuery) {
		super(_context, 0, _elements);
		lauchNewPageQuery=lNewPageQuery;
		nbElements = _elements.size();
		rateBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pict_note_plus);
		connection = new Reachability2(getContext());

        layoutIdentifier=_layoutIdentifierCell;
        // The cast requires the adapter's context to be an Activity.
        inflater = ((Activity)getContext()).getLayoutInflater();

        nbElements=_elements!=null?_elements.size():0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Recipe r;

        r=getItem(position);
        View v=null;
        if(inflater!=null){
            v=inflater.inflate(layoutIdentifier, null, true);
        }
        RecipeSearchGridViewHolder holder=new RecipeSearchGridViewHolder();

        holder.position=position;
        holder.title=(TextView)v.findViewById(R.id.recipeTitle);
        holder.sponsorizedText=(TextView)v.findViewById(R.id.recipe_sponsoring);
        holder.dishType=(TextView)(v.findViewById(R.id.recipeDishType));
        holder.rateNumber=(TextView)v.findViewById(R.id.recipeRateNumber);
        holder.image=(ImageView)v.findViewById(R.id.recipeImage);
        holder.rateNoteLayout=(LinearLayout)v.findViewById(R.id.recipeRateNote);

        v.setTag(holder);

        // Rating children with an index below the average mark are visible and the rest invisible;
        // for example, a mark of 4 with five children shows children 0–3. The layout's child count
        // sets how many children are visited, and r must be non-null here.
        for(int i=0;i<holder.rateNoteLayout.getChildCount();i++){
            if(i<r.getAverageMark())
                holder.rateNoteLayout.getChildAt(i).setVisibility(View.VISIBLE);
            else
                holder.rateNoteLayout.getChildAt(i).setVisibility(View.INVISIBLE);

        }

        holder.image.setImageDrawable(getContext().getResources()
                .getDrawable(R.drawable.img_default_v2));

        if(r!=null){
            if(holder.downloadingThread!=null)
                holder.downloadingThread.interrupt();

            if(holder.dishType!=null){
                holder.dishType.setText(r.getDishType());
            }

            if(holder.title!=null) {
                holder.title.setText(r.getTitle());
            }

            if(holder.rateNumber!=null) {
                // A count of 0 or 1 reads "vote" and larger counts read "votes", as in "3 votes".
                // getAmountOfRate must not return null, because the comparison unboxes it.
                if(r.getAmountOfRate() <=1 )
                    holder.rateNumber.setText(r.getAmountOfRate().toString() +" vote");
                else
                    holder.rateNumber.setText(r.getAmountOfRate().toString() +" votes");
            }

            String thumbnailURL = r.getSmallURLPath();
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            // A fetch starts only for a non-null, non-empty URL, with rotation 0.0f; otherwise the
            // placeholder set above stays.
            if(thumbnailURL!=null && !thumbnailURL.equalsIgnoreCase("")){
                holder.downloadingThread= MCommon.getInstance(getContext())
                        .getPictureFromDM(getContext(),
                                r.getSmallURLPath(),
                                r.getIdentifier(),
                                new SoftReference<ImageView>(holder.image),
                                MSaver.FolderType.RECIPE_THUMBNAIL,
                                0.0f);


            }
        }

        // Binding the last counted item requests one page. The flag stays set until notifyNotAtEnd
        // or setLauchNewPageQuery(false), so rebinding that item does not request again. Only a
        // context that implements PaginationContentManager is asked; with 20 items, binding
        // position 19 starts the load.
        if(position==nbElements-1&& !lauchNewPageQuery){
            lauchNewPageQuery=true;
            Context ctx = this.getContext();
            if(ctx instanceof PaginationContentManager)
                ((PaginationContentManager)ctx).launchNewPageContent();
        }

        holder.sponsorizedText.setVisibility(r.isBrandRecipe()?View.VISIBLE:View.INVISIBLE);

        // If recipe is sponsorized, send a GA event
        if (r.isBrandRecipe() && getContext()!=null) {
            Resources res = getContext().getResources();
            if(res != null) {
                Tracker tracker = GoogleAnalytics.getInstance(getContext()).newTracker(res.getString(R.string.ga_trackingId));
                tracker.enableAdvertisingIdCollection(true);
                tracker.setScreenName("search-results");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("search-result")
                        .setAction("search-action")
                        .setLabel(r.getBrandName() + " " + r.getTitle())
                        .build());
            }
        }

        return v;
    }

    /**
     * Each of these overrides keeps nbElements matching the list, because getCount returns
     * nbElements rather than the superclass count.
     */
    @Override
    public void add(Recipe recipe){
        super.add(recipe);
        nbElements++;
    }

    @Override
    public void clear(){
        // The counter is reset before super.clear(), and observers are then notified.
        nbElements=0;
        super.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nbElements;
    }

    /**
     * Passing false allows the next bind of the last item to request a new page.
     */
    public void setLauchNewPageQuery(boolean b_value) {
        lauchNewPageQuery = b_value;
    }

    public void notifyNotAtEnd() {
        setLauchNewPageQuery(false);
    }

    @Override
    public void remove(Recipe r){
        super.remove(r);
        nbElements--;
    }

    @Override
    public void finalize(){
        try {
            inflater=null;
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-cell cache stored as the view tag. Because getView builds a new holder each time,
     * downloadingThread starts out as null on every bind.
     */
    static class RecipeSearchGridViewHolder{
        public int position;
        public TextView title = null;
        public TextView dishType = null;
        public TextView rateNumber = null;
        public TextView sponsorizedText = null;
        public LinearLayout rateNoteLayout = null;
        public ImageView image = null;
        public Thread downloadingThread=null;
    }


}
