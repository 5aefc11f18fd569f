/*
 * Shows the page a push notification points to and hands navigation back to the rest of the app.
 * onCreate loads the "news" extra into a WebView with file and content access off, but only when
 * it is an http or https URL. It reports the message ID through MConfig and then blanks that
 * extra. The action bar offers search, home, history and the cookbook. The cookbook requires login
 * through AuthentificationHelper, whose delegate callbacks open it once login succeeds. Back goes
 * to the home screen if MCommon says it has not been loaded yet.
 */
package com.calvifen.marmiton.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.Toast;

import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperState;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;

public class MessageReceivedActivity extends Activity implements AuthentificationHelperDelegate 
{

    private WebView notifWebView = null;
    private SearchView searchView = null;
    /**
     * Created in onCreate with this activity as both context and delegate; its state tells the
     * callbacks why a login was started.
     */
    protected AuthentificationHelper authentification = null;

    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        authentification = new AuthentificationHelper(this, this);
        Bundle extras = getIntent().getExtras();

        notifWebView = (WebView) findViewById(R.id.webview);

        // JavaScript runs, but saved passwords, form data, zoom and file or content URLs are all
        // disabled.
        WebSettings webSettings = notifWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);

        String newsUrl = extras.getString("news");
        // Any other scheme, or no URL at all, leaves the WebView blank.
        if (isWebUrl(newsUrl)) {
            notifWebView.loadUrl(newsUrl);
        }

        if (getIntent() != null) {
        	String messageID = getIntent().getStringExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY);
        	if (messageID != null && !messageID.equals("")) {
        		MConfig.getInstance(MessageReceivedActivity.this).sendCallBackNotificationURL(messageID);
        	}
        	// The ID is overwritten with an empty string, so any later read of this Intent object
        	// skips the callback.
        	getIntent().putExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY, "");
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        boolean bool = true;
        
        // Any failure while inflating or configuring the menu leaves searchView null and returns
        // false, so no menu is shown.
        try {
            // inflate menu
            menuInflater.inflate(com.calvifen.marmiton.tablet.R.menu.action_bar_message_receiver, menu);
            
            // get searchview
            searchView = (SearchView) menu.findItem(com.calvifen.marmiton.tablet.R.id.message_receiver_action_bar_search).getActionView();
            
            // set parameters
            OnMarmitonSearchListener.setSearchViewProperty(this, searchView);
            
        } catch (Exception e) {
            searchView = null;
            bool = false;
        }
        
        return bool;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the shared search listener on each resume, then hides the soft keyboard
        // only when a search view exists.
        OnMarmitonSearchListener.getInstance(this, searchView);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null && searchView != null) {
            mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool = true;
        if (item == null) {
            bool = false;
        } else {
            Intent i = null;
            switch (item.getItemId()) {
	            // home
	            case com.calvifen.marmiton.tablet.R.id.goto_home:
	                // Goes to HomeActivity in a new task, clearing the activities above it, and
	                // finishes this one.
	                i = new Intent(this, HomeActivity.class);
	                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(i);
	                finish();
	                break;
	
	            case android.R.id.home:
	                // clean up flags
	                i = MIntent.goToHome(this);
	                // Unlike goto_home, this path clears the activities above home but does not
	                // finish this activity explicitly.
	                i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(i);
	                break;
	
	            // login
	            case com.calvifen.marmiton.tablet.R.id.message_receiver_my_cookbook:
	                // When already logged in, the cookbook opens directly. Otherwise the state is
	                // marked so authentificationSucceeded opens it after login.
	                if (authentification.authentificate() == true) {
	                    startActivity(MIntent.goToMyCookBook(this));
	                }
	                else {
	                    authentification.setloginFromCookbookState();
	                    authentification.showLoginDialog();
	                }
	                break;
	
	            case com.calvifen.marmiton.tablet.R.id.message_receiver_historical:
	                startActivity(MIntent.goToHistorical(this));
	                break;
	
	            default:
	                // Unhandled items fall back to the framework's result.
	                bool = super.onOptionsItemSelected(item);
	        }
        }
        
        return bool;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bool = true;
        Intent i = null;
        
        // home has not been loaded yet
        if (keyCode == KeyEvent.KEYCODE_BACK && MCommon.homeHasBeenLoaded == false) {
            // Back is consumed here (bool stays true), so the default back handling does not run
            // and the user lands on home.
            i = MIntent.goToHome(this);
            i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        
        else {
            bool = super.onKeyUp(keyCode, event);
        }
        
        return bool;
    }
    
    @Override
    public void authentificationCancel(AuthentificationHelper aH) {
    }
    
    @Override
    public void authentificationSucceeded(AuthentificationHelper aH) {
        aH.dismissProgressiveDialog();
        
        Toast.makeText(this, R.string.connection_ok, Toast.LENGTH_SHORT).show();
        // The cookbook opens only if the login was started from the cookbook menu item.
        if (authentification.getCurrentState() == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK) {
            startActivity(MIntent.goToMyCookBook(this));
        }
    }

    @Override
    public void authentificationFailed(AuthentificationHelper aH, String msgException) {
        // The progress dialog is closed on failure as well; the error dialog appears only when
        // there is a message.
        aH.dismissProgressiveDialog();

        if (msgException != null) {
            AuthentificationHelper.showExceptionDialog(this, msgException);
        }
    }

    @Override
    public void disconnectionSucceeded(AuthentificationHelper aH) {
    }
}
