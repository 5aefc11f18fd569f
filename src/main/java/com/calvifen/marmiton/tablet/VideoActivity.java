/*
 * Plays one video taken from the launching intent's bundle, shows the bundle's other videos in a
 * grid, and lets the user switch playback to any of them. It also hosts menu actions for sharing,
 * search, history, home and a cookbook that needs login. onCreate reads the bundle and wires the
 * views. The first onResume afterwards picks the quality, prepares and starts the video. Later
 * resumes reload the URI and seek to the position that onPause saved under "videoCurrentPosition"
 * in the user-info preferences. That key is cleared on creation and on each grid switch so a new
 * video starts from zero, and Batch calls run only when the application enables Batch.
 */
package com.calvifen.marmiton.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperState;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.common.SocialSharing;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.datas.Video;
import com.calvifen.marmiton.tablet.listadapter.OtherVideoGridListAdapter;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.utils.DelayedImageView;
import com.calvifen.marmiton.tablet.utils.SmartAdServerAction;
import com.batch.android.Batch;
import com.batch.android.BatchUserProfile;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Locale;

public class VideoActivity extends Activity implements AuthentificationHelperDelegate, SocialSharing.FacebookSharer{

	/**
	 * Static, so it is shared by every instance of this activity; it is assigned once from the
	 * user-info preferences and onResume writes the VIDEO_FORMAT flag into it.
	 */
	protected static SharedPreferences videoSettings = null;
	protected VideoView videoView = null;
	protected MediaController mController = null;
	protected String videoHD = null;
	protected String videoSD = null;
	protected String posterHD = null;
	protected String posterSD = null;
	protected DelayedImageView posterDownloader = null;
	protected RadioButton sdRadioButton = null;
	protected RadioButton hdRadioButton = null;
	protected Video currentVideo = null;
	/**
	 * True from onCreate until the first onResume, which uses it to prepare playback from scratch
	 * instead of reloading and seeking.
	 */
	private boolean comeFromInitialization = false;
	protected ArrayList<Video> otherVideo = null;
	protected TextView videoTitle = null;
	protected GridView gridView = null;
	protected ProgressBar pBar = null;
	protected SearchView searchView = null;
	protected AuthentificationHelper authenticate = null;
	protected OtherVideoGridListAdapter vAdapter = null;
	protected FrameLayout videoViewFrameLayout = null;
	/**
	 * Null until the first onResume sets it to true; prepareVideo unboxes it, so that onResume
	 * must run before prepareVideo is called.
	 */
	private Boolean displayHD = null;
	/**
	 * The bundle's other videos plus the current one; the grid handler rebuilds otherVideo from it
	 * minus the tapped video, so the grid lists every video except the one playing.
	 */
	private ArrayList<Video> allVideo = null;
	/**
	 * Makes the grid handler ignore a click that arrives while it is still running; it is set and
	 * cleared within the same call.
	 */
	private boolean loadingVideo = false;

	//Smart ad server
	private String smartIds[] = {"7749",
			"7748",
			"7750",
			"16231",
			"7747",
			"371304",
			"375133",
			"51493",
			"isoffice;",
			"0",
			"smart"
	};

	// Smart ad server
	private SmartAdServerAction sasAction; 
	protected LinearLayout videoLayout = null;
	/**
	 * Set by onRestart and read by onResume to choose between loadAdWakeUp and loadAd, then reset.
	 */
	private boolean wakeUp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		// SMART AD SERVER
		sasAction = new SmartAdServerAction(this);
		sasAction.setSmartIds(smartIds);
		// Drops any position stored by an earlier playback, so the next seek in onResume cannot
		// land inside a different video.
		SharedPreferences prefs = this.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(prefs.contains("videoCurrentPosition")){
			editor.remove("videoCurrentPosition");
			editor.commit();
		}
		authenticate = new AuthentificationHelper(this, this);
		comeFromInitialization = true;
		// Only the first instance assigns it; later instances reuse the same object.
		if(videoSettings == null)
			videoSettings = getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
		
		videoView = (VideoView) findViewById(R.id.VideoView);
		videoViewFrameLayout = (FrameLayout) findViewById(R.id.VideoViewFrameLayout);
		videoTitle = (TextView) findViewById(R.id.VideoTitle);
		
		if (videoTitle != null)
			videoTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa 700.ttf"));
		
		pBar = (ProgressBar) findViewById(R.id.video_progressBar);
		posterDownloader = (DelayedImageView) findViewById(R.id.poster_imageview);
		
		// Expects the keys "video" and "other". Without the bundle, currentVideo stays null, so
		// onResume neither prepares nor seeks, and only the title is emptied.
		Bundle bundle = getIntent().getBundleExtra("bundleVideoInfo");
		if (bundle != null){
			currentVideo = (Video) bundle.get("video");
			if (videoTitle!=null)
				videoTitle.setText(currentVideo.getTitle());
			videoHD = currentVideo.getVideoHDURL();
			videoSD = currentVideo.getVideoSDURL();
			posterHD = currentVideo.getPosterHDURL();
			posterSD = currentVideo.getPosterSDURL();

			// Liste des videos liees
			otherVideo = (ArrayList<Video>) bundle.get("other");
			// Example: "other" holds A and B and the current video is C, so allVideo becomes [A,
			// B, C].
			allVideo = new ArrayList<Video>();
			allVideo.addAll(otherVideo);
			allVideo.add(currentVideo);
			gridView = (GridView) findViewById(R.id.video_gridview);
			// The grid and its click handler are set up only when the layout has a grid and at
			// least one other video exists; otherwise the user cannot switch videos.
			if(gridView != null && otherVideo.size()>0)
			{
				vAdapter = new OtherVideoGridListAdapter(this,R.layout.video_thumbnail_grid_cell, otherVideo, true);
				gridView.setAdapter(vAdapter);
				gridView.setVisibility(View.VISIBLE);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (loadingVideo || otherVideo == null || otherVideo.size() == 0) {
							return;
						}
						AnalyticsTracker.sendScreen(VideoActivity.this, "video", "6");
						loadingVideo = true;
						Video currentV = otherVideo.get(position);
						sasAction.loadAd(); // On relance une pub
						if (currentV != null) {
							videoView.stopPlayback();
							currentVideo = currentV;
							// Example: allVideo is [A, B, C] and C is playing; tapping B at
							// position 1 gives otherVideo [A, C]. The tapped object is one of
							// allVideo's own references, so remove finds it.
							otherVideo = new ArrayList<Video>(allVideo.size());
							for (Video item : allVideo)
								otherVideo.add(item);
							otherVideo.remove(currentVideo);
							// The old adapter is detached before the new list is attached, so the
							// grid only ever shows the rebuilt list.
							gridView.setAdapter(null);
							vAdapter = new OtherVideoGridListAdapter(VideoActivity.this,R.layout.video_thumbnail_grid_cell, otherVideo, true);
							gridView.setAdapter(vAdapter);
							if (videoTitle!=null)
								videoTitle.setText(currentVideo.getTitle());
							SharedPreferences prefs = VideoActivity.this.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							if(prefs.contains("videoCurrentPosition")){
								editor.remove("videoCurrentPosition");
								editor.commit();
							}
							if (pBar != null)
								pBar.setVisibility(View.VISIBLE);
							
							posterHD = currentVideo.getPosterHDURL();
							posterSD = currentVideo.getPosterSDURL();
							videoHD = currentVideo.getVideoHDURL();
							videoSD = currentVideo.getVideoSDURL();
							// Quality follows displayHD from the first onResume. The prepared and
							// error listeners installed there stay on the same VideoView, so the
							// progress bar and poster hide again once this video is ready.
							prepareVideo();
							videoView.start();
						}
						loadingVideo = false;
					}
				});
			}
		}else{
			if (videoTitle != null)
				videoTitle.setText("");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;

		if (item != null) {
			switch (item.getItemId()) {
			case android.R.id.home:
				startActivity(MIntent.goToHome(this));
				returnValue = true;
				break;
			case R.id.goto_home:
				Intent homeIntent = new Intent(this, HomeActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeIntent);
				finish();
				returnValue = true;
				break;
			case R.id.video_action_bar_facebook:
				if (videoView!=null){
					videoView.pause();
				}
				SocialSharing.getInstance(this).shareFacebookContent(this);
				returnValue = true;
				break;
			case R.id.video_action_bar_email:
				Intent messIntent = new Intent(Intent.ACTION_SEND);
				messIntent.setType("text/html");
				// The resource text must split on "-" into at least three parts: the title goes
				// after the first part, the document URL after the second, and any fourth part is
				// dropped. Example: "A-B-C" gives "A" + title + "B" + url + "C".
				String[] splitMsg = this.getString(R.string.email_share_text).split("-");
				String msg = splitMsg[0] + currentVideo.getTitle() + splitMsg[1] + currentVideo.getDocumentUrl() + splitMsg[2];
				messIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				messIntent.putExtra(Intent.EXTRA_SUBJECT, currentVideo.getTitle());
				startActivity(Intent.createChooser(messIntent, this.getString(R.string.share_with)));
				returnValue = true;	
				break;
			case R.id.video_advanced_my_cookbook:
				// When the user is not logged in, the helper is put in the cookbook-login state,
				// so authentificationSucceeded opens the cookbook after a successful login.
				if(!authenticate.authentificate()){
					authenticate.setloginFromCookbookState();
					authenticate.showLoginDialog();
				}else
					startActivity(MIntent.goToMyCookBook(this));
				returnValue = true;
				break;
			case R.id.video_advanced_search:
				startActivity(MIntent.goToSearch(this));
				returnValue = true;
				break;
			case R.id.video_historical:
				startActivity(MIntent.goToHistorical(this));
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
			}	
		}
		return returnValue;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		boolean reponse = false;

		try {
			menuInflater.inflate(R.menu.action_bar_video, menu);
			searchView = (SearchView) menu.findItem(R.id.video_action_bar_search).getActionView();
			// Looks up the platform's own search text view by resource name in order to colour it
			// white. Any exception leaves searchView null and returns false, which keeps the menu
			// from being shown.
			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			TextView searchText = (TextView) searchView.findViewById(id);
			searchText.setTextColor(Color.WHITE);
			if (searchView != null) {
				searchView.setOnQueryTextListener(OnMarmitonSearchListener.getInstance(this, searchView));
			}
			reponse = true;
		} catch (Exception e) {
			searchView = null;
			reponse = false;
		}
		
		return reponse;
	}
	
	//BATCH
	@Override
	protected void onStop(){
		// Stopping playback here releases the player, which is why a later onResume sets the URI
		// again instead of just restarting it.
		if(MarmitonTabApplication.getInstance().isBatchEnable())
			Batch.onStop(this);
		if(videoView!=null)
			videoView.stopPlayback();
		super.onStop();
	}

	//BATCH
	@Override
	protected void onNewIntent(Intent intent){
		if(MarmitonTabApplication.getInstance().isBatchEnable())
			Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}
	
	//BATCH
	@Override
	protected void onStart(){
		super.onStart();
		if(MarmitonTabApplication.getInstance().isBatchEnable())
		{
			Batch.onStart(this);
			BatchUserProfile profile = Batch.getUserProfile();
			if (profile!=null){
				profile.setLanguage(Locale.getDefault().getLanguage());
				profile.setRegion(Locale.getDefault().getCountry());
				// The logged-in user's pseudo becomes the Batch custom id; the language and region
				// come from the default locale.
				String userPseudo = AuthentificationHelper.getPseudo();
				profile.setCustomID(userPseudo);
			}
		}
	}
	
	// when you wake up
	@Override
	protected void onRestart() {
		super.onRestart();
		wakeUp  = true;
	}
	
	@Override
	protected void onDestroy() {

		if(MarmitonTabApplication.getInstance().isBatchEnable())
			Batch.onDestroy(this);
		// Releases the ad helper and nulls the view and video references so they are not kept
		// after the activity ends.
		sasAction.onDestroy();
		sasAction = null;
		videoView = null;
		mController = null;
		videoHD = null;
		videoSD = null;
		sdRadioButton = null;
		hdRadioButton = null;
		currentVideo = null;
		comeFromInitialization = false;
		if (otherVideo != null){
			otherVideo.clear();
			otherVideo = null;
		}
		if (videoTitle != null)
			videoTitle.setKeepScreenOn(false);
		videoTitle = null;
		gridView = null;
		pBar = null;
		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keep-screen-on flag is only held while the activity is in the foreground; onResume
		// sets it again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(videoView != null){
			videoView.pause();
			// Position in milliseconds, stored so that the next onResume can seek back to it after
			// onStop has stopped playback.
			int currentPosition = videoView.getCurrentPosition();
			SharedPreferences prefs = this.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			if(prefs.contains("videoCurrentPosition")){
				editor.remove("videoCurrentPosition");
				editor.commit();
			}
			editor.putInt("videoCurrentPosition", currentPosition);
			editor.commit();
		}
	}
	
	private void prepareVideo(){
		String posterURL = null;
		// The HD poster is preferred. An empty string or the text "null" counts as missing, and if
		// neither URL is usable no download starts.
		if (posterHD != null && !posterHD.equalsIgnoreCase("") && !posterHD.equalsIgnoreCase("null"))
			posterURL = posterHD;
		else if (posterSD != null && !posterSD.equalsIgnoreCase("") && !posterSD.equalsIgnoreCase("null"))
			posterURL = posterSD;
		// Shows the default drawable first; when a poster URL exists the download replaces it
		// through the soft reference.
		posterDownloader.setImageDrawable(getResources().getDrawable(R.drawable.video_marmiton_org));
		if(posterDownloader != null && posterURL != null){
			posterDownloader.setVisibility(View.VISIBLE);
			MCommon.getInstance(this).getPictureFromDM(this, posterURL, currentVideo.getIdentifier(), new SoftReference<android.widget.ImageView>(posterDownloader),MSaver.FolderType.VIDEO_POSTER_THUMBNAIL, 0.0f);

		}
		mController = new MediaController(videoView.getContext());
		String videoURL;
		// Rules in order: HD when displayHD is set and HD is usable; SD when displayHD is not set
		// and SD is usable; otherwise any usable HD; otherwise SD as it is. Example: displayHD
		// true, HD "null", SD "x.mp4" fails the first three tests and falls through to SD.
		if(displayHD && videoHD!=null && !videoHD.equalsIgnoreCase("") && !videoHD.equalsIgnoreCase("null")){
			videoURL = videoHD;
		}else if((videoSD!=null && !videoSD.equalsIgnoreCase("") && !videoSD.equalsIgnoreCase("null")) && !displayHD){
			videoURL = videoSD;
		}else if((videoHD!=null && !videoHD.equalsIgnoreCase("") && !videoHD.equalsIgnoreCase("null"))){
			videoURL = videoHD;
		}else{
			videoURL = videoSD;
		}
		Uri video = Uri.parse(videoURL);
		videoView.setMediaController(mController);
		videoView.setVideoURI(video);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the screen on during playback; onPause clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MCommon.getInstance(this);
		AnalyticsTracker.sendScreen(this, "video", "6");
		OnMarmitonSearchListener.getInstance(this,searchView);
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(videoView != null)
			videoView.setKeepScreenOn(true);
		if (mgr != null && searchView != null)
			mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		// First resume after onCreate: comeFromInitialization is cleared here, so this branch runs
		// only once per instance.
		if(comeFromInitialization && currentVideo != null){
			comeFromInitialization = false;
			// HD is always chosen at this point; VIDEO_FORMAT is only written when absent, and
			// this code does not read it back.
			displayHD = new Boolean(true);
			if(videoSettings != null && !videoSettings.contains(MConfig.VIDEO_FORMAT)){
				SharedPreferences.Editor editor = videoSettings.edit();
				editor.putBoolean(MConfig.VIDEO_FORMAT, displayHD);
				editor.commit();			
			}	
			// Playback is prepared only when at least one URL is usable; otherwise a toast says
			// the video is unavailable.
			if((videoHD != null && !videoHD.equalsIgnoreCase("") && !videoHD.equalsIgnoreCase("null")) || (videoSD != null && !videoSD.equalsIgnoreCase("") && !videoSD.equalsIgnoreCase("null"))){
				prepareVideo();
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
					public void onPrepared(MediaPlayer mp){
						if(pBar != null){
							pBar.setVisibility(View.GONE);
						}
						if(posterDownloader != null){
							posterDownloader.setVisibility(View.GONE);
						}
						// The controller is anchored only once the player is prepared, so it
						// appears over a video view that is ready to play.
						mController.setAnchorView(videoView);
					}
				});
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (pBar != null){
							pBar.setVisibility(View.GONE);
						}
						Toast.makeText(VideoActivity.this, VideoActivity.this.getString(R.string.error_on_video), Toast.LENGTH_LONG).show();
						// Returning false leaves the VideoView's default error handling in place
						// after the toast.
						return false;
					}
				});
			}else
				Toast.makeText(this, this.getString(R.string.video_not_available), Toast.LENGTH_LONG).show();
			videoView.start();
		}else if(videoView!=null && currentVideo != null){
			// Resuming always prefers a usable HD URL, whatever quality was picked in
			// prepareVideo, then seeks to the position that onPause stored.
			Uri video = Uri.parse(videoHD != null && !videoHD.equalsIgnoreCase("") && !videoHD.equalsIgnoreCase("null") ? videoHD: videoSD);
			videoView.setVideoURI(video);
			// Reads the position saved by onPause; when the key is absent the seek goes to 0.
			SharedPreferences prefs = this.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
			int currentPosition = prefs.getInt("videoCurrentPosition", 0);
			videoView.seekTo(currentPosition);
		}
		// SMART AD SERVER
		if(wakeUp)
			sasAction.loadAdWakeUp();
		else
			sasAction.loadAd();
		// Cleared so that only the resume that directly follows onRestart uses the wake-up ad
		// load.
		wakeUp = false;
	}

	@Override
	public void authentificationSucceeded(AuthentificationHelper helper) {
        helper.dismissProgressiveDialog();
        Toast.makeText(this, R.string.connection_ok, Toast.LENGTH_SHORT).show();
    	// The cookbook opens only when the login was started from the cookbook menu item; other
    	// logins just refresh the menu.
    	if(authenticate.getCurrentState() == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK)
    		startActivity(MIntent.goToMyCookBook(this));
    	// Rebuilds the menu so it reflects the new login state.
    	invalidateOptionsMenu();
	}

	@Override
	public void authentificationFailed(AuthentificationHelper helper,String msgException) {
		helper.dismissProgressiveDialog();
		if(msgException != null)
			AuthentificationHelper.showExceptionDialog(this, msgException);
	}

	@Override
	public void authentificationCancel(AuthentificationHelper helper) {

	}

	@Override
	public void disconnectionSucceeded(AuthentificationHelper helper) {
		invalidateOptionsMenu();		
	}
	
	@Override
	public String getFacebookSharerTitle() {
		// The Facebook getters read currentVideo, so a share always describes the video currently
		// chosen in the grid.
		return currentVideo.getTitle();
	}

	@Override
	public String getFacebookSharerURL() {
		return currentVideo.getDocumentUrl();
	}

	@Override
	public String getFacebookSharerThumbnail() {
		return currentVideo.getThumbnailUrl();
	}
}
