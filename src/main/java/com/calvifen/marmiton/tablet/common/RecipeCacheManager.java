/*
 * Keeps a disk cache of recipe JSON files plus a JSON index keyed by recipe identifier, each entry
 * holding the file path, title, mark, type, difficulty and the saved and last-seen times in epoch
 * milliseconds. One shared instance from getInstance creates the two cache folders, loads the
 * index, and deletes leftover files when the index is empty. Later reads and writes go through the
 * in-memory index, and each change rewrites index.txt. saveRecipe writes a recipe file, first
 * evicting the oldest-seen entry once the cap is reached. The listing methods sort entries
 * newest-seen first and split them by calendar day, while a second folder holds three home-page
 * JSON files that are replaced whole.
 */
package com.calvifen.marmiton.tablet.common;

import android.content.Context;
import android.util.Log;

import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.hack.RecipeVariableNameFromRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Manage the cache system for recipes 
 */
public class RecipeCacheManager {	
	
	// Singleton pattern
	protected static RecipeCacheManager instance = null;

	/**
	 * Maps each cached recipe identifier to the JSON form of its RecipeCacheData;
	 * updateIndexFileOnDisk mirrors it to index.txt.
	 */
	protected JSONObject index = null;
	/**
	 * Checked in saveRecipe before a new file is written: at 100 or more entries, one oldest-seen
	 * entry is dropped first.
	 */
	private final int NB_MAX_CACHE_RECIPE = 100;
	/**
	 * Count of index entries, refreshed in the constructor and on each index write;
	 * getAmountOfRecipes and hasCacheRecipe read this instead of the index.
	 */
	private int nbTotalRecipes = 0;
	private final String RECIPE_FOLDER = "recipesCached";
	private final String HOME_RECIPE_FOLDER = "homeRecipe";
	
	// The expiration time for the recipe in milliseconds
	private final int RECIPE_EXPIRATION_TIME_IN_SEC = 604800000; // 1 week ==> 604800000
	/**
	 * Stored in RECIPE_FOLDER beside the recipe files, so the constructor's cleanup must skip it
	 * by name.
	 */
	private final String indexFilename = "index.txt";
	
	// Shared by every RecipeGroup
	private int nbElement = 0;
	
	// Protected constructor
    protected RecipeCacheManager(Context ctx) {
        super();
        
        // Check if the directory structures must be created
        if ( ! folderExist(ctx, RECIPE_FOLDER)) {
        	// Paths are built by plain concatenation, so the cache root must end with a separator
        	// for the folder to land inside it.
        	File f = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
        	boolean isMkdirSuccessful = f.mkdirs();
        }
        if ( ! folderExist(ctx, HOME_RECIPE_FOLDER)) {
        	File f = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + HOME_RECIPE_FOLDER + "/");
        	boolean isMkdirSuccessful = f.mkdirs();
        }
        
        // Load the index of the cached recipes
        JSONObject tmp = MSaver.getInstance(ctx).getJSONObject(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/" + indexFilename);
        // A null result from the loader becomes an empty index, which then triggers the cleanup
        // below.
        index = (tmp == null) ? new JSONObject() : tmp;
        nbTotalRecipes = index.length();
        
        // Without index entries, every cached file except the index is removed
        if (nbTotalRecipes <= 0) {
        	// With no index entries no cached file can be found by getRecipeCacheAtURL, so the
        	// files are removed; the substring test keeps any file whose path contains
        	// "index.txt".
        	File f = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
        	boolean isMkdirSuccessful = f.mkdirs();
        	File[] listingFiles = f.listFiles();
        	// listFiles returns null when the folder is missing or cannot be listed.
        	if (listingFiles != null) {
				for (int i = 0 ; i < listingFiles.length ; i++) {
					if ( ! listingFiles[i].getPath().contains(indexFilename)) {
						listingFiles[i].delete();
					}
				}
        	}
        }
    }
	
	 // Singleton pattern
    public synchronized static RecipeCacheManager getInstance(Context ctx) {
    	// synchronized makes the check-and-create atomic, so only one manager is built; the
    	// Context given on later calls is not used.
    	if (instance == null) {
    		instance = new RecipeCacheManager(ctx);
    	} 
    	return instance;
    }
    
    /**
     * Reads the file written by saveHomeJSONRecipe and returns whatever the loader yields, which
     * may be null.
     */
    public JSONObject getHomeRecipeJSON(Context ctx) { 
    	JSONObject jsonObj = MSaver.getInstance(ctx).getJSONObject(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + HOME_RECIPE_FOLDER + "/" + MConfig.HOME_RECIPES_FILENAME);
    	return jsonObj;
    }
    
    /**
     * Counterpart of saveKidsPhotoJSONRecipe in the home folder.
     */
    public JSONObject getKidsRecipeJSON(Context ctx) {
    	JSONObject jsonObj = MSaver.getInstance(ctx).getJSONObject(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + HOME_RECIPE_FOLDER + "/" + MConfig.KIDS_RECIPES_FILENAME);
    	return jsonObj;
    }
    
    /**
     * Counterpart of saveNewPhotoJSONRecipe in the home folder.
     */
    public JSONObject getNewPhotoRecipeJSON(Context ctx) {
    	JSONObject jsonObj = MSaver.getInstance(ctx).getJSONObject(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + HOME_RECIPE_FOLDER + "/" + MConfig.NEW_PHOTOS_HOME_RECIPES_FILENAME);
    	return jsonObj;
    }
    
    /**
     * Creates the folder if needed and writes jsonObj.toString() as bytes in the platform default
     * charset, replacing any existing file. It returns true only when writing and closing finish
     * without an IOException.
     */
    private boolean writeFile(Context ctx, String folder, String fileName,JSONObject jsonObj) {
        boolean success = false;
        File file; 
        FileOutputStream outstream;
        
        // Create a new folder
		File f = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + folder + "/");
	    boolean isMkdirSuccessful = f.mkdirs();
	    file = new File(f, fileName);
	    
        if ( ! file.equals("")) {
            try {
                ByteArrayInputStream instream = new ByteArrayInputStream(jsonObj.toString().getBytes());
                outstream = new FileOutputStream(file);
                // available() on a ByteArrayInputStream reports every remaining byte, so this
                // single read copies the whole JSON text.
                byte buffer[] = new byte[instream.available()];
                instream.read(buffer);
                outstream.write(buffer);
                instream.close();
                outstream.close();
                success = true;
            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + file, e);
            }
        }
        
        return success;
	}
	
	/**
	 * True for any existing path at that location, whether directory or file.
	 */
	private boolean folderExist(Context ctx, String folder) {
		String fullPath = MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + folder + "/";
		File f = new File(fullPath);
		return f.exists();
	}
	
	/**
	 * Test if a file exists in the recipesCached folder
	 * @param Context ctx
	 * @param String name
	 * @return true : if the file exists or false if it's not
	 */
	private boolean fileExistsInRecipesCached(Context ctx, String name) {
		// Creating the folder here is a side effect of the lookup; the result only reports the
		// file.
		File f = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
		boolean isMkdirSuccessful = f.mkdirs();
		File file = new File(f, name);
		return file.exists();
	}
	
	/**
	 * Remove a file from a folder at the right name
	 * @param ctx
	 * @param folderType : the folder name
	 * @param restOfPath
	 * @return
	 */
	private boolean removeFileFromFolderWithName(Context ctx, String folderType, String restOfPath) {
		// File.delete returns false when nothing was there, so callers use this to drop a stale
		// copy without checking first.
		File f = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + folderType + "/");
		boolean isMkdirSuccessful = f.mkdirs();
		File file = new File(f, restOfPath);
		return file.delete();
	}
	
	/**
	 * getRecipeCacheAtURL
	 * @param Context ctx
	 * @param URL fromUrl
	 * @return
	 */
	public RecipeCacheData getRecipeCacheAtURL(Context ctx, URL _fromUrl, boolean refreshTimer) {
		// The identifier is the text after the last '=': for ".../recipe?id=1234" it is "1234",
		// and the file looked for is "1234.txt". The result is null unless both the file and the
		// index entry exist, and any exception also yields null.
		RecipeCacheData re = null;
		JSONObject j = null;
		try {
			// Extract the recipe identifier from the URL
			String[] split = _fromUrl.toString().split("=");
			// A URL without '=' splits into a single piece and is treated as not cached.
			if (split.length > 1) {
				String identifier = split[split.length - 1];
				String path = identifier + ".txt";
				boolean exists = fileExistsInRecipesCached(ctx, path);
				if (exists && index.has(identifier)) {
					j = index.getJSONObject(identifier);
					// Moving the seen time to now puts the entry first in the listings and last in
					// line for eviction; the index is rewritten to disk on every such call.
					if (refreshTimer) {
						Date today = new Date();
						long todayTimeInterval = today.getTime();	
						j.remove("seeAt");	
						j.put("seeAt", todayTimeInterval);
						updateIndexFileOnDisk(ctx);
					}
					re = new RecipeCacheData(j);
				}
			}
		} catch (Exception e) {}
		return re;
	}
	
	/**
	 * Deletes and rewrites index.txt, and keeps nbTotalRecipes equal to the in-memory entry count
	 * whether or not the write succeeds.
	 */
	private boolean updateIndexFileOnDisk(Context ctx) {
		boolean success = false;
		File f = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
		boolean isMkdirSuccessful = f.mkdirs();
		File file = new File(f, indexFilename);
		if (file.exists()) {
			file.delete();
		}
		if (index != null) {
			nbTotalRecipes = index.length();
			success = writeFile(ctx, RECIPE_FOLDER, indexFilename, index);
		} else {
			nbTotalRecipes = 0;
		}
		return success;
	}
	
	/**
	 * Writes only when the home folder exists, which the constructor ensures; otherwise returns
	 * false and leaves the old file in place.
	 */
	public boolean saveHomeJSONRecipe(Context ctx, JSONObject jsonObj) {
		boolean success = false;
		if (folderExist(ctx, HOME_RECIPE_FOLDER)) {
			// Delete older home recipe file
			removeFileFromFolderWithName(ctx, HOME_RECIPE_FOLDER, MConfig.HOME_RECIPES_FILENAME);
			success = writeFile(ctx, HOME_RECIPE_FOLDER, MConfig.HOME_RECIPES_FILENAME, jsonObj);
		} else {
		}
		return success;
	}
	
	/**
	 * Same replace-whole pattern as saveHomeJSONRecipe, for the kids file.
	 */
	public boolean saveKidsPhotoJSONRecipe(Context ctx, JSONObject jsonObj) {
		boolean success = false;
		if (folderExist(ctx, HOME_RECIPE_FOLDER)) {
			// Delete the older file
			removeFileFromFolderWithName(ctx, HOME_RECIPE_FOLDER, MConfig.KIDS_RECIPES_FILENAME);
			success = writeFile(ctx, HOME_RECIPE_FOLDER, MConfig.KIDS_RECIPES_FILENAME, jsonObj);
		} else {
		}
		return success;
	}
	
	/**
	 * Same replace-whole pattern as saveHomeJSONRecipe, for the new-photos file.
	 */
	public boolean saveNewPhotoJSONRecipe(Context ctx, JSONObject jsonObj) {
		boolean success = false;
		if (folderExist(ctx, HOME_RECIPE_FOLDER)) {
			// Delete the older file
			removeFileFromFolderWithName(ctx, HOME_RECIPE_FOLDER, MConfig.NEW_PHOTOS_HOME_RECIPES_FILENAME);
			success = writeFile(ctx, HOME_RECIPE_FOLDER, MConfig.NEW_PHOTOS_HOME_RECIPES_FILENAME, jsonObj);
		} else {
		}
		return success;
	}
	
	/**
	 * Returns true only when the recipe file is written and an index entry is built for it; any
	 * exception makes it return false.
	 */
	public boolean saveRecipe(Context ctx, Recipe recipe, JSONObject jsonObj) {
		boolean success = false;
		try {
			String identifier = recipe.getIdentifier();
			String path = identifier + ".txt";
			
			if (folderExist(ctx, RECIPE_FOLDER)) {
	            // If we have reach the max, delete an old file
	            if (index.length() >= NB_MAX_CACHE_RECIPE) {
					long timerPerFile = Long.MAX_VALUE;
					long minTimer = Long.MAX_VALUE;
					String idForMinTimer = null;
					Iterator i = index.keys();
					while(i.hasNext()){
						String key = (String)i.next();
						JSONObject tmpJSON = index.getJSONObject(key);
						timerPerFile = tmpJSON.getLong("seeAt");
						if (timerPerFile < minTimer) {
							minTimer = timerPerFile;
							// The entry's "id" field is used as the key to remove; saveRecipe
							// stores each entry under that same identifier.
							idForMinTimer = tmpJSON.getString("id");
						}
					}
					
					// Delete
					removeFileFromFolderWithName(ctx, RECIPE_FOLDER, idForMinTimer + ".txt");
					index.remove(idForMinTimer);
					
					// Persist the updated index
					updateIndexFileOnDisk(ctx);
	            }
	            
				// The old copy for this identifier is removed before the new one is written.
				removeFileFromFolderWithName(ctx, RECIPE_FOLDER, path);
				success = writeFile(ctx, RECIPE_FOLDER, path, jsonObj);
				
				if (success) {
					// Create the JSON and update the index
					RecipeCacheData tmpDataForExistingRecipe = null;
					if (index.has(path)) {
						tmpDataForExistingRecipe = new RecipeCacheData(index.getJSONObject(identifier));
					}
					// A new entry gets both saved and seen times set to now, so a fresh save also
					// counts as a view for ordering and eviction.
					Date today = new Date();
					long todayTimeInterval = today.getTime();
					if (tmpDataForExistingRecipe != null) {
						tmpDataForExistingRecipe.updateDates(todayTimeInterval);
					} else {
						tmpDataForExistingRecipe = new RecipeCacheData(ctx, recipe, todayTimeInterval);
					}
					
					JSONObject j = tmpDataForExistingRecipe.toJSON();
					if (j != null) {
						index.put(identifier, j);
					}
					updateIndexFileOnDisk(ctx);
					// The file may already be on disk even when this ends false, because false
					// here only means no index entry was built.
					success = (j != null);
				}
			}
		} catch (Exception e) {}
		return success;
	}
	
	/**
	 * Get the last recipe seen by a user into the instructions page
	 * @param ctx
	 */
	public ArrayList<RecipeGroup> getEveryLastSeenRecipes(Context ctx) {
		// Returns null when the index has no entries. Otherwise it returns groups in newest-seen
		// order, one per dd/MM/yyyy date in the default time zone.
		ArrayList<RecipeCacheData> re = new ArrayList<RecipeCacheData>();
		ArrayList<RecipeGroup> recipesByGroup = null;
		if (index != null) {
			Iterator i = index.keys(); 
			if (i != null) {
				while(i.hasNext()){
					String key = (String)i.next();
					try {
						re.add(new RecipeCacheData(index.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if ( ! re.isEmpty()) {
					recipesByGroup = new ArrayList<RecipeGroup>();
					// compareTo orders by descending seen time, so entries from the same day sit
					// next to each other.
					Collections.sort(re);
					Iterator iBis = re.iterator();
					String[] variablesName = RecipeVariableNameFromRequest.getVariablesNameFrom("GetRecipeById");
					RecipeGroup currentRecipeGroup = null;
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					String previousStringDate = null;
					while(iBis.hasNext()){
						RecipeCacheData tmpRecipeCacheData = (RecipeCacheData)iBis.next();
						String stringDate = sdf.format(new Date(tmpRecipeCacheData.getSeeAtDate()));
						// A new group starts each time the formatted date changes: entries seen at
						// 10:00 and 08:00 on one day and one the day before give two groups.
						if (previousStringDate == null || (previousStringDate != null && ! previousStringDate.equalsIgnoreCase(stringDate))) {
							currentRecipeGroup = new RecipeGroup(tmpRecipeCacheData.getSeeAtDate());
							try {
								JSONObject tmp = tmpRecipeCacheData.getJSON(ctx);
								// An entry whose file is gone is left out of the list.
								if (tmp == null) {
									// The group just created is not added, and since
									// previousStringDate is not updated, the next entry is
									// compared with the earlier date.
									continue;
								}
								// The stored payload may be wrapped in "data"; the recipe is the
								// first element of its "items" array.
								if (tmp.has("data")) {
									tmp = tmp.getJSONObject("data");
								}
								tmp = tmp.getJSONArray("items").getJSONObject(0);
								currentRecipeGroup.addRecipe(new Recipe(variablesName, tmp));
								// The group joins the result only after its first recipe parses.
								recipesByGroup.add(currentRecipeGroup);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							try {
								JSONObject tmp = tmpRecipeCacheData.getJSON(ctx);
								if (tmp == null) {
									continue;
								}
								if (tmp.has("data")) {
									tmp = tmp.getJSONObject("data");
								}
								tmp = tmp.getJSONArray("items").getJSONObject(0);
								// Later entries from the same day are appended to the current
								// group.
								currentRecipeGroup.addRecipe(new Recipe(variablesName, tmp));
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
						
						previousStringDate = stringDate;
					}
				}
			}
		}
		return recipesByGroup;
	}

	/**
	 * Get the last recipe seen by a user
	 * @param _nbRecipe = the amount of recipe needed (if 0 then it retrieves every last recipes)
	 * @return
	 */
	public ArrayList<Recipe> getLastSeenRecipes(Context ctx, int _nbRecipe) {
		// A _nbRecipe of zero or less returns every entry. Each stored file's JSON is passed to
		// Recipe as read, without the "data"/"items" unwrapping done above.
		ArrayList<RecipeCacheData> re = new ArrayList<RecipeCacheData>();
		ArrayList<Recipe> tmpRecipes = null;
		if (index != null) {
			Iterator i = index.keys(); 
			if (i != null) {
				while(i.hasNext()){
					String key = (String)i.next();
					try {
						re.add(new RecipeCacheData(index.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Collections.sort(re);
				Iterator iBis = re.iterator();
				tmpRecipes = new ArrayList<Recipe>();
				int i2 = 0;
				String[] variablesName = RecipeVariableNameFromRequest.getVariablesNameFrom("GetRecipeById");
				// With ten entries and _nbRecipe 3, the three most recently seen recipes are
				// returned.
				while(iBis.hasNext() && (_nbRecipe <= 0 || i2 < _nbRecipe)){
					RecipeCacheData tmpRecipeCacheData = (RecipeCacheData)iBis.next();
					tmpRecipes.add(new Recipe(variablesName, tmpRecipeCacheData.getJSON(ctx)));
					i2++;
				}
			}
		}
		return tmpRecipes;
	}
	
	/**
	 * Groups the entries by day using the first three tokens of toGMTString (day, month, year), so
	 * days follow GMT rather than the local dd/MM/yyyy used above. The index must be non-null
	 * here.
	 */
	public ArrayList<ArrayList<RecipeCacheData>> getCacheRecipeGroupByDaySortBy() {
		ArrayList<RecipeCacheData> re = new ArrayList<RecipeCacheData>();
		Iterator i = index.keys(); 
		while(i.hasNext()){
			String key = (String)i.next();
			try {
				re.add(new RecipeCacheData(index.getJSONObject(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Collections.sort(re);
		Iterator iBis = re.iterator();
		String currentRealDate = null;
		ArrayList<RecipeCacheData> tmpRecipeArray = null;
		ArrayList<ArrayList<RecipeCacheData>> recipesSortByDate = new ArrayList<ArrayList<RecipeCacheData>>();
		while(iBis.hasNext()){
			RecipeCacheData tmpRecipeCacheData = (RecipeCacheData)iBis.next();
			long sAt = tmpRecipeCacheData.getSeeAtDate();
			Date date = new Date(sAt);
			String dateInString = date.toGMTString();
			String[] array = dateInString.split(" ");
			String realDate = array[0] + " " + array[1] + " " + array[2];
			if (currentRealDate == null || (currentRealDate != null && ! currentRealDate.equalsIgnoreCase(realDate))) {
				currentRealDate = realDate;
				tmpRecipeArray = new ArrayList<RecipeCacheData>();
				recipesSortByDate.add(tmpRecipeArray);
			}
			tmpRecipeArray.add(tmpRecipeCacheData);
		}

		return recipesSortByDate;
	}
	
	/**
	 * Updated on every index write, and every index change in this class is followed by one.
	 */
	public int getAmountOfRecipes() {
		return nbTotalRecipes;
	}
	
	public boolean hasCacheRecipe() {
		return nbTotalRecipes > 0;
	}
	
	/**
	 * One index entry: built from a Recipe when saving, or parsed back from its JSON form; it
	 * sorts newest-seen first.
	 */
	public class RecipeCacheData implements Comparable<RecipeCacheData> {
		// Basic data of Recipe
		private String identifier = null;
		private String jSonPath = null;
		private String thumbnailPath = null;
		private String titre = null;
		private String note = null;
		private String type = null; 
		private String difficulty = null;
		private long savedDate = 0;
        private long seeAtDate = 0;

		
		public RecipeCacheData(Context ctx, Recipe recipe, long todayTimeInterval) {
			
			this.identifier = recipe.getIdentifier();
			// The stored path is absolute under the cache root; getJSON rebuilds the path from the
			// identifier instead of reading this field.
			this.jSonPath = MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/" +  this.identifier + ".txt";
			this.thumbnailPath = new String();
			this.titre = recipe.getTitle();
			this.note = String.valueOf(recipe.getAverageMark());
			this.type = recipe.getDishType();
			this.difficulty = String.valueOf(recipe.getLevel());
			this.seeAtDate = todayTimeInterval;
	        this.savedDate = todayTimeInterval;
		}
		
		/**
		 * Fields are read in order, and the first missing key stops the rest, leaving them null or
		 * 0 after the stack trace is printed.
		 */
		public RecipeCacheData(JSONObject j) {
			try {
				this.identifier = j.getString("id");
				this.jSonPath = j.getString("path");
				this.thumbnailPath = j.getString("thumbnailPath");
				this.titre = j.getString("title");
				this.note = j.getString("note");
				this.type = j.getString("type");
				this.difficulty = j.getString("difficulty");
				this.savedDate = j.getLong("savedAt");
				this.seeAtDate = j.getLong("seeAt");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Compares the milliseconds since savedDate with the constant, 604800000 ms being seven
		 * days; seeing a recipe does not reset this, only saving it does.
		 */
		public boolean getIsOutDated() {
			boolean isOutDated = false;
			Date today = new Date();
			long todayTimeInterval = today.getTime();
			long timeElapsed = (todayTimeInterval - savedDate);
			isOutDated = (timeElapsed > RECIPE_EXPIRATION_TIME_IN_SEC);
			return isOutDated;
		}
		
		/**
		 * Null thumbnail, type and difficulty are stored as empty strings; if any put fails, the
		 * method returns null and saveRecipe skips the index update.
		 */
		public JSONObject toJSON() {
			JSONObject j = new JSONObject();
			try {
				j.put("id", this.identifier);
				j.put("path", this.jSonPath);
				j.put("thumbnailPath", (this.thumbnailPath != null) ? this.thumbnailPath : "");
				j.put("title", this.titre);
				j.put("note", this.note);
				j.put("type", (this.type != null) ? this.type : "");
				j.put("difficulty", (this.difficulty != null) ? this.difficulty : "");
				j.put("savedAt", this.savedDate);
				j.put("seeAt", this.seeAtDate);
				return j;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public void updateDates(long todayTimeInterval) {
			this.savedDate = todayTimeInterval;
			this.seeAtDate = todayTimeInterval;
		}
		
		public JSONObject getJSON(Context ctx) {
			return MSaver.getInstance(ctx).getJSONObject(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/" + identifier + ".txt");
		}

		/**
		 * Descending order: the larger seen time sorts first, and equal times compare as 0.
		 */
		public int compareTo(RecipeCacheData another) {
			return (this.seeAtDate < another.seeAtDate) ? 1 : ((this.seeAtDate > another.seeAtDate) ? -1 : 0);
		}
		
		public long getSeeAtDate() {
			return this.seeAtDate;
		}
		
		// Basic getter
		public Integer getAverageMark() {
			// note comes from String.valueOf of the mark, and Integer.valueOf throws
			// NumberFormatException unless it holds an integer string.
			return (this.note == null) ? 0 : Integer.valueOf(this.note);
		}
		
		public Integer getAmountOfRate() {
			return 0;
		}
		
		public String getTitle() {
			return new String(this.titre);
		}
		
		public String getDishType() {
			return (this.type == null) ? "" : new String(this.type);
		}
		
		public String getIdentifier() {
			return new String(this.identifier);
		}
		
		public String getThumbnailURLString() {
			return new String(this.thumbnailPath);
		}
	}
	
	/**
	 * One day's recipes in the order they were added, with the date of the first entry that opened
	 * the group.
	 */
	public class RecipeGroup {
		public Date regroupByDate = null;
		public ArrayList<Recipe> recipes = null;
		
		public RecipeGroup(long dateInMilisecond) {
			regroupByDate = new Date(dateInMilisecond);
			recipes = new ArrayList<Recipe>();
		}
		
		public boolean addRecipe(Recipe recipeToAdd) {
			boolean isAdded = recipes.add(recipeToAdd);
			if (isAdded) {
				// nbElement belongs to the outer manager, so this counts recipes added across all
				// groups, while getNbElement returns only this group's list size.
				nbElement++;
			}
			return isAdded;
		}
		
		public Date getDate() {
			return new Date(regroupByDate.getTime());
		}
		
		public int getNbElement() {
			return recipes.size();
		}
		
		public Recipe getRecipe(int position) {
			// The bound checked is that combined count, so a position past this list's end but
			// below it reaches recipes.get, and a negative position also reaches get.
			return (recipes != null && nbElement > 0 && position < nbElement) ? recipes.get(position) : null;
		} 
	}
	
	@Override
	public void finalize() {
		// Drops the in-memory index when the manager is finalized; the file on disk is kept.
		index = null;
	}
	
	// Singleton pattern
    public static void freeInstance() {
    	// The next getInstance call builds a new manager, reloading the index from disk and
    	// rerunning the empty-index cleanup.
    	instance = null;
    }
}
