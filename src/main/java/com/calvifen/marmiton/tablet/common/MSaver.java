package com.calvifen.marmiton.tablet.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

public class MSaver 
{
	private static MSaver instance = null;
	

	private	String			rootDirectoryForCacheRecipe = null;
	
	/**
	 * @enum FolderType
	 * @brief List all types of folder used by the saver.
	 * 
	 */
	public enum FolderType
	{
		RECIPE_THUMBNAIL 			("cachedThumbnail"), 
		GALLERY_RECIPE_FULLSCREEN 	("homeGalleryFullscreen"), 
		RECIPE_FULLSCREEN 			("cachedFullscreen"), 
		VIDEO_THUMBNAIL_SD          ("videoThumbnailSD"),
		VIDEO_THUMBNAIL_HD          ("videoThumbnailHD"),
		VIDEO_POSTER_THUMBNAIL      ("posterThumbnail");
		
		private String folderName = null;
		
		private				FolderType (String name)
		{
			folderName = new String(name);
		}
		
		public String 			toString ()
		{
			return new String(folderName);
		}
	}
	
	protected MSaver(Context ctx)
	{
		// Internal cache path always ends with "/", so callers can append a file name directly.
		rootDirectoryForCacheRecipe = ctx.getCacheDir().getAbsolutePath() + "/";

		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(state) ) 
		{
			SharedPreferences settings = ctx.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = null;
			
			if ( settings != null )
				settingsEditor = settings.edit();
			
			FolderType[] types = FolderType.values();
			
			for (int i = 0;i < types.length;i++) 
			{
				String extension = types[i].toString();
				
				// One flag per folder name, so each old external folder is purged at most once per
				// install until it is successfully removed.
				boolean extensionModificated = settings.getBoolean(extension+"ExtensionModificated", false);
				
				if (extensionModificated == false) 
				{
					File sdThumbnailDirectory = new File(Environment.getExternalStorageDirectory(), extension);
					
					if (sdThumbnailDirectory.exists()) 
					{
						File lFiles [] = sdThumbnailDirectory.listFiles();
						// listFiles() returns null when the path exists but cannot be listed; then
						// nothing is deleted here.
						for (int j = 0 ;lFiles != null && j < lFiles.length;j++) 
						{
							lFiles[j].delete();
						}
						
						// The flag is stored as the result of delete(), so if the directory could
						// not be removed the purge is retried on the next construction.
						settingsEditor.putBoolean(extension+"ExtensionModificated", sdThumbnailDirectory.delete());
						settingsEditor.commit();
					}
					else
					{
						settingsEditor.putBoolean(extension+"ExtensionModificated", true);
						settingsEditor.commit();
					}
				}
			}
			
			// Ask the media scanner to rescan the external storage.
			try
			{
				// Sent after the purge so the media scanner drops entries for the deleted images.
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Lazily builds one shared saver; the Context of the first caller fixes the cache root until
	 * freeInstance() is called.
	 */
	public synchronized static MSaver  getInstance(Context ctx)
	{
		if ( instance == null )
			instance = new MSaver(ctx);
		
		return instance;
	}
	
	public String			getRootDirectoryForCacheRecipe()
	{
		return new String(rootDirectoryForCacheRecipe);
	}

	/**
	 * @brief Create a file and fill it with the given JSONObject.
	 * @param ctx the Context.
	 * @param fileName the fileName with extension.
	 * @param obj the jsonObject to be written in the file.
	 * @return true if the operation succeed, false otherwise.
	 */
	public boolean		createExternalStoragePrivateFile (Context ctx, String fileName, JSONObject obj) 
	{
		return createPrivateFile(ctx, fileName, obj.toString());
	}	
	
	/**
	 * @brief delete a file.
	 * @param ctx the Context.
	 * @param fileName the fileName with extension.
	 */
	public void		deleteExternalStoragePrivateFile (Context ctx, String fileName) 
	{
		File file = ctx.getFileStreamPath(fileName);
		
		if ( file != null )
			file.delete();
	}
	
	/**
	 * @brief Check if a file exist.
	 * @param ctx the Context.
	 * @param fileName the fileName with extension.
	 * @return true if the file exist, false otherwise.
	 */
	public synchronized boolean		hasExternalStoragePrivateFile (Context ctx, String fileName) 
	{
		boolean	finalResult = false;

		File 	file = ctx.getFileStreamPath(fileName);
		
		if ( file != null )
			finalResult = file.exists();
		
		return finalResult;
	}
	
	public boolean		createExternalStoragePrivateFile (Context ctx, String fileName, JSONArray jSonArray) 
	{
		return createPrivateFile(ctx, fileName, jSonArray.toString());
	}
	
	private boolean		createPrivateFile (Context ctx, String fileName, String content) 
	{
		boolean	finalResult 	= false;

		try 
		{
			// getBytes() uses the platform default charset, while getJSONObject(String) reads
			// back as UTF-8.
			InputStream  	is = new ByteArrayInputStream(content.getBytes());
			// Written into the app's private files directory, which is where
			// getJSONObject(Context, String) and getJSONArray read from.
			OutputStream   	os = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);

			// Transfer bytes from in to out
			byte[] data = new byte[is.available()];
			is.read(data);
			os.write(data);
			is.close();
			os.close();
			finalResult = true;
		} 
		catch (IOException e1) {}
		
		return finalResult;
	}	
	
	public JSONObject		getJSONObject(String filePath) 
	{
		JSONObject finalResult = null;
		
		File jFile = new File(filePath);
		
		try 
		{				
			JSONObject jObj = null;
			
			InputStream inputStream = new FileInputStream(jFile.getAbsolutePath());
			if( inputStream != null )
			{
				BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
				
				// Read the file until the end
				StringBuilder sb = new StringBuilder();
				int cp = 0;

				// Reads one character at a time so line breaks in the file are kept as they are.
				while ((cp = rd.read()) != -1) 
				{
					sb.append((char)cp);
				}

				// Create JSON Object
				String jsonText = sb.toString();
				// Returns null rather than throwing on a missing file or malformed JSON.
				jObj = new JSONObject(jsonText);
			} 
				
			//return JSON Object
			finalResult = jObj;
		} 
		catch (JSONException e) 
		{
			finalResult = null;

		}		
		catch (IOException e) 
		{
			finalResult = null;

		}
		
		return finalResult;
	}

	public JSONObject		getJSONObject(Context ctx, String fileName) 
	{
		JSONObject 	finalResult = null;
		StringBuffer 	str = new StringBuffer();

		try 
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(fileName)));

			// readLine() strips line terminators, so lines are joined with no separator; ready()
			// may stop early on a stream with nothing buffered, giving partial text and a parse
			// failure, which returns null.
			while (reader.ready())
				str.append(reader.readLine());

			finalResult = new JSONObject(str.toString());
		} 
		catch (IOException e) 
		{

		} 
		catch (JSONException e)
		{

		}

		return finalResult;
	}
	

	public JSONArray			getJSONArray(Context ctx, String fileName) 
	{
		JSONArray finalResult = null;
		StringBuffer 	str = new StringBuffer();

		try 
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(fileName)));

			while (reader.ready())
				str.append(reader.readLine());

			finalResult = new JSONArray(str.toString());
		} 
		catch (IOException e) 
		{

		} 
		catch (JSONException e)
		{

		}

		return finalResult;
	}
	
	/**
	 * @brief Save a bitmap to SDCard
	 * @param ctx the Context.
	 * @param bitmap the bitmap 
	 * @param name the file name of the bitmap
	 * @param fT the folder type
	 * @return void 
	 */
	
	public synchronized void		saveToSDCard (Context ctx, Bitmap bitmap, String name, FolderType fT) 
	{
		String storageState = Environment.getExternalStorageState();
		// Nothing is written and no error is reported when external storage is not mounted.
		if ( Environment.MEDIA_MOUNTED.equals(storageState) ) 
		{
			saveFile(ctx, bitmap, name, fT);
		}
	}
	
	/**
	 * Per-folder cap on cached images; saveFile evicts one file when the folder holds this many or
	 * more.
	 */
	private int					getMaxAmountOfFiles (FolderType fT)
	{
		int	finalResult = 0;
		
		switch (fT) 
		{
			case RECIPE_THUMBNAIL:
			{
				finalResult = MConfig.NB_MAX_THUMBNAIL_CACHE;
				break;
			}
			
			case RECIPE_FULLSCREEN:
			case GALLERY_RECIPE_FULLSCREEN:
			{
				finalResult = MConfig.NB_MAX_FULLSCREEN_SIZE_CACHE;
				break;
			}
			
			case VIDEO_THUMBNAIL_SD:
			{
				finalResult = MConfig.NB_MAX_VIDEO_SD_THUMBNAIL_CACHE;
				break;
			}
			
			case VIDEO_THUMBNAIL_HD:
			{
				finalResult = MConfig.NB_MAX_VIDEO_HD_THUMBNAIL_CACHE;
				break;
			}
			
			case VIDEO_POSTER_THUMBNAIL:
			{
				finalResult = MConfig.NB_MAX_POSTER_THUMBNAIL;
				break;
			}
			
			default:
			{
				finalResult = 0;	
				break;
			}
		}
		
		
		return finalResult;
	}
	
	/**
	 * @brief Save a bitmap file to SD Card, deleting the oldest file when the folder is full
	 * @param ctx the Context.
	 * @param bitmap the bitmap 
	 * @param name the file name of the bitmap
	 * @param fT the folder type
	 * @return void 
	 */
	
	private synchronized void	saveFile (Context ctx, Bitmap bitmap, String name, FolderType fT)
	{
		// Get the directory of this folder type on external storage.
		File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), getFolder(fT));
		sdImageMainDirectory.mkdirs();
		
		File lFiles [] = sdImageMainDirectory.listFiles();
		int	amountOfFilesInFolder = (lFiles != null) ? lFiles.length : 0;
		
		// Only the single oldest file is removed per save, so a folder already far above its cap
		// shrinks by one file at a time, e.g. 30 files with a cap of 25 stay at 30 after the save.
		if (amountOfFilesInFolder >= getMaxAmountOfFiles(fT)) 
		{
		    Arrays.sort(lFiles, new Comparator<File>() 
		    {
		        public int compare(File f1, File f2) 
		        {
		            // Oldest modification time sorts first, so lFiles[0] is the eviction target.
		            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
		        } 
		    });
		    lFiles[0].delete();
		}
		
		File outputFile = new File(sdImageMainDirectory, name);
		
		try 
		{
		    // Transfer bytes from in to out
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        // PNG ignores the quality value, so 100 only satisfies the signature.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); //compress to PNG.
	        InputStream is = new ByteArrayInputStream(stream.toByteArray());
	        OutputStream os = new FileOutputStream(outputFile);
		    
		    byte[] data = new byte[is.available()];
		    is.read(data);
		    os.write(data);
		    is.close();
		    os.close();

		} 
		catch (IOException e) 
		{
			// Write failures are only logged; callers get no result and a partial file may remain.
			Log.w("ExternalStorage", "Error writing " + outputFile, e);
		}				
	}
	
	
	/**
	 * @brief check if bitmap exists on externalstorage.
	 * @param name the file name of the bitmap
	 * @param fT the folder type
	 * @return true if the file exists, false otherwise. 
	 */
	
	public synchronized boolean			hasExternalStoragePublicPicture (String name, FolderType fT) 
	{
		// Get the directory of this folder type on external storage.
		File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), getFolder(fT));
		
		File file = new File(sdImageMainDirectory, name);
		return file.exists();
	}
	
	@Override
	public void			finalize()
	{
		rootDirectoryForCacheRecipe = null;
	}
	
	public static void freeInstance ()
	{
		instance = null;
	}
	
	private static String		getFolder (FolderType fT)
	{
		// The leading "/" is harmless because new File(parent, child) joins it under the external
		// storage root, e.g.
		// "<root>/Android/data/com.calvifen.marmiton.tablet/cache/cachedThumbnail".
		return			"/Android/data/com.calvifen.marmiton.tablet"+ File.separator +"cache"+ File.separator +fT.toString();
	}
	
	public synchronized String			getPictureCachedFilePath (String name, FolderType fT)
	{
		// Get the directory of this folder type on external storage.
		File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), getFolder(fT));
		
		// Builds the path whether or not the file exists; check with
		// hasExternalStoragePublicPicture first.
		File file = new File(sdImageMainDirectory, name);
		return file.getAbsolutePath();
	}
}
