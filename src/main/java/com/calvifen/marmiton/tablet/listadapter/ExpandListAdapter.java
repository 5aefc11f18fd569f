/*
 * Builds the child rows of an expandable list of recipes from plain maps. The constructors forward
 * everything to SimpleExpandableListAdapter, then keep an inflater, the child layout id and a
 * typed reference to the child data. getChildView inflates a row, looks the map up by group then
 * child index, and fills the title, dish type, vote count, a downloaded thumbnail and a row of
 * rating stars. Group rows are left to the superclass.
 */
package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.utils.DelayedImageView;
import com.calvifen.marmiton.tablet.utils.ScreenInfoManager;

import java.util.List;
import java.util.Map;

public class ExpandListAdapter extends SimpleExpandableListAdapter {
	/**
	 * Comes from the constructor's context; getChildView falls back to a null view when it is
	 * missing.
	 */
	private LayoutInflater inflater = null;
	protected Bitmap markBitmap = null;
	protected Bitmap markBitmapBis = null;
	/**
	 * Every child row is inflated from this one layout, so the lastChildLayout of the first
	 * constructor reaches only the superclass, not getChildView.
	 */
	private int childLayoutIdentifier = 0; // pour le moment limite a un type
	/**
	 * The same list handed to the superclass as childData, indexed by group position then child
	 * position, so its contents decide what each child row shows.
	 */
	protected List<List<Map<String, ?>>> listItem = null;

	/**
	 * Variant with separate expanded and collapsed group layouts and a distinct layout for the
	 * last child of each group.
	 */
	public ExpandListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, int lastChildLayout, String[] childFrom,
			int[] childTo) {
		super(context, groupData, expandedGroupLayout, collapsedGroupLayout,
				groupFrom, groupTo, childData, childLayout, lastChildLayout,
				childFrom, childTo);
		// The inflater is looked up once here and reused for every child row.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childLayoutIdentifier = childLayout;
    	// on cree l'etoile a dessiner (notre grand classique du jour)
	    Resources res = context.getResources(); 
	    // The context is cast to Activity, so each constructor needs an Activity, else the cast
	    // throws ClassCastException.
	    if(ScreenInfoManager.getInstance((Activity)context).is1024x600()) {}
		markBitmap = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus); 
		
		// il semble qu'il faille utilser 2 images
		res = context.getResources(); 
		if(ScreenInfoManager.getInstance((Activity)context).is1024x600()) {}
		markBitmapBis = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus);

		// Unchecked cast of the same reference, not a copy; later changes to childData show up in
		// the rows.
		listItem= (List<List<Map<String, ?>>>)childData;
	}
	
	/**
	 * Variant with expanded and collapsed group layouts but a single child layout.
	 */
	public ExpandListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom,
			int[] childTo) {
		super(context, groupData, expandedGroupLayout, collapsedGroupLayout,
				groupFrom, groupTo, childData, childLayout,
				childFrom, childTo);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childLayoutIdentifier = childLayout;
    	// on cree l'etoile a dessiner (notre grand classique du jour)
	    Resources res = context.getResources(); 
	    if(ScreenInfoManager.getInstance((Activity)context).is1024x600()) {}
		markBitmap = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus); 
		
		// il semble qu'il faille utilser 2 images
		res = context.getResources(); 
		if(ScreenInfoManager.getInstance((Activity)context).is1024x600()) {}
		markBitmapBis = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus);
		listItem= (List<List<Map<String, ?>>>)childData;
	}
	
	/**
	 * Variant with one group layout for both states.
	 */
	public ExpandListAdapter(Context context,
			List<? extends Map<String, ?>> groupData,
			int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom,
			int[] childTo) {
		super(context, groupData, 
				groupLayout, groupFrom, groupTo,
				childData, childLayout,
				childFrom, childTo);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childLayoutIdentifier = childLayout;
    	// on cree l'etoile a dessiner (notre grand classique du jour)
	    Resources res = context.getResources(); 
	    if(ScreenInfoManager.getInstance((Activity)context).is1024x600()) {}
		markBitmap = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus); 
		
		// il semble qu'il faille utilser 2 images
		res = context.getResources(); 
		if(ScreenInfoManager.getInstance((Activity)context).is1024x600()) {}
		markBitmapBis = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus);
		listItem= (List<List<Map<String, ?>>>)childData;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    View view;
	    if (inflater != null) {
	          // convertView is never reused, so each call inflates a new row and builds a new
	          // holder; parent gives layout params while false leaves attaching to the list.
	          view = inflater.inflate(childLayoutIdentifier, parent, false);
	    }
	    else
	          view = null;
	    
	    // Creation du view holder pattern
	    ViewHolder holder;
	    holder = new ViewHolder();
	    holder.title = (TextView)view.findViewById(R.id.ListRecipeTextView);
	    holder.dishType = (TextView)view.findViewById(R.id.ListDishTextView);
	    holder.thumbnailPicture = (DelayedImageView) view.findViewById(R.id.RecipeListCellImageView01);
	    holder.rateNoteLayout = (LinearLayout) view.findViewById(R.id.recipeRateNote);
	    holder.rateNumber = (TextView) view.findViewById(R.id.ListRecipeVoteTextView);
	    
		view.setTag(holder);
		
		// The map must hold title, dishType, rateNumber, thumbnailPicture, recipeId and mark with
		// non-null values, since each is read with toString.
		Map<String, ?> item = listItem.get(groupPosition).get(childPosition);
		
		// Html.fromHtml turns markup and entities in the title into styled text.
		holder.title.setText(Html.fromHtml(item.get("title").toString(), null, null));
		
		String dishTypeStr = item.get("dishType").toString();
		if (dishTypeStr!=null)
		{
			holder.dishType.setText(dishTypeStr);
			holder.dishType.setVisibility(View.VISIBLE);
		}
		
		String voteNumberStr = item.get("rateNumber").toString();
		int voteNumber = 0;
		if (voteNumberStr!=null)
			voteNumber=Integer.valueOf(voteNumberStr);			
		if(holder.rateNumber!=null)
		{
			// Singular for counts up to one: 0 gives "0 vote", 1 gives "1 vote", 4 gives "4
			// votes".
			if(voteNumber<=1)
				holder.rateNumber.setText(voteNumber + " vote");
			else	
				holder.rateNumber.setText(voteNumber + " votes");
		}		

		if(holder.thumbnailPicture!=null)
		{
			// image par defaut avant le telechargement de la miniature
			holder.thumbnailPicture.setImageResource(R.drawable.img_default_v2);
			// The default image stays until getPicture fetches the thumbnail named by this URL and
			// recipe id into the recipe thumbnail folder.
			holder.thumbnailPicture.setInfoPathToDownload(item.get("thumbnailPicture").toString(), item.get("recipeId").toString());
			holder.thumbnailPicture.getPicture(true, false, false, MSaver.FolderType.RECIPE_THUMBNAIL);
		}
		
		String internalRecipeMark = item.get("mark").toString();
		int recipeMark = 0;
		if (internalRecipeMark!=null)
			recipeMark=Integer.valueOf(internalRecipeMark);
		
		if (holder.rateNoteLayout!=null)
		{	
			// Shows the first mark children and hides the others; with mark 3 and five stars,
			// stars 0 to 2 show and 3 to 4 go INVISIBLE, which keeps their space in the layout.
			for (int i = 0; i < holder.rateNoteLayout.getChildCount(); i++)
			{
				if (i < recipeMark)
					holder.rateNoteLayout.getChildAt(i).setVisibility(View.VISIBLE);
				else
					holder.rateNoteLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

	    return view;
	}
	
	/**
	 * Holds the row's looked-up views and is stored as the row's tag.
	 */
	static class ViewHolder {
        protected TextView title;
        protected TextView dishType;
        protected DelayedImageView thumbnailPicture;
        protected LinearLayout rateNoteLayout;
        protected TextView rateNumber;
    }
}
