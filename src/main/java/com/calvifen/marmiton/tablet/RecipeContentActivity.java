/*
 * Shows one recipe's text, taken from the launching intent, and for brand recipes a sponsor block
 * whose logo and name lead to other screens. onCreate does all the work: it reads the intent
 * extras once, fills the text view, then either shows the brand layout and wires two click
 * listeners or hides it. The logo listener opens WebViewActivity on the brand URL, and the name
 * listener opens SearchActivity for the author. Both listeners capture final locals from onCreate,
 * so they use the extras as they were when the screen was created. The other lifecycle overrides
 * only pass through to the superclass.
 */
package com.calvifen.marmiton.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.ga.AnalyticsTracker;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.utils.UrlGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;

public class RecipeContentActivity extends Activity {
    
    /**
     * Cost and level name lists from the shared MCommon instance, filled in onCreate and null
     * until then.
     */
    protected ArrayList<String> costValue = null;
    protected ArrayList<String> difficultyValue = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recipe_content);
        
        // Common
        this.costValue = MCommon.getInstance(this).getCostName();
        this.difficultyValue = MCommon.getInstance(this).getLevelNames();
        
        Intent intent = this.getIntent();
        // If intent exist
        if (intent != null) {
            // recipeContent
            String recipeContent = intent.getStringExtra("RecipeContent");
            // Brand extras default to false or null when absent; the brand block is shown only
            // when this flag is true.
            boolean isBrandRecipe = intent.getBooleanExtra("isBrandRecipe", false);
            // Declared final because the click listeners below capture them.
            final String brandName = intent.getStringExtra("brandName");
            String brandLogo = intent.getStringExtra("brandLogo");
            final String brandUrl = intent.getStringExtra("brandUrl");
            final String author = intent.getStringExtra("author");
            
            // If recipeContent exist
            if (recipeContent != null) {
                // The text arrives with HTML line breaks, and a TextView given a plain String does
                // not interpret markup, so each literal "<br>" becomes a newline; for example
                // "Step 1<br>Step 2" shows on two lines.
                recipeContent = recipeContent.replace("<br>", "\n");

                TextView recipeContentTextview = (TextView)this.findViewById(R.id.recipeContentTextview);
                // If recipeContentTextview exist
                if (recipeContentTextview != null) {
                    recipeContentTextview.setText(recipeContent);
                }
                recipeContentTextview.setVisibility(View.VISIBLE);
            }
            // If it is a brand recipe
            if (isBrandRecipe) {
            	this.findViewById(R.id.layout_brand).setVisibility(View.VISIBLE);
                final TextView brandNameTextview = ((TextView)this.findViewById(R.id.text_brand));
                // The label is the sponsored-recipes string, a space, then the brand name; a
                // missing name shows as "null" through string concatenation.
                brandNameTextview.setText(this.getString(R.string.all_sponsorized_recipes) + " " + brandName);
                // The shared Universal Image Loader loads the logo asynchronously, using brandLogo
                // as the image URI.
                ImageLoader.getInstance().displayImage(brandLogo, ((ImageView)this.findViewById(R.id.image_brand)));
                
                this.findViewById(R.id.image_brand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Analytics errors are caught and printed, so a tracking failure does not
                        // stop the brand page from opening.
                        try {
                            AnalyticsTracker.sendEvent(RecipeContentActivity.this, "recipe-sheet-tapped", "brand-logo-selected-"+brandName, "others");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        
                        
                        Intent i = new Intent(RecipeContentActivity.this, WebViewActivity.class);
                        // link to webview
                        i.putExtra("webview_url", brandUrl);
                        // The web view type travels as the enum ordinal, so the receiver must map
                        // it back using the same order of DrawerVirtualEnum.
                        i.putExtra("webview_type", DrawerVirtualEnum.FULL_WEBVIEW.ordinal());
                        // go to it
                        RecipeContentActivity.this.startActivity(i);
                    }
                });
                
                this.findViewById(R.id.text_brand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AnalyticsTracker.sendEvent(RecipeContentActivity.this, "recipe-sheet-tapped", "brand-recipes-selected-"+brandName, "user-recipes-list");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        
                        // The generated URL only gates the navigation: when it is null nothing
                        // happens, and only the author name is passed on.
                        URL url = UrlGenerator.getUserRecipesURL(author);
                        if (url != null) {
                            Intent intent = new Intent(RecipeContentActivity.this, SearchActivity.class);

                            Bundle bundle = new Bundle();
                            // The author goes in twice under the same key, once through the bundle
                            // and once directly, and both writes hold the same value.
                            bundle.putString("author", author);
                            intent.putExtras(bundle);
                            intent.putExtra("author", author);

                            RecipeContentActivity.this.startActivity(intent);
                        }
                    }
                });
            } else {
            	this.findViewById(R.id.layout_brand).setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Requests a garbage collection before the superclass tears down the activity.
        System.gc();
        super.onDestroy();
    }
}
