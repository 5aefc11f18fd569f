package com.calvifen.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calvifen.android.world.internet.Reachability;
import com.calvifen.common.R;
import com.calvifen.common.object.Smart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is an AsyncTask.<br>
 * This class query a distant server and parse the answer (a String normally) to a JSon object.
 * The answer parsing is done in the doInBackground.
 * An inherited class should implement the function getContent and parse the JSon into an object.
 * */
public abstract class RequestTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Observer pattern interface.
	 *  */
	public interface RequestTaskDelegate {
		/**
		 * Called on the main thread from onPostExecute, after either success or failure.
		 */
		public void	endOperation(RequestTask task);
	}

	protected URL				targetURL 	   	= null;
	protected JSONObject 		jSon 			= null;
	protected HttpURLConnection conn			= null;
	protected String			exceptionMsg 	= null;
	protected String[]			smartIdentifiers = null;
	protected String 			smartRootTag 	= null;
	protected Smart				smartInfo 		= null;
	/**
	 * Only one of the two listener fields is set, depending on which constructor was used. Both
	 * are held weakly, so a listener that has been collected is simply not called.
	 */
	protected WeakReference<RequestTaskDelegate> weakListenerD 	= null;
	protected WeakReference<RequestTaskListener> weakListener 	= null;
	protected WeakReference<Context> 	  weakContext 	= null;
	
	public RequestTask(Context context, RequestTaskDelegate listener, URL url) {
		this.weakContext = (context != null) ? new WeakReference<Context>(context) : null;
		this.weakListenerD = (listener != null) ? new WeakReference<RequestTaskDelegate>(listener) : null;
		// The default root tag is "d".
		this.smartRootTag = "d";
		this.targetURL = url;
	}
	
	public RequestTask(Context context, RequestTaskListener listener, URL url) {
		this.weakContext = (context != null) ? new WeakReference<Context>(context) : null;
		this.weakListener = (listener != null) ? new WeakReference<RequestTaskListener>(listener) : null;
		this.smartRootTag = "d";
		this.targetURL = url;
	}
	
	public RequestTask(Context context, RequestTaskListener listener) {
		// targetURL stays null here, so it must be set before the task runs, or openConnection
		// will fail.
		this(context, listener, null);
	}
	
	@Override	
	protected Void doInBackground(Void... params) {
		InputStream is = null;
		
		Context ctx = (this.weakContext != null) ? this.weakContext.get() : null;
		if (ctx != null) {
			// Runs before the request whenever the context is still alive.
			Reachability.reactivateWifi(ctx);
		}
		try{
		    // Connects directly and bypasses any system proxy. The read times out after 10
		    // seconds, which raises an IOException.
		    conn = (HttpURLConnection) targetURL.openConnection(Proxy.NO_PROXY);
		    conn.setReadTimeout(10000 /*milliseconds*/);
		    is = conn.getInputStream();
		    if (is != null) {
		    	BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			    StringBuilder sb = new StringBuilder();

			    int cp;
			    // Reads one character at a time until the end of the stream, then parses the whole
			    // text as a single JSON object.
			    while ((cp = rd.read()) != -1) {
			      sb.append((char) cp);
			    }
			    String jsonText = sb.toString();
			    jSon = new JSONObject(jsonText);
			    // Runs only after parsing succeeds, so smartInfo stays null for a failed or
			    // non-JSON response.
			    parseSmartInfo();
			    sb.delete(0, jsonText.length());
		    } else {
		    	jSon = null;
		    }
		} catch(IOException e) {
		    e.printStackTrace();
		    // A network or timeout error leaves jSon null and stores a localized message. That
		    // message is null if the context is gone.
		    exceptionMsg = (ctx != null) ? ctx.getString(R.string.no_internet_connection) : null;
		    jSon = null;
		} catch (JSONException e) {
			jSon = null;
			// A body that is not a valid JSON object also leaves jSon null, with a separate
			// message.
			exceptionMsg = (ctx != null) ? ctx.getString(R.string.internal_error) : null;
		} finally{
			try{
				if (conn != null) {
					conn.disconnect();
				}
				if(is != null){
					is.close();
				}
			} catch(IOException e) {
				// An error while closing overwrites any earlier message.
				exceptionMsg = e.toString();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result){
		// Either listener, or both, is notified. Callers should check getRootFile or
		// getMsgException to tell success from failure.
		if (weakListener != null && weakListener.get() != null) {
			this.weakListener.get().onTaskEnd(this);
		}
		if (weakListenerD != null && weakListenerD.get() != null) {
			this.weakListenerD.get().endOperation(this);
		}
	}
	
	@Override
	protected void finalize() {
		try {
			targetURL = null;
			jSon = null;
			conn=null;
			exceptionMsg = null;
			smartIdentifiers= null;
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks for "adServer" inside "data" when "data" exists, and otherwise at the root. A
	 * malformed value is ignored.
	 */
	private void parseSmartInfo() {
		if (jSon != null) {
			try {
				JSONObject jSonSmart = jSon;
				if (jSon.has("data")) {
					jSonSmart = jSon.getJSONObject("data");
				}
				if (jSonSmart.has("adServer")) {
					JSONObject jSmart = jSonSmart.getJSONObject("adServer");
					this.smartInfo = new Smart(jSmart);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Allows to get the Smart information from the response.<br>
	 * */
	public Smart getSmartInfo() {
		return smartInfo;
	}

	public URL getUrl() {
		return targetURL;
	}
	
	/**
	 * Retrieve the data for the smart ad pub.
	 * @param jSonObj the JSon retrieved by this request.
	 * @param smartContainerKeyName the key name.
	 * @return a String array containing all the smart ad information.
	 * */
	public static String[] getSmartAdIdentifiers (JSONObject jSonObj, String smartContainerKeyName) {
		JSONObject tmpJSonObj = null;
		String[] smartIds = null;
		// Returns null for a null object, a null or empty key, or when any of the six fields is
		// missing.
		if (jSonObj != null && smartContainerKeyName != null && !smartContainerKeyName.equalsIgnoreCase("")) {
			try {
				tmpJSonObj = jSonObj.getJSONObject(smartContainerKeyName);
				// The order is: site, page, interstitial, top, bottom, target.
				smartIds = new String[6];
				smartIds[0]=  tmpJSonObj.getString("SmartAd_SiteId");
				smartIds[1]=  tmpJSonObj.getString("SmartAd_PageId");
				smartIds[2]=  tmpJSonObj.getString("SmartAd_FormatID_Interstitial");
				smartIds[3]=  tmpJSonObj.getString("SmartAd_FormatID_Top");
				smartIds[4]=  tmpJSonObj.getString("SmartAd_FormatID_Bottom");
				smartIds[5]=  tmpJSonObj.getString("SmartAd_Target");
			} catch (JSONException e) {
				smartIds = null;
				e.printStackTrace();
			}
		}
		return smartIds;
	}
	
	public String[] getSmartAdIdentifiersV2(){
		
		JSONObject tmpJSonObj = null;
		String[] smartIds = null;
		if (this.jSon != null) {
			try {
					// The "data" child is read in place; jSon itself is kept for later calls and
					// getRootFile.
					JSONObject root = this.jSon;
					if(root.has("data")){
						root = root.getJSONObject("data");
					}
					tmpJSonObj = root.getJSONObject("adServer");
					// Eleven fields in the fixed order shown. Any missing field makes the whole
					// result null.
					smartIds = new String[11];
					smartIds[0] = tmpJSonObj.getString("formatBottom");
					smartIds[1] = tmpJSonObj.getString("formatCenter");
					smartIds[2] = tmpJSonObj.getString("formatInterstitial");
					smartIds[3] = tmpJSonObj.getString("formatPreroll");
					smartIds[4] =tmpJSonObj.getString("formatTop");
					smartIds[5] =tmpJSonObj.getString("pageId");
					smartIds[6] =tmpJSonObj.getString("pageIdWakeUp");
					smartIds[7] =tmpJSonObj.getString("siteId");
					smartIds[8] =tmpJSonObj.getString("target");
					smartIds[9] =tmpJSonObj.getString("capping");
					smartIds[10] =tmpJSonObj.getString("name");
			} catch (JSONException e) {
				smartIds = null;
				e.printStackTrace();
			}
		}
		
		return smartIds;
	}
	
	/**
	 * Allows to recup the JSon object retrieved after the query.<br>
	 * */
	public JSONObject getRootFile() {
		JSONObject object = null;
		
		try {
			if (jSon != null) {
				// Returns a copy made through a string round trip, so callers cannot change this
				// task's jSon.
				object = new JSONObject(jSon.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * Retrieve Smart information from the server.
	 * 
	 * @return an array of String with the smart information.
	 * */
	public String[] getSmartAdInformation(){
		String smarties[] = null;
		if (this.smartIdentifiers != null) {
			// A shallow copy, so changes to the returned array do not affect the stored
			// identifiers.
			smarties = new String[this.smartIdentifiers.length];
			for(int i=0;i<this.smartIdentifiers.length;i++){
				smarties[i] = this.smartIdentifiers[i];
			}
		}
		return smarties;
	}
	
	/**
	 * This method is used to get the exception in certain cases.
	 * @return null if everything went well or a String containing the exception message in case of failure.
	 * */
	public String getMsgException(){
		return this.exceptionMsg;
	}
	
	/**
	 * Allows to get the content of the response.
	 * @return An object containing the information got from the server.
	 * */
	public Object getContent(){
		// Returns null unless a subclass overrides it.
		return null;
	}
}
