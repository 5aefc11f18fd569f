package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.datas.RecipeCategory;

import java.util.ArrayList;

/**
 * @see com.calvifen.android.world.management.data2.ContentListAdapter2
 * Implementation de sa classe 
 */
public class RecipeCategoryListAdapter extends ContentListAdapter2<RecipeCategory.RecipeCategoryListData> {
	
	/**
	 * -1 means no category is selected, since list positions start at 0.
	 */
	private int selectedCategory = -1;
	private Typeface tf;
	
	public RecipeCategoryListAdapter(Activity _context, int _layoutIdentifierCell,
			ArrayList<RecipeCategory.RecipeCategoryListData> _elements) {
		// appel du constructeur de la classe mere : ContentListAdapter2
		super(_context, _layoutIdentifierCell, _elements);
        nbElements = _elements.size();
	    // The font is loaded once from the assets and shared by all cells. createFromAsset fails
	    // if the file is missing.
	    this.tf = Typeface.createFromAsset(getContext().getAssets(), "The Girl Next Door regular.ttf");
	}

	/**
	 * @param rCLD donnes a afficher
	 * @param holder ensemble des elements a maj
	 * @param cellIndex indice de la cellule
	 */
	private void setCellContent(RecipeCategory.RecipeCategoryListData rCLD, RecipeCategoryListViewHolder holder, int cellIndex)
	{
		if(rCLD!=null && holder != null)
		{
			// Nom de la categorie
			if(holder.catName!=null)
			{
				holder.catName.setText(rCLD.getName());
				holder.catName.setTypeface(this.tf);
			}
			// Nombre d'element dans la categorie
			if(holder.catNbElement!=null)
			{
				// A count of 12 reads "12 recette(s)".
				holder.catNbElement.setText(Integer.toString(rCLD.getNbRecipes())+" recette(s)");
			}				
			
			// les guids permets de connaitre le numero unique de la categorie
			holder.catGUID = rCLD.getGUID();
			
			if(holder.linearLayout!=null)
				holder.linearLayout.setBackgroundResource(R.drawable.mon_carnet_middle);
		
			// si l'indice de la categorie sur laquelle on a appuye est celui
			// de la cellule, alors on affiche l'indicateur de selection
			if (holder.catName!=null)
				holder.catName.setTextColor(( selectedCategory==cellIndex ? Color.BLACK : Color.BLACK));
			if (holder.catNbElement!=null)
				holder.catNbElement.setTextColor(( selectedCategory==cellIndex ? Color.BLACK : Color.BLACK));
				// This runs outside the catNbElement check, so every cell layout needs the
				// R.id.selected view. The marker is recomputed on each bind, so recycled rows drop
				// an old selection.
				holder.selected.setVisibility(( selectedCategory==cellIndex ? View.VISIBLE : View.INVISIBLE));
		}		
	}
	
	// Classe qui n'est pas necessaire mais qui facilte l'appel :)
	static class RecipeCategoryListViewHolder 
	{
		// Contient l'ensemble des identifiants du layout de la cellule
		public TextView catName;
		public TextView catNbElement;
		public ImageView selected;
		public String catGUID;
		public LinearLayout linearLayout;
	};
	
	@Override
	protected View viewManagement(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// recuperation de la 1ere
		RecipeCategory.RecipeCategoryListData adv = this.getItem(position);
		// Utilisation du view holder pattern
		RecipeCategoryListViewHolder holder;


		if (rowView == null) 
		{// On deflate la cellule
			rowView = this.getViewCell();
			// creation du grid view holder pattern
			holder = new RecipeCategoryListViewHolder();
			// recuperation des differents elements
			holder.catName = (TextView) rowView.findViewById(R.id.recipe_category_name);
			holder.selected = (ImageView) rowView.findViewById(R.id.selected);
			holder.catNbElement = (TextView) rowView.findViewById(R.id.recipe_amount_of_element);
			holder.catGUID = null;
			holder.linearLayout = (LinearLayout)rowView.findViewById(R.id.recipe_cache_layout);
			rowView.setTag(holder);
		} else
			holder = (RecipeCategoryListViewHolder) rowView.getTag();	

		// The position is passed as cellIndex and compared against selectedCategory.
		setCellContent(adv, holder,position);
		
		return rowView;
	}	
	
	/**
	 * Only the index is stored here. Visible rows change once the adapter is refreshed, for
	 * example with notifyDataSetChanged.
	 */
	public void setSelectedindexCategory(int position){
		this.selectedCategory = position;		
	}
}
