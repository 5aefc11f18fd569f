/*
 * Binds Video items to list rows and loads each row's thumbnail in the background, holding off
 * downloads while the list is scrolling. viewManagement creates or recycles a row and keeps its
 * child views and current position in a VideosListViewHolder stored as the row's tag.
 * setCellContent then fills the texts, and it starts a thumbnail download only while notScrolling
 * is true. The adapter is also the list's scroll listener: any non-idle state clears notScrolling,
 * and a return to idle walks the visible rows' holders and starts the downloads they skipped.
 * Thumbnails skipped during a scroll load later only if the adapter is also registered as the
 * list's OnScrollListener.
 */
package com.calvifen.marmiton.tablet.listadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Video;
import com.calvifen.marmiton.tablet.utils.DelayedImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class VideoListAdapter extends ContentListAdapter2<Video> implements android.widget.AbsListView.OnScrollListener 
{
    /**
     * Shared by setCellContent and onScrollStateChanged. While it is true, rows download their
     * thumbnails as soon as they are bound. Rows bound during a drag or fling keep the default
     * image until scrolling stops. It starts true so the first screen loads at once.
     */
    public boolean notScrolling = true;
    
    public VideoListAdapter(Activity _context, int _layoutIdentifierCell, ArrayList<Video> _elements, boolean lNewPageQuery) 
    {
        super(_context, _layoutIdentifierCell, _elements);
        notScrolling = true;
        // Stores the page-query flag and the initial element count in fields inherited from
        // ContentListAdapter2.
        lauchNewPageQuery = lNewPageQuery;
        nbElements = _elements.size(); 
    } 
        
    @Override
    protected View viewManagement(int position, View convertView, ViewGroup parent) 
    {
        View rowView = convertView;      
        VideosListViewHolder holder;    	
        Video v = getItem(position);
            
        // reuse views
        if (rowView == null) 
        {
        	rowView = getViewCell();
        		
        	// configure view holder
        	holder = new VideosListViewHolder();
        	holder.position = position;
        	holder.title = (TextView) rowView.findViewById(R.id.ListVideoTextView);
        	holder.summary = (TextView) rowView.findViewById(R.id.ListVideoSummaryTextView);
        	holder.thumbnailPicture = (DelayedImageView) rowView.findViewById(R.id.VideoListCellImageView01);
        	holder.theme = (TextView) rowView.findViewById(R.id.ListVideoThemeTextView);
        		   		    		
        	// The holder rides on the row as its tag, so a recycled convertView skips the
        	// findViewById lookups and the scroll listener can reach it.
        	rowView.setTag(holder);
        } 
        else 
        {
        	holder = (VideosListViewHolder) rowView.getTag();
        	// The position is refreshed on every bind, recycled rows included, because
        	// onScrollStateChanged reads it to find which Video a visible row now shows.
        	holder.position = position;
        }  		  	
               	       	        	
        setCellContent(v, holder);
        return rowView;
    }	
        
    private void setCellContent(Video v, VideosListViewHolder holder) 
    {

        if (v != null) 
        {

     	   // A recycled holder may still have a download running for the item it showed before, so
     	   // that thread is interrupted before the row is rebound to v.
     	   if (holder.downloadingThread != null) 
     	     {
 	            // Nouvelle tentative de téléchargement
     		   holder.downloadingThread.interrupt();        		   
     	     } 	

            if (holder.title != null) {
                holder.title.setText(v.getTitle());
            }
            if (holder.summary != null) {
                holder.summary.setText(v.getSummary());
            }
            if (holder.theme != null) {
            	holder.theme.setText(v.getTheme());
            }

            String thumbnailURL = v.getThumbnailUrl();
            // The default image and CENTER_INSIDE are set on every bind, so a recycled row does
            // not keep the previous item's thumbnail while the new one loads.
            holder.thumbnailPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_default_v2));
            holder.thumbnailPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // An empty URL, or the literal text "null" in any case, means the video has no
            // thumbnail, and the default image stays.
            if (holder.thumbnailPicture != null && !thumbnailURL.equalsIgnoreCase("") && !thumbnailURL.equalsIgnoreCase("null"))
                if ( notScrolling ) { // don't download while the user is scrolling
            		// The image view is passed inside a SoftReference. The returned thread is kept
            		// in the holder so that a later bind or scroll-idle pass can interrupt it.
            		holder.downloadingThread = MCommon.getInstance(getContext()).getPictureFromDM(getContext(), v.getThumbnailUrl(), v.getIdentifier(), new SoftReference<ImageView>(holder.thumbnailPicture), MSaver.FolderType.VIDEO_THUMBNAIL_SD, 0);
            }        
        }
    } 
        
	/**
	 * Collects the non-null items among the first nbElements positions that do not equal video,
	 * keeping list order.
	 */
	public ArrayList<Video> getVideosExcept(Video video) 
	{
        ArrayList<Video> otherVideo = new ArrayList<Video>();
        Video tmp;

        for (int i=0; i<nbElements; i++) 
        {
            tmp = getItem(i);
            if (tmp != null && !tmp.equals(video)) 
            {
                otherVideo.add(tmp);
            }
        }
        return otherVideo;
    }	
	
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) 
    {	
        // do nothing
    }

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
      // Only the change to idle triggers loading; any other state, such as touch scroll or fling,
      // just clears notScrolling.
      if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) 
      {
          int f = view.getFirstVisiblePosition();
          int l = view.getLastVisiblePosition();
          // getChildAt counts from the first visible row, so the visible rows are children 0 to
          // (l-f). For f=10 and l=14 that is indices 0 to 4.
          for ( int i = 0; i <= (l-f); i++ ) 
          {
             View v = view.getChildAt(i);
             if ( v != null ) 
             {
                 VideosListViewHolder h = (VideosListViewHolder) v.getTag();
                 if ( h != null ) 
                 {
                     // h.position was set in viewManagement and maps the child view back to its
                     // adapter item.
                     Video vid = getItem(h.position);
                     if ( vid != null && h.thumbnailPicture != null ) 
                     {
                         String thumbnailURL = vid.getThumbnailUrl();
                         if (h.downloadingThread != null) 
                         {
                             // Nouvelle tentative de téléchargement
                             h.downloadingThread.interrupt();        		   
                         } 	
                        
                         // set default image
                         h.thumbnailPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_default_v2));
                                                     
                         // A download starts only for a non-null, non-empty URL; matching an empty
                         // pattern is true only for the empty string.
                         if ( thumbnailURL != null && !thumbnailURL.matches(new String("")))                
                         {
                        	 h.downloadingThread = MCommon.getInstance(getContext()).getPictureFromDM(getContext(), thumbnailURL, vid.getIdentifier(), new SoftReference<ImageView>(h.thumbnailPicture), MSaver.FolderType.VIDEO_THUMBNAIL_SD, 0);
                         }
                     }
                 }
             }
          }       
          // From here on, rows bound by viewManagement download their thumbnails immediately
          // again.
          notScrolling = true;
      } 
      else 
      {
    	  notScrolling = false; 
      }    	   
   }
     
    /**
     * Per-row cache of the child views, the adapter position and the download thread last started
     * for that row.
     */
    static class VideosListViewHolder 
    {
        public TextView title;
        public TextView summary;
        public DelayedImageView thumbnailPicture;
        public TextView theme;
        public Thread downloadingThread;
        public int position;
    }

}
