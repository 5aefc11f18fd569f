/*
 * AsyncTask form of the same picture loading. doInBackground chooses between the in-memory
 * home-picture cache, a file kept by MSaver and a download. onPostExecute, on the UI thread, saves
 * a fresh download and updates the ImageView directly. The cropping and reverteOnX flags choose
 * whether the view gets the source bitmap, a scaled copy or the drawable itself. A
 * DelayedImageView learns through downloadOver whether a drawable was obtained.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.calvifen.marmiton.tablet.common.MInternalCache;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.utils.DelayedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class RemoteImageTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Held weakly so the task does not keep a discarded view alive; if the view has been
	 * collected, onPostExecute does nothing but call cancel.
	 */
	private WeakReference<ImageView>	imageViewReference		= null;
	private URL							url						= null;
	private String						identifier				= null;
	private Drawable					drawable				= null;
	private HttpURLConnection			conn					= null;
	private int							remotePictureWidth		= 0;
	private int							remotePictureHeight		= 0;
	boolean 							cropping				= false;
	boolean								reverteOnX				= false;
	private Context						ctx						= null;
	private boolean						isPictureFromCache		= false;
	private MSaver.FolderType			myFolderType;

	/**
	 * A malformed pictureUrl leaves url null, so doInBackground loads nothing and a
	 * DelayedImageView is told false; name must be non-null.
	 */
	public RemoteImageTask(Context currentCtx, ImageView imageView, String name, String pictureUrl, int width, int height, boolean hasToBeCropped, boolean revert,MSaver.FolderType folderType) {
		imageViewReference		= new WeakReference<ImageView>(imageView);
		remotePictureWidth		= width;
		remotePictureHeight		= height;
		cropping				= hasToBeCropped;
		reverteOnX				= revert;
		identifier				= new String(name);
		ctx         = currentCtx;
		myFolderType			= folderType;
		try {
			url	= new URL(pictureUrl);
		} catch (MalformedURLException e) {
			url	= null;
			e.printStackTrace();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		InputStream inputStream	= null;
		if(url!=null){
			drawable	= null;

			try {

				// Memory hits count only for GALLERY_RECIPE_FULLSCREEN, while for every folder a
				// file on external storage counts too; either case skips both the network and the
				// SD-card save.
				isPictureFromCache = (myFolderType == MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN && MInternalCache.containsHomePictures(identifier))?true:MSaver.getInstance(ctx).hasExternalStoragePublicPicture(identifier, myFolderType);

				if(!isPictureFromCache){
					conn		= (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
					// A direct connection with no proxy; a read that stalls past 7000 ms throws
					// and leaves drawable null.
					conn.setReadTimeout(7000);

					inputStream	= conn.getInputStream();
					drawable	= Drawable.createFromStream(inputStream, "src");
					if(myFolderType == MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN) MInternalCache.addHomePictures(identifier, drawable);
				}
				else
				{
					// A null result from this first lookup falls back to decoding the file, and a
					// fullscreen picture found that way is put back into memory.
					Drawable cacheDrawable = myFolderType == MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN ? MInternalCache.getHomePictures(this.ctx, this.identifier) : Drawable.createFromPath(MSaver.getInstance(ctx).getPictureCachedFilePath(identifier, myFolderType));
					if(cacheDrawable != null){
						Log.i("Cache Picture", "FROM CACHE FOR SUR");
						drawable = cacheDrawable;
					}
					else
					{
						Log.i("Cache Picture", "NOT IN CACHE");
						drawable	= Drawable.createFromPath(MSaver.getInstance(ctx).getPictureCachedFilePath(identifier, myFolderType));
						if(myFolderType == MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN){
							Log.i("Cache Picture", identifier);
							MInternalCache.addHomePictures(identifier, drawable);
						}
					}
				}
			}catch(IOException e){
				drawable = null;
			}catch (RuntimeException e) {
				drawable = null;
			}catch (Exception e){
				drawable = null;
			}finally{
				if(conn!=null)		conn.disconnect();
				if(inputStream!=null)	try {inputStream.close();} catch (IOException e) {}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {

		//	If the download is OK, scale the image
		if(imageViewReference!=null){
			ImageView imageView	= imageViewReference.get();
			if(imageView!=null){
				if(drawable!=null){
					Bitmap sourceBitmap = ((BitmapDrawable)drawable).getBitmap();
					// This runs on the UI thread, as onPostExecute does, and only a picture
					// fetched from the network is saved.
					if((sourceBitmap!=null) && !isPictureFromCache){
						MSaver.getInstance(ctx).saveToSDCard(ctx, sourceBitmap, identifier, myFolderType);
					}

					// With cropping, the copy made when reverteOnX is set keeps the source
					// bitmap's size; without cropping, the width and height given to the
					// constructor are used.
					if(cropping){
						if(reverteOnX){
							Bitmap bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, -sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
							imageView.setImageBitmap(bMapScaled);
						}else{
							imageView.setImageBitmap(sourceBitmap);
						}
					}else{
						if(reverteOnX){
							Bitmap bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, -remotePictureWidth, remotePictureHeight, true);
							imageView.setImageBitmap(bMapScaled);
						}
						else{
							imageView.setImageDrawable(drawable);
						}
					}

					// Applied whichever branch set the image.
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

					if(imageView instanceof DelayedImageView){
						((DelayedImageView)imageView).downloadOver(true);
					}
				}else{
					if(imageView instanceof DelayedImageView){
						((DelayedImageView)imageView).downloadOver(false);
					}
				}
			}
		}
		cancel(true);
	}
}
