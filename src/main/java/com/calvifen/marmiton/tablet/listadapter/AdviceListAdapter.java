package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.android.world.management.data2.PaginationContentManager;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.datas.Advice;
import com.calvifen.marmiton.tablet.utils.ScreenInfoManager;

import java.util.ArrayList;

/**
 * @see com.calvifen.android.world.management.data2.ContentListAdapter2
 * Implementation de sa classe 
 */
public class AdviceListAdapter extends ContentListAdapter2<Advice> {
	protected Bitmap markPlusBitmap = null;
	protected Bitmap markMinusBitmap = null;
	protected boolean lauchNewPageQuery = false;
	
	protected int nbElements = 0;
	protected int layoutIdentifier = 0;
	
	/**
	 * The list size is read once here into nbElements. lNewPageQuery is the starting state of the
	 * paging flag: true means no new page will be requested until notifyDataSetChanged clears it.
	 */
	public AdviceListAdapter(Activity _context, int layoutIdentifierCell, ArrayList<Advice> _advices, boolean lNewPageQuery) {
		// appel du constructeur de la classe mere : ContentListAdapter2
		super(_context, layoutIdentifierCell, _advices);
		
		lauchNewPageQuery = lNewPageQuery;
        nbElements = _advices.size();
		    
		// Image star plus
		Resources res = getContext().getResources(); 
		if(ScreenInfoManager.getInstance(_context).is1024x600()) {}
		markPlusBitmap = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus);
		    
		// Image star minus
		res = getContext().getResources(); 
		if(ScreenInfoManager.getInstance(_context).is1024x600()) {}
		markMinusBitmap = BitmapFactory.decodeResource(res, R.drawable.pict_note_plus);
	}
	
	@Override
	protected View viewManagement(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
	
	/**
	 * @see ListAdapter
	 * Fonction donnant acces a une vue d'un cellule de la liste
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView is overridden directly because viewManagement returns null in this adapter, so
		// all row building happens here.
		View rowView = convertView;
		
		// Recuperation de la premiere cellule
		Advice adv = this.getItem(position);
		
		// View holder pattern version perso
		AdvicesListViewHolder holder;
		// A holder is built only when a new cell is inflated; recycled cells get their holder back
		// from the tag.
		if (rowView == null) 
		{   
			// On deflate la cellule
			rowView = this.getViewCell();
			holder = new AdvicesListViewHolder();
			holder.pseudo = (TextView) rowView.findViewById(R.id.commentPseudo);
			holder.dateOfAdvice = (TextView) rowView.findViewById(R.id.commentDate);
			holder.contentOfAdvice = (TextView) rowView.findViewById(R.id.commentContent);
			holder.rate = (TextView) rowView.findViewById(R.id.commentRate);
			// on sauvegarde le holder 
		    rowView.setTag(holder);
		} 
		else 
		    holder = (AdvicesListViewHolder) rowView.getTag();
		    
		// On met a jour les elements de la cellule
		if (adv != null && holder != null) 
		{
			// Note de l'avis
			if (holder.rate != null)
			{
				// The rate is shown over five, so a rate of 4 reads "4/5".
				holder.rate.setText(adv.getRate().toString()+"/5");
			}
			
			// Nom de l'utilisateur ayant fait l'avis
			if (holder.pseudo != null)
			{
				holder.pseudo.setText(adv.getAuthor()+" : ");
			}
			
			// Date de publication de l'avis
			if (holder.dateOfAdvice != null)
			{
				// Nous effectuons une coupure de la date
				// afin de ne récupérer que ses trois premiers éléments
				String[] tab = adv.getPublicationDate().toLocaleString().split(" ");
				// The locale date string is split on spaces and only the first three tokens are
				// kept. A string with fewer than three tokens throws
				// ArrayIndexOutOfBoundsException.
				holder.dateOfAdvice.setText(tab[0]+" "+tab[1]+" "+tab[2]);
				
			}
			
			// Contenu de l'avis
			if (holder.contentOfAdvice != null)
			{
				holder.contentOfAdvice.setText(adv.getContent());
			}
			
			// Gestion des nouvelles pages en fonction de la position dans la liste
			 if (position >= this.getCount()-3)
			 { // L'utilisateur aurait afficher toute la page !
				 
				 // This fires once a row within the last three is shown. With 20 items that is
				 // positions 17 to 19. The flag makes sure only one page request goes out per
				 // batch of data.
				 if (!lauchNewPageQuery)
				 {
					 // houppy ! un nouvelle page va arriver !
					 lauchNewPageQuery = true;
					 Context ctx = this.getContext();
					 // A page is requested only when the context implements
					 // PaginationContentManager. Otherwise the flag stays set and nothing is
					 // loaded.
					 if(ctx instanceof PaginationContentManager)
						 ((PaginationContentManager)ctx).launchNewPageContent();
				 }
			 }
		}
		else  
			rowView = null;
		
		return rowView;
	}
	

	/**
	 * @see BaseAdapter
	 * Fonction qui force l'appel de la methode getView grace a la fonction de la classe mere (eponyme)
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The flag is cleared after the parent refresh, so the next time the end of the list is
		// reached another page can be requested.
		lauchNewPageQuery = false;
	}
	
	
	/*------------------------------------------------------------------------------*/
	/**
	 * View holder pattern version perso
	 * qui va permettre d'optimiser le getView
	 * quand il va solliciter des cellule deja displayedAutocomplete (utilisation du setTag / getTag)
	 * Pour une utilisation de encore + concentree, il faut mettre en static
	 */
	// Classe qui n'est pas necessaire mais qui facilte l'appel :)
	static class AdvicesListViewHolder {
		// Contient l'ensemble des identifiants du layout de la cellule
		public TextView pseudo;
		public TextView dateOfAdvice;
		public TextView contentOfAdvice;
		public TextView rate;
	}
	
}
