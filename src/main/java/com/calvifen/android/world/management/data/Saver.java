/*
 * Singleton helper that stores JSON in the app's private files and caches bitmaps as PNG files in
 * two folders on external storage. JSON goes out through createExternalStoragePrivateFile and
 * comes back through getJSONObject or getJSONArray, with failures reported as false or null.
 * Pictures enter through saveToSDCard, which hands them to saveFile to trim the folder to the
 * SaverConfig limit, register the image with MediaStore and write it.
 * hasExternalStoragePublicPicture and getPictureCachedFilePath rebuild the same folder and name to
 * find a picture later.
 */
package com.calvifen.android.world.management.data;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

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

@SuppressWarnings("javadoc")
public class Saver {

	/**
	 * Shared instance made by getInstance; freeInstance drops it, so the next call builds a fresh
	 * Saver with no SaverConfig.
	 */
	private static Saver instance = null;

	private String rootDirectoryForCacheRecipe = null;
	private SaverConfig sConfig = null;

	/**
	 * Constructor
	 */
	protected Saver(final Context ctx) {
		// App cache directory path with a trailing slash, so callers can append a file name
		// directly.
		this.rootDirectoryForCacheRecipe = ctx.getCacheDir().getAbsolutePath()
				+ "/";
	}

	/**
	 * Lazy creation under the class lock: only the first call's Context is used, and later
	 * Contexts are ignored until freeInstance.
	 */
	public static synchronized Saver getInstance(final Context ctx) {
		if (Saver.instance == null) {
			Saver.instance = new Saver(ctx);
		}
		return Saver.instance;
	}

	/**
	 * The caller's limits for the picture cache folders.
	 */
	public void setSaverConfig(final SaverConfig config) {
		this.sConfig = config;
	}

	/**
	 * @return the rootDirectoryForCacheRecipe
	 */
	public String getRootDirectoryForCacheRecipe() {
		return new String(this.rootDirectoryForCacheRecipe);
	}

	public boolean createExternalStoragePrivateFile(final Context ctx,
			final String fileName, final JSONObject obj) {
		// Writes into the app's private files, where the JSONArray overload writes too.
		final File file = ctx.getFileStreamPath(fileName);
		boolean success = false;
		try {
			final InputStream is = new ByteArrayInputStream(obj.toString()
					.getBytes());
			final OutputStream os = new FileOutputStream(file);
			// The stream wraps an in-memory array, so available() gives its full length and one
			// read copies all of it.
			final byte[] data = new byte[is.available()];
			is.read(data);
			os.write(data);
			is.close();
			os.close();
			success = true;
		} catch (final IOException e) {
		}
		return success;
	}

	public void deleteExternalStoragePrivateFile(final Context ctx,
			final String fileName) {
		final File file = ctx.getFileStreamPath(fileName);
		if (null != file) {
			file.delete();
		}
	}

	public boolean hasExternalStoragePrivateFile(final Context ctx,
			final String fileName) {
		final File file = ctx.getFileStreamPath(fileName);
		return (null != file) ? file.exists() : false;
	}

	public boolean createExternalStoragePrivateFile(final Context ctx,
			final String fileName, final JSONArray jSonArray) {
		boolean success = false;
		// The write goes ahead only when getDataDirectory is non-null; MODE_PRIVATE replaces any
		// earlier file of the same name.
		final File externalDir = Environment.getDataDirectory();
		if (null != externalDir) {
			try {
				final InputStream is = new ByteArrayInputStream(jSonArray
						.toString().getBytes());
				final OutputStream os = ctx.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				final byte[] data = new byte[is.available()];
				is.read(data);
				os.write(data);
				is.close();
				os.close();
				success = true;
			} catch (final IOException e) {
			}
		}
		return success;
	}

	public JSONObject getJSONObject(final String filePath) {
		final File jFile = new File(filePath);
		JSONObject jObj = null;
		try {
			jObj = null;
			final InputStream inputStream = new FileInputStream(
					jFile.getAbsolutePath());

			if (inputStream != null) {
				final BufferedReader rd = new BufferedReader(
						new InputStreamReader(inputStream,
								Charset.forName("UTF-8")));
				final StringBuilder sb = new StringBuilder();
				int cp;
				// Reads one char at a time as UTF-8; a missing file or invalid JSON leaves the
				// result null.
				while ((cp = rd.read()) != -1) {
					sb.append((char) cp);
				}
				final String jsonText = sb.toString();
				jObj = new JSONObject(jsonText);
			}
		} catch (final Exception e) {
			jObj = null;
			e.printStackTrace();
		}
		return jObj;
	}

	public JSONObject getJSONObject(final Context ctx, final String fileName) {
		JSONObject object = null;
		// An absent file returns null without opening anything; read or parse errors also give
		// null.
		if (hasExternalStoragePrivateFile(ctx, fileName)) {
			final File file = ctx.getFileStreamPath(fileName);
			try {
				final InputStream inputStream = new FileInputStream(
						file.getAbsolutePath());
				if (inputStream != null) {
					final BufferedReader rd = new BufferedReader(
							new InputStreamReader(inputStream,
									Charset.forName("UTF-8")));
					final StringBuilder sb = new StringBuilder();
					int cp;
					while ((cp = rd.read()) != -1) {
						sb.append((char) cp);
					}
					final String jsonText = sb.toString();
					return new JSONObject(jsonText);
				}
			} catch (final FileNotFoundException fnfe) {
			} catch (final JSONException | IOException je) {
			}
		}
		return object;
	}

	public JSONArray getJSONArray(final Context ctx, final String fileName) {
		final StringBuffer content = new StringBuffer();
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(
					ctx.openFileInput(fileName)));
			// Lines are joined without their line breaks until the reader reports no more ready
			// input.
			while (reader.ready()) {
				content.append(reader.readLine());
			}
			return new JSONArray(content.toString());
		} catch (final FileNotFoundException e1) {
			return null;
		} catch (final IOException e2) {
			return null;
		} catch (final JSONException e3) {
			return null;
		}
	}

	public void saveToSDCard(final Context ctx, final Bitmap bitmap,
			final String name, final boolean isThumbnail) {
		final String newName = name + ".png";
		final String state = Environment.getExternalStorageState();
		// Nothing is saved unless external storage is mounted; the .png suffix matches the one the
		// lookup methods add.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			saveFile(ctx, bitmap, newName, isThumbnail);
		}
	}

	private String getFolderName(final boolean isThumbnail) {
		return isThumbnail ? "cachedThumbnail" : "cachedFullscreen";
	}

	private void saveFile(final Context ctx, final Bitmap bitmap,
			final String filename, final boolean isThumbnail) {
		final ContentValues values = new ContentValues();
		final File sdImageMainDirectory = new File(
				Environment.getExternalStorageDirectory(),
				getFolderName(isThumbnail));
		// Makes sure the folder exists before it is listed and counted.
		sdImageMainDirectory.mkdirs();
		final File[] files = sdImageMainDirectory.listFiles();
		// Until setSaverConfig hands in the limits, the cache has none and no file is removed.
		final int nbFiles = files != null ? files.length : 0;
		// when the cache is full, the oldest file is removed
		if (this.sConfig != null
				&& nbFiles >= (isThumbnail ? this.sConfig
						.getNbMaxThumbnailCache() : this.sConfig
						.getNbMaxFullscreenSizeCache())) {
			// Ascending by last-modified time, so files[0] is the oldest. Example: with a
			// thumbnail limit of 30 and 30 files present, the oldest is deleted, leaving 29 before
			// the new one arrives; one file goes per call.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(final File f1, final File f2) {
					return Long.valueOf(f1.lastModified()).compareTo(
							f2.lastModified());
				}
			});
			files[0].delete();
		}
		// Target path inside the cache folder, the same path getPictureCachedFilePath returns for
		// this name.
		values.put(MediaStore.Images.Media.DATA, new File(
				sdImageMainDirectory, filename).toString());
		values.put(MediaStore.Images.Media.TITLE, filename);
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		final Uri uri = ctx.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A null Uri means MediaStore created no row, so no bitmap is written.
		if (uri == null) {
			return;
		}
		try {
			final OutputStream outStream = ctx.getContentResolver()
					.openOutputStream(uri);
			// PNG is lossless, so the quality value 95 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 95, outStream);
			outStream.flush();
			outStream.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public boolean hasExternalStoragePublicPicture(final String name,
			final boolean isThumbnail) {
		final String fileName = name + ".png";
		final File sdImageMainDirectory = new File(
				Environment.getExternalStorageDirectory(),
				getFolderName(isThumbnail));
		final File file = new File(sdImageMainDirectory, fileName);
		return file.exists();
	}

	@Override
	public void finalize() {
		this.rootDirectoryForCacheRecipe = null;
	}

	public static void freeInstance() {
		Saver.instance = null;
	}

	public String getPictureCachedFilePath(final String name,
			final boolean isThumbnail) {
		final String fileName = name + ".png";
		final File sdImageMainDirectory = new File(
				Environment.getExternalStorageDirectory(),
				getFolderName(isThumbnail));
		final File file = new File(sdImageMainDirectory, fileName);
		return file.getAbsolutePath();
	}

	/**
	 * Maximum file counts for the two picture folders; saveFile checks the current count against
	 * them before each save.
	 */
	public interface SaverConfig {
		public int getNbMaxFullscreenSizeCache();

		public int getNbMaxThumbnailCache();
	}
}
