/*
 * Sets up and drives three SmartAdServer ad placements inside the hosting activity: a banner found
 * in the layout (home and recipe screens only), an expandable banner inflated into the
 * expand_layout container, and a full-screen interstitial inflated into the content frame. Each
 * view gets a response handler or state listener that changes visibility on the UI thread, and the
 * interstitial's state events hide or restore the expandable banner. loadAd and loadAdWakeUp read
 * a positional id array, set through setSmartIds or fetched from the application, and throttle the
 * interstitial with a timestamp in shared preferences. onDestroy releases the views and drops the
 * context, after which the load methods do nothing.
 */
package com.calvifen.marmiton.tablet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.RecipeActivity;
import com.calvifen.marmiton.tablet.SmartActivity;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SmartAdServerAction
{
	/**
	 * Positional values: entries 0, 1 and 2 are the third loadAd argument for the expand, banner
	 * and interstitial views, 5 is the page argument (6 for the wake-up interstitial), 7 the first
	 * argument, 8 the target, and 9 the interstitial interval in seconds; at least ten entries are
	 * required.
	 */
	private String[] smartIds = null;
	private SASBannerView mUniversElleView;
	private SASInterstitialView mInterstitialView;
	private SASBannerView mExpandView;
	
	private SASAdView.AdResponseHandler universElleResponseHandler;
	private SASAdView.AdResponseHandler expandResponseHandler;
	private SASAdView.AdResponseHandler interstitialResponseHandler;
	
	/**
	 * Cast to Activity throughout, so it must be an Activity; onDestroy sets it to null, which the
	 * null checks in the handlers and load methods look for.
	 */
	private Context context;

    /**
     * Constructor
     *
     * @param ctx activity hosting the ad views
     */
	public SmartAdServerAction(Context ctx) {
		context = ctx;
		
		// Only these two activities get the layout banner; elsewhere mUniversElleView stays null
		// and loadUniversElleAd skips it.
		if(context instanceof HomeActivity || context instanceof RecipeActivity)
		{
            initUniversElleView();
		}

		// Both init methods look up views in the activity, so its content view must already be set
		// before construction.
		initExpandView();
		initInterstitialView();
        SASAdView.enableLogging();
	}

    /**
     * Initialize interstitial view
     */
	private void initInterstitialView() {
		View rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
		LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Adding at index 0 of the content frame places the interstitial first in drawing order,
		// beneath the existing children.
		View viewIntersticial = inflater.inflate(R.layout.smartadserver_intersticial_layout, null);
		((ViewGroup) rootView).addView(viewIntersticial, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mInterstitialView = (SASInterstitialView) ((Activity) context).findViewById(R.id.interstitial_view);
		mInterstitialView.setLoaderView(null);
		
		// Both load outcomes are ignored here; the state listener below is what reacts to the
		// interstitial.
		interstitialResponseHandler = new SASAdView.AdResponseHandler() {

			@Override
			public void adLoadingFailed(Exception e) {}
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement)
			{
			}
		};
		
		mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener()
		{	
			@Override
			public void onStateChanged(SASAdView.StateChangeEvent stateEvent) {
				
				// Hide the expand banner while the interstitial is shown, show it again afterwards
				switch (stateEvent.getType()) {
					case 0:
						if(context != null)
						{
							((Activity)context).runOnUiThread(new Runnable() {
		
						 		@Override
						 		public void run() {
						 			if (mExpandView != null) {
										mExpandView.setVisibility(View.GONE);
										View lay = ((Activity) context).findViewById(R.id.expand_layout);
										lay.setVisibility(View.GONE);
						 			}
								}
							});
						}
						break;
						
					case 1:
						if(context != null)
						{
							((Activity)context).runOnUiThread(new Runnable() {
		
						 		@Override
						 		public void run() {
						 			if (mExpandView != null) {
										mExpandView.setVisibility(View.GONE);
										View lay = ((Activity) context).findViewById(R.id.expand_layout);
										lay.setVisibility(View.GONE);
						 			}
							 	}
							});
						}
						break;
				
					case 2:
						if(context != null)
						{
							((Activity)context).runOnUiThread(new Runnable() {			
						 		@Override
						 		public void run() {
						 			if (mExpandView != null) {
										mExpandView.setVisibility(View.VISIBLE);
										View lay = ((Activity) context).findViewById(R.id.expand_layout);
										lay.setVisibility(View.VISIBLE);
						 			}
							 	}
							});
						}
						break;
						
					default:
						break;
				}
				
			}
		});
	}

    /**
     * Initialize expand view
     */
	private void initExpandView() {
		LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added to expand_layout, so that container must exist
		// in the activity's layout.
		mExpandView = (SASBannerView)inflater.inflate(R.layout.smartadserver_expand_layout, null);
		
		mExpandView.setLoaderView(null);
		mExpandView.setExpandPolicy(2);
		
		ViewGroup lay = (ViewGroup) ((Activity) context).findViewById(R.id.expand_layout);
		lay.addView(mExpandView);
		
		// The container becomes visible only after an ad arrives and is hidden on failure; the
		// inner context check covers onDestroy running between posting and execution.
		expandResponseHandler = new SASAdView.AdResponseHandler() {

			@Override
			public void adLoadingFailed(Exception e) {
				if(context != null)
				{
					((Activity)context).runOnUiThread(new Runnable() {
				 		@Override
				 		public void run() {
				 			if (context != null) {
				 				View lay = ((Activity) context).findViewById(R.id.expand_layout);
				 				lay.setVisibility(View.GONE);
				 			}
					 	}
					});
				}
			}
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				if(context != null)
				{
					((Activity)context).runOnUiThread(new Runnable() {
				 		@Override
				 		public void run() {
				 			if (context != null) {
				 				View lay = ((Activity) context).findViewById(R.id.expand_layout);
				 				lay.setVisibility(View.VISIBLE);
				 			}
					 	}
					});
				}
			}
		};
	}

    /**
     * Initialize universElle view
     */
	private void initUniversElleView() {
		// Null when the layout has no banner; the loader and failure handler check for this.
		mUniversElleView =  (SASBannerView) ((Activity) context).findViewById(R.id.banner);
		
		if(mUniversElleView != null)
		{
			mUniversElleView.setLoaderView(null);
			mUniversElleView.setBackgroundResource(R.drawable.autopromo_default);
		}
		
		// On failure the banner falls back to the autopromo_default drawable; on success its
		// background turns white. The success handler needs no null check because it is only
		// passed to loadAd through loadUniversElleAd, which requires the view.
		universElleResponseHandler = new SASAdView.AdResponseHandler() {
			
			@Override
			public void adLoadingFailed(Exception e) {
				if(context != null)
				{
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mUniversElleView != null)
							{
								mUniversElleView.removeAllViews();
								mUniversElleView.setBackgroundResource(R.drawable.autopromo_default);
								mUniversElleView.setVisibility(View.VISIBLE);
								// setBackground exists only from API 16 (Jelly Bean), so older
								// devices use setBackgroundDrawable.
								if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
									mUniversElleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.autopromo_default));
								} else {
									mUniversElleView.setBackground(context.getResources().getDrawable(R.drawable.autopromo_default));
								}
							}
						}
					});
				}
			}
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				if(context != null)
				{
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mUniversElleView.setVisibility(View.VISIBLE);
							mUniversElleView.setBackgroundColor(Color.WHITE);
						}
					});
				}
			}
		};
	}

    /** Set SmartAdServer ids
     * @param ids SmartAdServer ids
     */
	public void setSmartIds(String[] ids) {
		smartIds = ids;
	}

    /** Get SmartAdServer ids
     * @return SmartAdServer ids
     */
	public String[] getSmartIds() {
		return smartIds;
	}

    /**
     * Use to download ads from SmartAdServer
     */
	public void loadAd() {
		if (context != null) {
			if (smartIds == null) {
				// Falls back to the application's ids only when none were set, and keeps the
				// result for later calls.
				smartIds = ((MarmitonTabApplication) context.getApplicationContext()).getSmartAdId();
			}
			if (smartIds != null && smartIds.length > 9) {
				SharedPreferences settings = context.getSharedPreferences("dateLastInterstitial", Context.MODE_PRIVATE);
				long dateLastInterstitial = settings.getLong("dateLastInterstitial", 0);
				// Times are in seconds. Example: last interstitial at 1000, now 1400, smartIds[9]
				// = 300 gives 400 > 300, so an interstitial loads; a missing preference reads as
				// 0. A non-numeric smartIds[9] throws NumberFormatException.
				long currentDate = System.currentTimeMillis() / 1000L;
				if (currentDate - dateLastInterstitial > Integer.valueOf(smartIds[9])) {
					loadIntertitialViewAd();
				}
				// Banner and expand ads are requested on every call, whatever the interstitial
				// interval.
				loadUniversElleAd();
				loadExpandAd();
			}
		}
	}

    /**
     * Use to download ads from SmartAdServer on wake up
     */
	public void loadAdWakeUp() {
		// Same flow as loadAd; only the interstitial request differs, using smartIds[6] as its
		// page argument.
		if (context != null) {
			if (smartIds == null) {
				smartIds = ((MarmitonTabApplication) context.getApplicationContext()).getSmartAdId();
			}
			if (smartIds != null && smartIds.length > 9) {
				SharedPreferences settings = context.getSharedPreferences("dateLastInterstitial", Context.MODE_PRIVATE);
				long dateLastInterstitial = settings.getLong("dateLastInterstitial", 0);
				long currentDate = System.currentTimeMillis() / 1000L;
				if ( currentDate - dateLastInterstitial > Integer.valueOf(smartIds[9])) {
						loadIntertitialViewAdWakeUp();
				}
				loadUniversElleAd();
				loadExpandAd();
			}
		}
	}

    /**
     * Use to download interstitial ads from SmartAdServer on wake up
     */
	private void loadIntertitialViewAdWakeUp() {
		if (mInterstitialView != null) {
			mInterstitialView.loadAd(Integer.valueOf(smartIds[7]), smartIds[6], Integer.valueOf(smartIds[2]), false, SmartActivity.checkSmartTargetParameter(smartIds[8]), interstitialResponseHandler);
			
			// The time is stored once the request is issued, not when an ad shows, so a failed
			// load still restarts the interval.
			SharedPreferences settings = context.getSharedPreferences("dateLastInterstitial", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("dateLastInterstitial", System.currentTimeMillis() / 1000L);
			// commit writes synchronously, so the next load call reads the new time.
			editor.commit();
		}
	}

    /**
     * Use to download interstitial ads from SmartAdServer
     */
	private void loadIntertitialViewAd() {
		if (mInterstitialView != null) {
			mInterstitialView.loadAd(Integer.valueOf(smartIds[7]), smartIds[5], Integer.valueOf(smartIds[2]),false , SmartActivity.checkSmartTargetParameter(smartIds[8]), interstitialResponseHandler);
			
			SharedPreferences settings = context.getSharedPreferences("dateLastInterstitial", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("dateLastInterstitial", System.currentTimeMillis() / 1000L);
			editor.commit();
		}
	}

    /**
     * Use to download universElle ads from SmartAdServer
     */
	private void loadUniversElleAd() {
		if (mUniversElleView != null) {
			String target = smartIds[8];
			if(!TextUtils.isEmpty(target)) {}
			mUniversElleView.loadAd(Integer.valueOf(smartIds[7]), smartIds[5], Integer.valueOf(smartIds[1]), false, SmartActivity.checkSmartTargetParameter(smartIds[8]), universElleResponseHandler);
		}
	}

    /**
     * Use to download expandable ads from SmartAdServer
     */
	private void loadExpandAd() {
		if (mExpandView != null) {
			// Only the expandable request passes true as the fourth argument.
			mExpandView.loadAd(Integer.valueOf(smartIds[7]), smartIds[5], Integer.valueOf(smartIds[0]), true, SmartActivity.checkSmartTargetParameter(smartIds[8]), expandResponseHandler);
		}
	}

    /**
     * Use to clear mem
     */
	public void onDestroy()
	{
		if (mUniversElleView != null) {
			mUniversElleView.onDestroy();	
		}

		if (mInterstitialView != null) {
			mInterstitialView.onDestroy();	
		}

		if (mExpandView != null) {
			mExpandView.onDestroy();	
		}
		
		// With context cleared, later load calls return early and the handlers' context checks
		// skip their UI work.
		context = null;
	}
}
