/*
 * Stores recipes as Java-serialized files in a subdirectory of the app's cache directory, one file
 * per recipe named by its id, and reads them back singly or all at once. saveRecipe works on a new
 * thread and returns at once, so a load issued right after it may not yet see the file. Every
 * method swallows its exceptions: loads return null or skip the entry, and a failed save removes
 * its partial file.
 */
package com.calvifen.cooking_common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calvifen.common.R;
import com.calvifen.cooking_common.object.Recipe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CacheHandler {

	private static void checkCacheDirectoryExist(Context context, String dir) {
		File directory = new File(context.getCacheDir(), dir);
		if (!directory.exists()) {
			directory.mkdirs();
		}
	}

	/**
	 * Deletes children depth-first before the directory itself, because File.delete fails on a
	 * non-empty directory. The first child that cannot be deleted stops the walk and returns
	 * false, leaving the remaining entries in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Recipe must be serializable for writeObject to succeed. An existing file with the same id is
	 * overwritten, because FileOutputStream truncates it.
	 */
	public static void saveRecipe(final Context context, final Recipe recipe) {
		Thread t = new Thread() {
			public void run() {
				checkCacheDirectoryExist(context, context.getString(R.string.cache_recipe_directory));
				File recipeFile = new File(context.getCacheDir(), context.getString(R.string.cache_recipe_directory) + "/" + recipe.getId());
				if (!recipeFile.exists()) {
					try {
						if (!recipeFile.createNewFile()) {
							// This worker thread has no Looper, so the toast is shown from the main one.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									Toast.makeText(context, context.getString(R.string.error_save_recipe), Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileOutputStream fileOuputStream = null;
				ObjectOutputStream oos = null;
				boolean fileSaved = true;

				try {
					fileOuputStream = new FileOutputStream(recipeFile);
					oos = new ObjectOutputStream(fileOuputStream);
					oos.writeObject(recipe);
				} catch (Exception e) {
					e.printStackTrace();
					fileSaved = false;
				} finally {
					try {
						// The object stream is closed before the file stream so that its buffered
						// bytes are flushed into the file first.
						if (oos != null) {
							oos.close();
						}
						if (fileOuputStream != null) {
							fileOuputStream.close();
						}

						// Deleting the file on failure keeps loadAllRecipes from later reading a
						// half-written file.
						if (!fileSaved) {
							recipeFile.delete();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Returns null when the file is missing, cannot be read, or holds an object of another class.
	 */
	public static Recipe loadRecipe(Context context, String idRecipe) {
		File recipeFile = new File(context.getCacheDir(), context.getString(R.string.cache_recipe_directory) + "/" + idRecipe);

		Recipe recipe = null;

		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = new FileInputStream(recipeFile);
			is = new ObjectInputStream(fis);
			recipe = (Recipe) is.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return recipe;
	}

	public static ArrayList<Recipe> loadAllRecipes(Context context) {
		File directory = new File(context.getCacheDir(), context.getString(R.string.cache_recipe_directory) + "/");
		ArrayList<Recipe> recipesList = new ArrayList<Recipe>();
		if (directory.isDirectory()) {
			String[] children = directory.list();
			// Files that fail to deserialize are skipped, so the list can be shorter than the
			// directory. The order follows File.list, which is unspecified.
			for (String fileName : children) {
				File recipeFile = new File(directory, fileName);
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(recipeFile);
					ois = new ObjectInputStream(fis);
					Recipe recipeCache = (Recipe) ois.readObject();
					recipesList.add(recipeCache);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
						if (ois != null) {
							ois.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return recipesList;
	}

	/**
	 * The directory name is relative to the cache directory. The result of deleteDir is ignored,
	 * so a partial deletion goes unreported.
	 */
	public static void deleteRecipes(Context context, String repertory) {
		try {
			File directory = new File(context.getCacheDir(), repertory);
			if (directory.isDirectory()) {
				deleteDir(directory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
