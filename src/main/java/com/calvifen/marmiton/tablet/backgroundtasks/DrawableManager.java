/*
 * Loads images into ImageViews using three sources in turn: an in-memory map of soft references
 * keyed by identifier, picture files kept by MSaver in the folder type fixed at construction, and
 * an HTTP download. fetchDrawableOnThread is the entry point. It sets a still-live cached drawable
 * at once; otherwise it starts a thread that calls fetchDrawable and posts the result to a
 * Handler, which sets it on the view. When an angle is given, the image is rotated first.
 * fetchDrawable fills the memory map and saves downloads back to the picture store.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.calvifen.marmiton.tablet.common.MSaver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DrawableManager
{
	/**
	 * Soft references let the system reclaim drawables under memory pressure, so a key can map to
	 * a reference whose get() returns null. The map is synchronized because download threads write
	 * to it while the calling thread reads it.
	 */
	private final Map<String, SoftReference<Drawable>> drawableMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	private MSaver.FolderType fT;

	public DrawableManager(MSaver.FolderType _fT)
	{
		fT = _fT;
	}

	protected Drawable fetchDrawable(Context ctx, String urlString, String identifier)
	{
		// A null or empty URL, or the literal text "null", returns null before any cache lookup,
		// even when the identifier is already cached.
		if (urlString == null || (urlString != null && (urlString.isEmpty() || urlString.equalsIgnoreCase("null"))))
			return (null);

		Drawable d = null;
		// A map hit returns the referent as it is, null included, without trying the disk or the
		// network.
		if (drawableMap.containsKey(identifier))
		{
			d = drawableMap.get(identifier).get();
		}
		else
		{
			boolean isPictureFromCache = MSaver.getInstance(ctx).hasExternalStoragePublicPicture(identifier, fT);
			// A stored file that fails to decode falls through to a fresh download.
			if (isPictureFromCache == true)
			{
				d = Drawable.createFromPath(MSaver.getInstance(ctx).getPictureCachedFilePath(identifier, fT));
				if (d != null)
				{
					drawableMap.put(identifier, new SoftReference<Drawable>(d));
					return d;
				}
			}
			Log.d(getClass().getSimpleName(), "image url:" + urlString);
			try
			{
				InputStream is = fetch(urlString);
				// Network and decode errors are swallowed below and leave d null, so the worker
				// thread posts nothing.
				d = Drawable.createFromStream(is, "src");
				if (d != null)
				{
					drawableMap.put(identifier, new SoftReference<Drawable>(d));
					// The cast expects a BitmapDrawable. Its bitmap is written to the picture
					// store under the same identifier, so a later memory miss can be served from
					// disk.
					MSaver.getInstance(ctx).saveToSDCard(ctx, ((BitmapDrawable) d).getBitmap(), identifier, fT);
				}
			}
			catch (MalformedURLException e)
			{}
			catch (IOException e)
			{}
		}
		return d;
	}

	public Thread fetchDrawableOnThread(final Context ctx, final String urlString, final String identifier,
			final SoftReference<ImageView> imageView, final float rotationAngle)
	{
		Thread thread = null;
		// The view is held through a soft reference. If it has already been cleared, nothing is
		// loaded and null is returned.
		final ImageView img = imageView.get();
		if (img != null)
		{
			if (drawableMap.containsKey(identifier))
			{
				Drawable drawable = drawableMap.get(identifier).get();
				if (drawable != null)
				{
					// The rotation makes a new bitmap with filtering on, and the cached drawable
					// stays unrotated. For example, 90 degrees turns a 400x300 bitmap into a
					// 300x400 one. CENTER_INSIDE then fits it inside the view.
					if (rotationAngle != 0)
					{
						Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
						if (bmp != null)
						{
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							Matrix mtx = new Matrix();
							mtx.postRotate(rotationAngle);
							Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
							BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
							img.setImageDrawable(bmd);
							img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}
					}
					else
						img.setImageDrawable(drawable);
					// A null return tells the caller that no thread was started because the image
					// was set synchronously.
					return (null);
				}
				else
				{
					// A cleared reference is dropped so that fetchDrawable, which returns any map
					// entry as it is, reloads from disk or the network instead.
					drawableMap.remove(identifier);
				}
			}
			// Handler() binds to the Looper of the calling thread, so this method must be called
			// on a thread with a Looper, normally the UI thread, for the view update to run there.
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					Drawable d = (Drawable) message.obj;
					if (rotationAngle != 0)
					{
						Bitmap bmp = ((BitmapDrawable) d).getBitmap();
						if (bmp != null)
						{
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							Matrix mtx = new Matrix();
							mtx.postRotate(rotationAngle);
							Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
							BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
							img.setImageDrawable(bmd);
							img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}
					}
					else
						img.setImageDrawable(d);
				}
			};

			// Only a non-null drawable is posted, so the view keeps its current image when loading
			// fails.
			thread = new Thread()
			{
				@Override
				public void run()
				{
					Drawable drawable = fetchDrawable(ctx, urlString, identifier);
					if (drawable != null)
					{
						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}
				}
			};
			thread.start();
		}
		return (thread);
	}

	private InputStream fetch(String urlString) throws MalformedURLException, IOException
	{
		// Each call builds its own client, so download threads share no connection state.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		try
		{
			// The picture is read whole, so the connection and the client are released here.
			HttpResponse response = httpClient.execute(request);
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	@Override
	protected void finalize() {
		// Clears the memory cache when the manager is collected.
		drawableMap.clear();
		try {
			super.finalize();
		} catch (Throwable e) {}
	}
}
