/*
 * Stores app data in two places through one shared instance. JSON objects and arrays are written
 * to and read from the app's private files by name, and reads give null when a file is missing or
 * unparsable. Bitmaps are saved as PNG files in a thumbnail or fullscreen folder on external
 * storage and registered with the media store. The oldest file in a folder is removed once the
 * folder reaches the limit from the SaverConfig set by the caller. Lookup helpers rebuild the same
 * folder and name to test for or locate a saved picture.
 */
package com.calvifen.android.world.management.data2;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Saver
{
	/**
	 * Supplies the file count limits for the thumbnail and fullscreen folders, and saveFile asks
	 * for them on each save.
	 */
	public interface SaverConfig
	{
		int getNbMaxThumbnailCache();
		int getNbMaxFullscreenSizeCache();
	}
	
	protected Saver(final Context ctx)
	{
		rootDirectoryForCacheRecipe = ctx.getCacheDir().getAbsolutePath() + "/";
	}
	
	/**
	 * Only the first call's Context fixes the cache path, and later Contexts are ignored until
	 * freeInstance clears the instance.
	 */
	public static synchronized Saver getInstance(final Context ctx)
	{
		if (instance == null)
		{
			instance = new Saver(ctx);
		}
		return instance;
	}
	
	public String getRootDirectoryForCacheRecipe()
	{
		return new String(rootDirectoryForCacheRecipe);
	}
	
	/**
	 * The caller's limits for the picture cache folders.
	 */
	public void setSaverConfig(final SaverConfig config)
	{
		sConfig = config;
	}
	
	
	
	public boolean hasExternalStoragePrivateFile(Context ctx, final String filename) {
	    // Despite the name, files are resolved in the app's private files.
	    final File file = ctx.getFileStreamPath(filename);
	    return file != null ?file.exists() : false;
	}
	
	/**
	 * Create or override a internal file
	 */
	public boolean createExternalStoragePrivateFile(Context ctx, final String strNameFile, final JSONObject strContent)
	{
		boolean bReturnValue = false;
		final File fileItems = ctx.getFileStreamPath(strNameFile);
		
		InputStream is = null;
		OutputStream os = null;
		
		try
		{
			is = new ByteArrayInputStream(strContent.toString().getBytes());
			os = new FileOutputStream(fileItems);
			
			final byte[] byteContent = new byte[is.available()];
			is.read(byteContent);
			os.write(byteContent);
			
			is.close();
			os.close();
			bReturnValue = true;
		}
		catch(IOException e)
		{
			bReturnValue = false;
		}
		
		return bReturnValue;
	}
	
	public void deleteExternalStoragePrivateFile(Context ctx, final String strNameFile)
	{
		final File fileItems = ctx.getFileStreamPath(strNameFile);
		if (fileItems != null)
			fileItems.delete();
	}
	
	public boolean createExternalStoragePrivateFile(Context ctx, final String strNameFile, final JSONArray strContent)
	{
		boolean bReturnValue = false;
		
		// Writing only goes ahead when the data directory is known; otherwise false is returned
		// without touching any file.
		final File dir = Environment.getDataDirectory();
		
        if (dir != null)
        {
	        InputStream is = null;
	        OutputStream os = null;
	        try 
	        {
	        	is = new ByteArrayInputStream(strContent.toString().getBytes());
	        	// Like the JSONObject overload, this writes to the app's private files directory,
	        	// through openFileOutput. getJSONArray reads from the same place.
	        	os = ctx.openFileOutput(strNameFile, Context.MODE_PRIVATE);
	
				final byte[] byteContent = new byte[is.available()];
				is.read(byteContent);
				os.write(byteContent);
				
				is.close();
				os.close();
				bReturnValue = true;
			}
	        catch (IOException e) 
	        {
			}
        }
        return bReturnValue;
	}
	
	public JSONObject getJSONObject(final String path)
	{
		JSONObject jObj = null;
		final File jFile = new File(path);
		try
		{
			// A missing file throws FileNotFoundException, which is an IOException, so the result
			// stays null, as it does for text that is not a JSON object.
			final InputStream inputStream = new FileInputStream(jFile.getAbsolutePath());
			if (inputStream != null)
			{
				final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
				final StringBuilder sb = new StringBuilder();
				int cp;
				while ((cp = rd.read()) != -1)
				{
					sb.append((char) cp);
				}
				String jsonText = sb.toString();
				
				jObj = new JSONObject(jsonText);
			}
		}
		catch(JSONException e)
		{		
		}
		catch(IOException e1)
		{			
		}
		
		return jObj;
	}
	
	public JSONObject getJSONObject(final Context ctx, final String strNameFile)
	{
		JSONObject jObj = null;
		// Existence is checked first in the app's private files, so a missing name returns null
		// without opening anything.
		if (hasExternalStoragePrivateFile(ctx, strNameFile))
		{
			final File jFile = ctx.getFileStreamPath(strNameFile);
	
			try
			{
				InputStream inputStream;
				
					inputStream = new FileInputStream(jFile.getAbsolutePath());
				
				if (inputStream != null)
				{
					final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
					final StringBuilder sb = new StringBuilder();
					int cp;
					while ((cp = rd.read()) != -1)
					{
						sb.append((char) cp);
					}
					String jsonText = sb.toString();
					
					jObj = new JSONObject(jsonText);
				}
			}
			catch(JSONException e)
			{		
			} catch (FileNotFoundException e1) 
			{			
			} catch (IOException e) {
			}
		}
		return jObj;
	}
	
	public JSONArray getJSONArray(final Context ctx, String strNameFile)
	{
		final StringBuffer str = new StringBuffer();
		BufferedReader reader;
		try
		{
			reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(strNameFile)));
			
			JSONArray jArr = null;
			
			// Lines are appended without their line breaks while the reader has data ready, and a
			// missing file or text that is not a JSON array gives null.
			while (reader.ready())
			{
				str.append(reader.readLine());
			}
			jArr = new JSONArray(str.toString());
			return jArr;
		}
		catch(IOException e)
		{
			return null;
		} 
		catch (JSONException e) 
		{
			return null;
		}
	}

	public void saveToSDCard(final Context ctx, final Bitmap bitmap, final String name, final boolean isThumbnail)
	{
		// The name gets a .png suffix, and nothing is saved when external storage is not mounted.
		final String newName = name +".png";
		final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
        	saveFile(ctx, bitmap, newName, isThumbnail);
        }
	}
	
	private String getFolderName(final boolean isThumbnail)
	{
		// These two folder names are shared by saveFile, hasExternalStoragePublicPicture and
		// getPictureCachedFilePath, so a picture is found where it was saved.
		return isThumbnail ? "cachedThumbnail" : "cachedFullscreen";
	}

	private void saveFile(final Context ctx, final Bitmap bitmap, final String filename, final boolean isThumbnail)
	{
		final ContentValues values = new ContentValues();

		final File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), getFolderName(isThumbnail));
		// mkdirs creates the folder on first use, and listFiles can still give null, which counts
		// as zero files.
		sdImageMainDirectory.mkdirs();
		
		// nettoyage du répertoire du cache.
		final File files[] = sdImageMainDirectory.listFiles();
		int nbFiles = 0;
		if (files != null)
			nbFiles = files.length;
		
		// Pruning is skipped until setSaverConfig hands in the limits. At the limit, only the
		// oldest file is deleted.
		// For example, with a limit of 50 and 50 files, 49 remain before the new one is added.
		if (sConfig != null && nbFiles >= (isThumbnail ? sConfig.getNbMaxThumbnailCache() : sConfig.getNbMaxFullscreenSizeCache()) )
		{
			// Sort the file array from oldest to newest
	    	Arrays.sort(files, new Comparator<File>(){
	    	    public int compare(File f1, File f2)
	    	    {
	    	        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
	    	        } });
	
	    	// Delete the oldest file
	    	files[0].delete();
		}
		
		// The media store row records the full path, the name as title, the time in milliseconds
		// and the PNG type, and its URI is then opened to receive the image bytes.
		values.put(Images.Media.DATA, new File(sdImageMainDirectory, filename).toString());
		values.put(Images.Media.TITLE, filename);
		values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/png");

		final Uri uri = ctx.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		// Without a URI no stream can be opened, so no image is written.
		if (uri == null)
			return;
		try 
		{
		    final OutputStream outStream = ctx.getContentResolver().openOutputStream(uri);
		    // The bitmap is compressed as PNG straight into the media store stream, and failures
		    // to open or write are only printed.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 95, outStream);
		    outStream.flush();
		    outStream.close();
		    
		} 
		catch (FileNotFoundException e) 
		{
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	
	public boolean hasExternalStoragePublicPicture(final String name, boolean isThumbnail) 
	{
		// For example, name "abc" with isThumbnail true is checked at cachedThumbnail/abc.png
		// under the external storage root.
		final String filename = name +".png";
		final File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), getFolderName(isThumbnail));
	    
		final File file = new File(sdImageMainDirectory, filename);
	    return file.exists();
	}
	
	@Override
	public void finalize()
	{
		rootDirectoryForCacheRecipe = null;
	}
	
	public static void freeInstance()
	{
		// The next getInstance builds a new Saver, which starts with no SaverConfig, so pruning
		// stays off until setSaverConfig is called again.
		instance = null;
	}
	
	public String getPictureCachedFilePath(String name, boolean isThumbnail)
	{
		// Returns the path whether or not the file exists; pair it with
		// hasExternalStoragePublicPicture to check.
		final String filename = name +".png";
		final File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), getFolderName(isThumbnail));
		
		final File file = new File(sdImageMainDirectory, filename);
		return file.getAbsolutePath();
	}
	
	private static Saver instance = null;
	private String rootDirectoryForCacheRecipe = null;
	/**
	 * Null until setSaverConfig is called.
	 */
	private SaverConfig sConfig = null;
}
