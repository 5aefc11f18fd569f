/*
 * Loads one picture for an ImageView on whatever thread runs it, taking it from the in-memory
 * home-picture cache, from a file kept by MSaver, or from the network. A freshly downloaded
 * picture is saved through MSaver. It is then drawn into the view as a bitmap or a drawable,
 * depending on the cropping and reverteOnX flags. Every view change is posted with runOnUiThread,
 * so it happens only when ctx is an Activity. A DelayedImageView is told through downloadOver
 * whether a drawable was obtained.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class RemoteImageRunnable implements Runnable {

	/**
	 * Held weakly so a pending load does not keep a discarded view alive; once the view is
	 * collected, run skips the save and every view update.
	 */
	private WeakReference<ImageView>	imageViewReference		= null;
	private URL							url						= null;
	private String						identifier				= null;
	private Drawable					drawable				= null;
	private HttpURLConnection			conn					= null;
	private int							remotePictureWidth		= 0;
	private int							remotePictureHeight		= 0;
	/**
	 * With cropping, the source bitmap keeps its own size; without it, remotePictureWidth and
	 * remotePictureHeight size the copy made when reverteOnX is set.
	 */
	boolean 							cropping				= false;
	boolean								reverteOnX				= false;
	private Context						ctx						= null;
	/**
	 * True when the picture came from memory or from storage, so it is not saved to the SD card
	 * again.
	 */
	private boolean						isPictureFromCache		= false;
	private MSaver.FolderType			myFolderType;

	/**
	 * A malformed pictureUrl leaves url null, and run then reports a failed download to a
	 * DelayedImageView; name must be non-null because it is copied with new String.
	 */
	public RemoteImageRunnable(Context currentCtx, ImageView imageView, String name, String pictureUrl, int width, int height, boolean hasToBeCropped, boolean revert,MSaver.FolderType folderType) {
		imageViewReference					= new WeakReference<ImageView>(imageView);
		remotePictureWidth					= width;
		remotePictureHeight					= height;
		cropping							= hasToBeCropped;
		reverteOnX							= revert;
		identifier							= new String(name);
		ctx         = currentCtx;
		myFolderType						= folderType;
		try {
			url		= new URL(pictureUrl);
		} catch (MalformedURLException e) {
			url	= null;
			e.printStackTrace();
		}
	}
	
	@Override
	public void run()  {
        Log.i("RemoteImageRunnable", toString());
		InputStream inputStream	= null;
		if(url!=null){
			drawable	= null;

			try {

				// For GALLERY_RECIPE_FULLSCREEN, a hit in the memory cache counts as cached; for
				// that folder and every other one, a file on external storage also counts.
				isPictureFromCache = (myFolderType == MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN && MInternalCache.containsHomePictures(identifier))?true:MSaver.getInstance(ctx).hasExternalStoragePublicPicture(identifier, myFolderType);

				if(!isPictureFromCache){
					conn		= (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
					// A direct connection with a 7000 ms read timeout; a timeout throws and ends
					// in a null drawable below.
					conn.setReadTimeout(7000);

					inputStream	= conn.getInputStream();
					drawable	= Drawable.createFromStream(inputStream, "src");
					// Only fullscreen gallery pictures go into the memory cache.
					if(myFolderType == MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN) MInternalCache.addHomePictures(identifier, drawable);
				}
				else
				{
					// A fullscreen picture is first looked up in the memory cache and any other
					// picture is decoded from its file; a null result falls back to decoding the
					// file.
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
				// Any failure, not only an IO one, ends with a null drawable, which the view side
				// treats as a failed download.
				drawable = null;
			}catch (Exception e){
				drawable = null;
			}finally{
				// The connection is disconnected and the stream closed on every path; a failure
				// while closing is ignored.
				if(conn!=null)		conn.disconnect();
				if(inputStream!=null)	try {inputStream.close();} catch (IOException e) {}
			}
		}

		//	If the download is OK, scale the image
		if(imageViewReference!=null){
			final ImageView  imageView	= imageViewReference.get();
			if(imageView!=null){
				if(drawable!=null){
					Bitmap sourceBitmap = ((BitmapDrawable)drawable).getBitmap();
					// Bitmaps read from a cache are not written back.
					if((sourceBitmap!=null) && !isPictureFromCache){
						MSaver.getInstance(ctx).saveToSDCard(ctx, sourceBitmap, identifier, myFolderType);
					}
					

					if(cropping){
						if(reverteOnX){
							Bitmap bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, -sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
							if(ctx instanceof Activity){
								Activity activity	= (Activity) ctx;
								final Bitmap bm = bMapScaled;
								activity.runOnUiThread(new Runnable() {
									public void run() {
										imageView.setImageBitmap(bm);
									}
								});
							}
						}else{
							
							if(ctx instanceof Activity){
								final Bitmap bm = sourceBitmap;
								Activity activity	= (Activity) ctx;
								activity.runOnUiThread(new Runnable() {
									public void run() {
										imageView.setImageBitmap(bm);
									}
								});
							}
						}
					}else{
						if(reverteOnX){
							Bitmap bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, -remotePictureWidth, remotePictureHeight, true);
							if(ctx instanceof Activity){
								Activity activity	= (Activity) ctx;
								final Bitmap bm = bMapScaled;
								activity.runOnUiThread(new Runnable() {
									public void run() {
										imageView.setImageBitmap(bm);
									}
								});
							}
						}
						else{
							if(ctx instanceof Activity){
								Activity activity	= (Activity) ctx;
								activity.runOnUiThread(new Runnable() {
									public void run() {
										// drawable is the field, so it is read when the posted
										// task runs rather than when it is queued.
										imageView.setImageDrawable(drawable);
									}
								});
							}
						}
					}
					// This is posted after the image update, so the two run in the order they were
					// queued.
					if(ctx instanceof Activity){
						Activity activity	= (Activity) ctx;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
						});
					}
					if(imageView instanceof DelayedImageView){
						if(ctx instanceof Activity){
							final DelayedImageView dImageView = (DelayedImageView)imageView;
							Activity activity	= (Activity) ctx;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									dImageView.downloadOver(true);
								}
							});
						}
					}
				
				}
				else{
					// A missing drawable, whether from a bad URL, a failed download or a failed
					// decode, is reported as false.
					if(imageView instanceof DelayedImageView){
						if(ctx instanceof Activity){
							final DelayedImageView dImageView = (DelayedImageView)imageView;
							Activity activity	= (Activity) ctx;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									dImageView.downloadOver(false);
								}
							});
						}
					}
				}
			}
		}
		
	}
}
