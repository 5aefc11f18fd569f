package com.calvifen.android.world.database;

import android.content.Context;
import android.os.AsyncTask;

import com.calvifen.android.world.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a JSON document in the background and hands the finished task to its delegate on the
 * UI thread. Subclasses expose the parsed result through getContent.
 */
public abstract class RequestTask extends AsyncTask<Void, Void, Void> {

	protected Context ctx;					    //Contexto de la aplicación
	protected URL targetURL;		    //Dirección web de la url destino
	protected RequestTaskDelegate delegate;  //Referencia a la clase que se lo ha delegado
	protected JSONObject jSon;	    //Acceso al archivo RSS en JSON
	protected HttpURLConnection conn;		//Puntero de conexion con el servidor			
	protected String exceptionMsg;			//Devuelve el nombre de la excepcion
	protected String smartIdentifiers[];	//Contiene la información en formato Array String de los items del CDATA SmartAd
	protected String smartRootTag;			//Contiene la info de su tipo de etiqueta padre administrada por su CDATA específico
	protected int totalItems;
	
	//A method to construct the class
	/**
	 * param inDelegate: Parent class to handle the result after been desired the background task
	 * param inURL: The desired URL address to be get the RSS from
	 * param inCtx: To handle the internalization
	 * return none
	 */
	public RequestTask(Context inCtx, RequestTaskDelegate inDelegate, URL inURL) {
		this.delegate = inDelegate;
		ctx = inCtx;
		this.smartRootTag = new String("d");
		
		try {
			// Copies the URL. If inURL is null or the copy fails, targetURL stays null and
			// getTargetURLString returns null.
			targetURL = new URL(inURL.toString());
		} catch (MalformedURLException e) {
			targetURL = null;
		}catch(Exception e){
			targetURL = null;
		}
		
	}
	
	/**
	 * param none
	 * return URL String which is having the pointer to request the RSS data
	 */
	public String getTargetURLString(){
		String tmpStr = null;
		if(targetURL != null)
			tmpStr = targetURL.toString();
		return tmpStr;
	}
	
	/**
	 * The core for the Async Task. Thus, it retrieves the RSS from the URL given to the constructor
	 * param ParamsArray Depends on the user and context
	 * return void
	 */
	@Override
	protected Void doInBackground(Void... params) {
		
		InputStream inputStream = null;

		try {
			
		    conn = (HttpURLConnection)targetURL.openConnection(Proxy.NO_PROXY);
	    	// Only the read timeout is set, so a slow connect is not bounded by this value.
	    	conn.setReadTimeout(10000 /* milliseconds */ );
	    	
			inputStream = conn.getInputStream();
			
			if(inputStream != null){
		    	
		    	BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
		    	StringBuilder sb = new StringBuilder();
		    	int cp;
		    	
		    	// Reads the whole body one character at a time, decoded as UTF-8, before parsing
		    	// it as a single JSON object.
		    	while ((cp = rd.read()) != -1) {
		    		char tmpChar = (char)cp;
		    	    sb.append(tmpChar);
		    	}
		    	
		    	String tmpSB = sb.toString();
		    	jSon = new JSONObject(tmpSB);
		    	sb.delete(0, tmpSB.length());
	    	
		    }else{
		    	
		    	jSon = null;
		    }
			
			
		}catch(IOException e){
			// On any failure jSon is null, and exceptionMsg holds a localized text only while a
			// context is still attached.
			jSon = null;
			exceptionMsg = ctx!=null?ctx.getString(R.string.no_internet_connection):null;
			
		}catch(JSONException e){
			jSon = null;
			exceptionMsg = ctx!=null?ctx.getString(R.string.internal_error):null;
			
		}catch(Exception e){
			jSon = null;
			exceptionMsg = ctx!=null?ctx.getString(R.string.internal_error):null;
			
		}finally{
			// Closing errors overwrite any earlier exceptionMsg with the raw exception text.
			try{
				conn.disconnect();
				if (inputStream != null)inputStream.close();
			}catch (IOException e) {
				exceptionMsg = e.toString();
			}catch(Exception e){
				exceptionMsg = e.toString();
			}
		}
		
		return null;
	}

	
	/**
	 * Method to take basic information about the smart identifiers by parameter
	 * return Sting[] of 6 items: SmartAd_SiteId, SmartAd_PageId, SmartAd_FormatID_Interstitial, SmartAd_FormatID_Top, SmartAd_FormatID_Bottom, SmartAd_Target
	 */
	public static String[] getSmartAdIdentifiers(JSONObject inCompleteFile, String inRootTagSmartAd){
		String toReturn[] = null;

		// Returns null for a missing file, a null or empty tag, or any of the six keys missing.
		if ((inCompleteFile == null) || (inRootTagSmartAd == null) || (inRootTagSmartAd.equalsIgnoreCase("")))
			toReturn = null;
		else {
			JSONObject tmpJSonObj = null;
			
			try {
				tmpJSonObj = inCompleteFile.getJSONObject(inRootTagSmartAd);
				toReturn = new String[]{
						tmpJSonObj.getString("SmartAd_SiteId"), 
						tmpJSonObj.getString("SmartAd_PageId"), 
						tmpJSonObj.getString("SmartAd_FormatID_Interstitial"), 
						tmpJSonObj.getString("SmartAd_FormatID_Top"), 
						tmpJSonObj.getString("SmartAd_FormatID_Bottom"),
						tmpJSonObj.getString("SmartAd_Target")};
			} catch (JSONException e) {
				toReturn = null;
				e.printStackTrace();
			}
			
		}
		
		return toReturn;
	}
	
	/**
	 * Function to say to the progress bar how to be updated. Not necessary in this case
	 * return None
	 */
	protected void onProgressUpdate(){
	
	}

	/**
	 * Method when finishes the thread
	 * return None
	 */
	@Override
	protected void onPostExecute(Void args) {
		
		// The delegate is skipped when disconnectDelegate has already cleared it.
		if(delegate != null)
			delegate.endOperation(this);
		cancel(true);
	}

	
	/**
	 * Method to get the exception message from the last iteration
	 */
	public String getMsgException(){
		// Returns a copy of the message, or null when none was recorded.
		return exceptionMsg != null?new String(exceptionMsg):null;
	}
	
	/**
	 * Method to make the cancel operation and finish our thread
	 */
	public boolean disconnectDelegate(){
		// Dropping the delegate and context means onPostExecute will not call back, and the
		// messages fall back to null.
		delegate = null;
		ctx = null;
		return cancel(true);
	}

	
	public abstract Object getContent();
	
	/**
	 * Methode to get the JSON object
	 */
	public JSONObject getRootFile(){
		JSONObject toReturn = null;
		
		try{
			// Hands out a fresh copy made by reserializing, so callers cannot change the stored
			// object.
			toReturn = ( jSon != null )?new JSONObject( jSon.toString()):null;
		}catch(JSONException e){
			
		}
		
		return toReturn;
	}
	
	/**
	 * Returns the smartAd Identfiers
	 */
	public String[] getSmartAdInformation(){
		String toReturn[] = null;
		
		if(smartIdentifiers != null){
			// Copies the array so callers cannot change the stored identifiers.
			toReturn = new String[smartIdentifiers.length];
			for(int cSmartAdInfo = 0; cSmartAdInfo < smartIdentifiers.length; cSmartAdInfo++)
				toReturn[cSmartAdInfo] = smartIdentifiers[cSmartAdInfo];
		}
		return toReturn;
	}
	
	/**
	 * Method to take basic information about the smart identifiers by parameter
	 * return Sting[] of 11 items: formatBottom, formatCenter, formatInterstitial, formatPreroll, formatTop, pageId, pageIdWakeUp, siteId, target, capping, name
	 */
	public String[] getSmartAdIdentifiersV2(){
		String toReturn[] = null;

		if (jSon == null)
			toReturn = null;
		else{
			JSONObject tmpJSonObj = null;
			
			try {
				
				// If there is a "data" wrapper, jSon is replaced by its contents, so later
				// getRootFile calls return the inner object.
				if(jSon.has("data")){
					jSon = jSon.getJSONObject("data");
				}
				
				tmpJSonObj = jSon.getJSONObject("adServer");
				// Returns all 11 values in this fixed order, or null if any key is missing.
				toReturn = new String[]{
						tmpJSonObj.getString("formatBottom"), 
						tmpJSonObj.getString("formatCenter"), 
						tmpJSonObj.getString("formatInterstitial"), 
						tmpJSonObj.getString("formatPreroll"),
						tmpJSonObj.getString("formatTop"),
						tmpJSonObj.getString("pageId"),
						tmpJSonObj.getString("pageIdWakeUp"),
						tmpJSonObj.getString("siteId"),
						tmpJSonObj.getString("target"),
						tmpJSonObj.getString("capping"),
						tmpJSonObj.getString("name")};
			} catch (JSONException e) {
				toReturn = null;
				e.printStackTrace();
			}	
		}
		return toReturn;
	}
	
	@Override
	protected void finalize(){
		try{
			targetURL = null;
			delegate = null;
			jSon = null;
			conn = null;
			ctx = null;
			exceptionMsg = null;
			smartIdentifiers = null;
			super.finalize();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public int getTotalItems(){return totalItems;}
	
}
