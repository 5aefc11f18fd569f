/*
 * Startup screen that fetches the home recipe list, preloads the first home pictures on a worker
 * thread, may fetch the signed-in user's recipes, then opens the home screen and finishes. The
 * sSState field selects what endOperation(RequestTask) does: HOME handles the recipe list, while
 * RECIPES and any other state go home. The no-argument endOperation runs after preloading and
 * either starts a recipes request through AuthentificationHelper, whose success returns through
 * authentificationSucceeded, or goes home directly.
 */
package com.calvifen.marmiton.tablet;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.backgroundtasks.HomeRecipeListTask;
import com.calvifen.marmiton.tablet.backgroundtasks.PicturesDownloaderTask;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.common.MInternalCache;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.datas.Recipe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashScreenActivity extends Activity 
                                  implements RequestTaskDelegate, AuthentificationHelperDelegate, PicturesDownloaderTask.PicturesDownloaderTaskDelegate {
    
    private RequestTask currentTask = null;
    private AuthentificationHelper connection = null;
    /**
     * Starts at NONE, is set to HOME before the first task, then to RECIPES once the user-recipe
     * request begins.
     */
    private SplashScreenState sSState = SplashScreenState.NONE;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        this.sSState = SplashScreenState.HOME;
        this.connection = new AuthentificationHelper(this, this);
        // Creates the shared saver with the application context before the worker thread uses it.
        MSaver.getInstance(this.getApplicationContext());
        this.currentTask = new HomeRecipeListTask(this, this, 
                MConfig.getInstance(this).getHomeRecipeURL());
        this.currentTask.execute();
    }
    
    @Override
    public void endOperation(RequestTask task) {
        switch (this.sSState) {
            case HOME:
                // The home list is stored in MCommon only when the task returned content; the
                // worker thread below also handles a null list.
                final ArrayList<Recipe> recipes = (ArrayList<Recipe>)task.getContent();
                if (task != null && task.getContent() != null) {
                    MCommon.getInstance(this).setHomeRecipes(this, recipes);
                }
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // With no recipes, the thread goes straight to the next step.
                        if(recipes != null){
	                    	final int len = recipes.size();
	                    	InputStream is = null;
	                    	Recipe r;
	                    	// Only the first recipes are preloaded, up to
	                    	// MConfig.NB_HOME_RECIPE_TO_PRELOAD and never past the end of the
	                    	// list; for example, with 3 recipes and a larger limit the loop runs 3
	                    	// times.
	                    	for(int i = 0; i < MConfig.NB_HOME_RECIPE_TO_PRELOAD && i < len; i++){
	                    		r = recipes.get(i);
	                    		if(r != null){
	                    			final Drawable d;
	                    			String recipeIdentifier = r.getIdentifier();
	                    			// If we don't have the picture we download it
	                                if (!MSaver.getInstance(SplashScreenActivity.this.getApplicationContext()).hasExternalStoragePublicPicture(recipeIdentifier, MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN)) {
	                                    try{
	                                    	// A picture missing from storage is downloaded from
	                                    	// the recipe's home picture URL, decoded and saved as
	                                    	// a bitmap under the recipe identifier; it is not put
	                                    	// in MInternalCache.
	                                    	DefaultHttpClient httpClient = new DefaultHttpClient();
	                        				HttpGet request = new HttpGet(r.getHomePictureURLPath());
	                        				HttpResponse response = httpClient.execute(request);
	                        				is = response.getEntity().getContent();
	                        				// Decoding returns null for unreadable data, and then
	                        				// nothing is saved.
	                        				d = Drawable.createFromStream(is, "src");
	                        				if(d != null){
	                            				MSaver.getInstance(SplashScreenActivity.this.getApplicationContext()).saveToSDCard(SplashScreenActivity.this.getApplicationContext(), ((BitmapDrawable)d).getBitmap(), recipeIdentifier, MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN);
	                        				}
	                                    }catch(IOException e){
	                        				e.printStackTrace();
	                        			}finally{
	                            			// The stream is closed and reset for each recipe, so
	                            			// the shared variable starts empty for the next
	                            			// iteration.
	                            			if(is != null){
	                            				try {
													is.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
	                            				is = null;
	                            			}
	                            		}
	                                } else {
	                                    // Get directly the picture from the cache -> faster to load
	                                    d = Drawable.createFromPath(MSaver.getInstance(SplashScreenActivity.this.getApplicationContext()).getPictureCachedFilePath(recipeIdentifier, MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN));
	                                    // Pictures already on storage are decoded from their
	                                    // cached path and kept in memory for the home screen.
	                                    MInternalCache.addHomePictures(r.getIdentifier(), d);
	                                }
	                    		}
	                    	}
	                    	// Runs on the worker thread once preloading ends and moves on to
	                    	// authentication.
	                    	SplashScreenActivity.this.endOperation();
                    	}else{
                    		SplashScreenActivity.this.endOperation();
	                    }
                    }
                };
                // The Smart ad identifiers are handed to the application right after the thread
                // starts, without waiting for preloading.
                t.start();
                ((MarmitonTabApplication)this.getApplicationContext()).setSmartAdId(task.getSmartAdIdentifiersV2());
                
                break;
            case RECIPES :
                // Reached through authentificationSucceeded once the user's recipes have been
                // retrieved.
                this.loadHomeScreenApplication();
                break;
            default:
                this.loadHomeScreenApplication();
                break;
        }
    }
    
    private void loadHomeScreenApplication(){
         this.startActivity(MIntent.goToHome(this));
         this.finish();
    }
    
    @Override
    public void authentificationSucceeded(AuthentificationHelper aH) {
        // Passes null as the task; in the RECIPES state the switch goes home without touching it.
        this.endOperation(null);
    }
    
    @Override
    public void authentificationFailed(AuthentificationHelper aH, String msgException) { }
    
    @Override
    public void authentificationCancel(AuthentificationHelper aH) { }

    @Override
    public void disconnectionSucceeded(AuthentificationHelper aH) { }

    @Override
    public void endOperation() {
        // When authentificate returns true, the state switches to RECIPES before the request, so
        // its callback lands in the right branch; otherwise the home screen opens at once.
        if (this.connection.authentificate() == true) {
            this.sSState = SplashScreenState.RECIPES;
            this.connection.retrieveMyRecipes(true);
        } else {
            this.loadHomeScreenApplication();
        }
    }
	
	/**
	 * Steps of the startup sequence, read by endOperation(RequestTask).
	 */
	public enum SplashScreenState {
        NONE,
        HOME,
        RECIPES,
        INGREDIENTS
    }
}
