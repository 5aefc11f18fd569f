/*
 * Shows the page named by the "url" extra in a WebView that stays hidden, with a progress bar
 * shown, until loading reports 100 percent. Link taps in the page are not followed, and load
 * errors appear as a toast with their description. The action bar carries a search view and menu
 * entries for advanced search and home. When Batch is enabled in the application, lifecycle events
 * are passed to it, and the user profile gets the device locale and the pseudo from
 * AuthentificationHelper.
 */
package com.calvifen.marmiton.tablet;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.batch.android.Batch;
import com.batch.android.BatchUserProfile;

import java.util.Locale;

public class FacebookWebviewActivity extends Activity{

	private WebView webview = null;
	private ProgressBar pBar = null;
	
	private SearchView searchView = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		webview = (WebView) findViewById(R.id.webView);
		pBar = (ProgressBar) findViewById(R.id.webview_progressBar);
			
		final Intent i = getIntent();

		if (webview != null) {
			webview.getSettings().setJavaScriptEnabled(true);
			
			WebChromeClient webClient = new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Only a full 100 shows the page; the progress bar becomes invisible, not
					// gone, so it keeps its space in the layout.
					if(progress == 100) {
						webview.setVisibility(View.VISIBLE);
						pBar.setVisibility(View.INVISIBLE);
					}
				}
			};
			WebViewClient mClient = new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(FacebookWebviewActivity.this, "Oups! "+description, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true for every URL keeps the WebView on the first page it loaded;
					// tapped links go nowhere.
					return true;
				}
			};
						
			webview.setWebChromeClient(webClient);
			webview.setWebViewClient(mClient);
			// Hidden here so a half-loaded page is not seen until the 100 percent callback.
			webview.setVisibility(View.INVISIBLE);
			
			String mUrl = i.getStringExtra("url");
			
			// Without a non-empty url extra, nothing loads and the WebView stays hidden.
			if (mUrl != null && !mUrl.isEmpty()) {
				webview.loadUrl(mUrl);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean retour = false;
		
		MenuInflater menuInflater = getMenuInflater();
		// Any failure while building the menu, such as a null action bar, is swallowed and false
		// is returned, so no menu is shown.
		try {
			menuInflater.inflate(R.menu.action_bar_webview, menu);
			searchView = (SearchView) menu.findItem(R.id.webview_action_bar_search).getActionView();
			OnMarmitonSearchListener.setSearchViewProperty(this, searchView);

			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.show();
			retour = true;
		} catch(Exception e) { }
		
		return retour;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item == null) return false;
		
		switch (item.getItemId()) {
			case R.id.webview_advanced_search :
				startActivity(MIntent.goToSearch(this));
				break;
			case android.R.id.home :
				startActivity(MIntent.goToHome(this));
				break;
			default :
				// Items not handled above go to the default handling, and its result is returned.
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume with the current searchView, which stays null until
		// onCreateOptionsMenu has run.
		OnMarmitonSearchListener.getInstance(this, searchView);
		final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(mgr != null && searchView != null) {
			mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onStop() {
		// The same application flag guards Batch in onStart, onStop, onNewIntent and onDestroy, so
		// Batch's start and stop calls stay paired.
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onStop(this);
		}
		super.onStop();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
        	Batch.onStart(this);
	        BatchUserProfile userProfile = Batch.getUserProfile();
	        if (userProfile != null) {
	    		userProfile.setLanguage(Locale.getDefault().getLanguage());
	    		userProfile.setRegion(Locale.getDefault().getCountry());
	            String userPseudo = AuthentificationHelper.getPseudo();
	            // The user's pseudo is used as the Batch custom id.
	            userProfile.setCustomID(userPseudo);
	        }
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
    		Batch.onNewIntent(this, intent);
    	}
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
    		Batch.onDestroy(this);
    	}
		
		webview.stopLoading();
		// Views are stopped and released before super.onDestroy; nothing after this point may use
		// these fields.
		webview = null;
		pBar = null;
        searchView = null;
		System.gc();
		
		super.onDestroy();
	}
}
