/*
 * Fetches a batch of pictures in the background, putting each one into the in-memory home-picture
 * cache of MInternalCache. A picture that had to be downloaded is also saved through MSaver into
 * the folder chosen by the FolderType. Pictures already on external storage are decoded from their
 * cached file instead of being downloaded. When the loop ends, onPostExecute tells the delegate
 * through endOperation.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.calvifen.marmiton.tablet.common.MInternalCache;
import com.calvifen.marmiton.tablet.common.MSaver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class PicturesDownloaderTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Called on the UI thread once the loop in doInBackground has finished; an IOException on one
	 * picture does not stop the loop.
	 */
	public interface PicturesDownloaderTaskDelegate{
		public void endOperation();
	}
	
	private Context							ctx						= null;
	private PictureToDownload[]				picturesToDownload		= null;
	private PicturesDownloaderTaskDelegate	delegate				= null;
	/**
	 * Reused for each download and set back to null in the finally block, so a later picture never
	 * disconnects an earlier picture's connection again.
	 */
	private HttpURLConnection				conn					= null;
	private MSaver.FolderType				myFolderType;
	public static class PictureToDownload{
		private URL		pictureURL			= null;
		private String	pictureNameOnDisk	= null;
		
		/**
		 * A malformed URL leaves both fields null, and doInBackground treats that as an entry to
		 * skip.
		 */
		public PictureToDownload(String url, String nameOnDisk){
			try {
				pictureURL			= new URL(url);
				pictureNameOnDisk	= new String(nameOnDisk);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				pictureURL			= null;
				pictureNameOnDisk	= null;
			}
		}
		
		/**
		 * Both getters return fresh copies, or null for an entry built from a malformed URL.
		 */
		public URL getPictureURL()throws MalformedURLException{
			return pictureURL!=null?new URL(pictureURL.toString()):null;
		}
		
		public String getPictureNameOnDisk(){
			return pictureNameOnDisk!=null?new String(pictureNameOnDisk):null;
		}
	}
	
	
	public PicturesDownloaderTask(PicturesDownloaderTaskDelegate delegate, Context currentCtx, PictureToDownload[] pictures, MSaver.FolderType folderType){
		this.ctx					= currentCtx;
		this.delegate				= delegate;
		picturesToDownload			= pictures;
		myFolderType				= folderType;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Drawable drawable;
		// picturesToDownload must be non-null, since its length is read with no check.
		for(int i=0; i<picturesToDownload.length; i++){
			// An entry built from a malformed URL has neither URL nor name, so it is skipped.
			if(picturesToDownload[i].pictureURL == null){
				continue;
			}
			if(!MSaver.getInstance(ctx).hasExternalStoragePublicPicture(picturesToDownload[i].pictureNameOnDisk, myFolderType)){
				try{
					// Proxy.NO_PROXY makes a direct connection that ignores any system proxy; a
					// read that stalls past 5000 ms throws an IOException, which is caught below,
					// and the next picture is tried.
					conn						= (HttpURLConnection)picturesToDownload[i].pictureURL.openConnection(Proxy.NO_PROXY);
					conn.setReadTimeout(5000);
					
					drawable	= Drawable.createFromStream(conn.getInputStream(), "src");
					if(drawable!=null){
						MInternalCache.addHomePictures(picturesToDownload[i].pictureNameOnDisk, drawable);
					
						// Saving to the SD card needs a Bitmap, which is taken from the decoded
						// drawable.
						Bitmap sourceBitmap = ((BitmapDrawable)drawable).getBitmap();
						if((sourceBitmap!=null)){
							MSaver.getInstance(ctx).saveToSDCard(ctx, sourceBitmap, picturesToDownload[i].pictureNameOnDisk, myFolderType);
						}
					}
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					if(conn!=null){
						conn.disconnect();
						conn=null;
					}
				}
			}else{
				// The picture is already stored, so it is decoded from its cached file path with
				// no network access, and the memory cache is refreshed with the result.
				drawable	= Drawable.createFromPath(MSaver.getInstance(ctx).getPictureCachedFilePath(picturesToDownload[i].pictureNameOnDisk, myFolderType));
				MInternalCache.addHomePictures(picturesToDownload[i].pictureNameOnDisk, drawable);
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void v) {
		if(delegate!=null)	delegate.endOperation();
	}
}
