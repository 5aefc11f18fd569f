package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Video;
import com.calvifen.marmiton.tablet.utils.DelayedImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * This adapter is also the scroll listener. It has to be registered on a ListView, because
 * onScrollStateChanged casts the view to ListView.
 */
public class OtherVideoGridListAdapter extends ContentListAdapter2<Video> implements AbsListView.OnScrollListener {
	/**
	 * Thumbnails are downloaded only while this is true, which means the list is idle.
	 */
	private boolean notScrolling = true;
	
	/**
	 * Constructeur
	 */
	public OtherVideoGridListAdapter(Activity _context, int _layoutIdentifierCell,
			ArrayList<Video> _elements, boolean lNewPageQuery) {
		// appel du constructeur de la classe mere : ContentListAdapter2
		super(_context, _layoutIdentifierCell, _elements);
		
		lauchNewPageQuery = lNewPageQuery;
        nbElements = _elements.size();
		notScrolling = true;
		
	}

	@Override
	protected View viewManagement(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		// recuperation de la 1ere
		Video video = this.getItem(position);
		// Utilisation du view holder pattern
		VideoGridViewHolder holder;

		
		// Layout de la cellule "Mes videos"
		if (convertView == null) 
		{
			
			v = this.getViewCell();
			
			// On applique un LayoutParams qui voudrait spécifier les dimensions de la cellule
			// La hauteur est de 130 et la largeur de 400
			v.setLayoutParams(new AbsListView.LayoutParams(AufConverter.dpToPx(this.getContext(), 400f), AufConverter.dpToPx(this.getContext(), 130f)));
			
			//creation du grid view holder pattern
			holder = new VideoGridViewHolder();
			//definition de la position
			holder.position = position;
			//recuperation des differents elements
			holder.desc = (TextView)v.findViewById(R.id.gridview_video_desc);
			holder.time = (TextView)v.findViewById(R.id.gridview_video_time);
			holder.thumbnailPicture = (DelayedImageView) v.findViewById(R.id.gridview_video_thumbnail_picture);
			
			v.setTag(holder);
		} 
		else  
		{
			holder = (VideoGridViewHolder) v.getTag();
			// The position is refreshed on reuse so that the idle reload looks up the item the
			// cell now shows.
			holder.position = position;
		}
		setCellContent(video, holder);
		
		return v;
	}
	
	/**
	 * @param video a afficher dans la cellule
	 * @param holder ensemble des elements (viewHolder) de la cellule
	 */
	private void setCellContent(Video video, VideoGridViewHolder holder)
	{
		if(video!=null)
		{
			//set description
			if(holder.desc!=null)
				holder.desc.setText(video.getTitle());
			//set temps
			if(holder.time!=null)
				holder.time.setText(video.getTime());
		    
			//setURL thumbnail
			String thumbnailURL = video.getThumbnailUrl();
			
			 // On affiche l'image par défaut pour bien repérer le chargement
			 holder.thumbnailPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_default_v2));
			
			// An empty URL or the literal text "null", in any case, is skipped and leaves the
			// placeholder in place.
			if(holder.thumbnailPicture!=null && !thumbnailURL.equalsIgnoreCase("") && !thumbnailURL.equalsIgnoreCase("null"))
			{
				// On ne telecharge l'image que si la liste ne defile pas
				if(notScrolling)
				{
					// The thread is kept in the holder so it can be interrupted when the cell is
					// reloaded. The SoftReference does not keep the image view alive.
					holder.downloadingThread = MCommon.getInstance(getContext()).getPictureFromDM(getContext(), thumbnailURL, video.getIdentifier(), new SoftReference<ImageView>(holder.thumbnailPicture), MSaver.FolderType.VIDEO_THUMBNAIL_SD, 0f);
				}
			}
		}		
	}
	// Classe qui n'est pas necessaire mais qui facilte l'appel :)
	static class VideoGridViewHolder 
	{
		//Contient l'ensemble des identifiants du layout de la cellule
		public TextView desc;
		public TextView time;
		public int position;
		public DelayedImageView thumbnailPicture;
		//Lien Thread d'affichage
		public Thread downloadingThread;
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
				
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
		// On recharge l'image non chargée
		if (scrollState == SCROLL_STATE_IDLE) 
		{
			final int f, l;
			// Child index 0 is the first visible position, so i from 0 to l-f inclusive covers
			// every visible row.
			f = view.getFirstVisiblePosition();
			l = view.getLastVisiblePosition();

			// Recuperation des vues pour chaque ligne affichable
			for (int i = 0; i <= l-f; i++) 
			{
				View v =view.getChildAt(i);
				if(v!=null)
				{
					VideoGridViewHolder h = (VideoGridViewHolder)(v.getTag());
					if(h!=null)
					{
						Video vid = this.getItem(h.position);
						if(vid!=null)
						{
							if(h.thumbnailPicture!=null)
							{
								String thumbnailURL = vid.getThumbnailUrl();
								
								// On interrompt le telechargement precedent
								if(h.downloadingThread != null)
									h.downloadingThread.interrupt();
								
								// On affiche l'image par défaut pour bien repérer le chargement
								 h.thumbnailPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_default_v2));
								 h.thumbnailPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								  
								if(thumbnailURL!=null && !thumbnailURL.matches(new String("")))
								{
									h.downloadingThread = MCommon.getInstance(getContext()).getPictureFromDM(getContext(), thumbnailURL, vid.getIdentifier(), new SoftReference<ImageView>(h.thumbnailPicture), MSaver.FolderType.VIDEO_THUMBNAIL_SD, 0f);
								}
								
							}								
						}
					}		
				} 
			}
			// This is set only after the visible rows are reloaded. While the list scrolls, the
			// flag is false and cells only get the placeholder.
			notScrolling = true;
			
		} 
		else
		{
			notScrolling = false;
		}
	}
	
}
