package com.calvifen.marmiton.tablet.localnotif;

import android.content.Context;
import android.os.AsyncTask;

import com.calvifen.android.world.internet.Reachability2;
import com.calvifen.marmiton.tablet.R;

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
 * Effectue une requête internet dans une AsyncTask.
 *
 * Le résultat est contenu dans un JSONObject, accessible à partir de la méthode {@link #getRootFile()}
 */

public abstract class RequestTask extends AsyncTask<Void, Void, Void>
{

    // URL ciblée par la requète
    protected URL targetURL = null;

    // JSONObject issu de la requète.
    protected JSONObject jSon = null;

    // Instance d'HTTPURLConnection utilisé par ce RequestTask
    protected HttpURLConnection conn = null;

    // Message d'éxception stocké le cas échéant
    protected String exceptionMsg = null;

    // Identifiants Smart Ad
    protected String[] smartIdentifiers = null;

    //Le tag racine ciblé dans le JSonObject retourné par la requète HTTP
    protected String smartRootTag = null;

    // Représente les informations d'un Smart récupéré dans la réponse
    protected Smart smartInfo = null;

    // L'instance de RequestTaskListener passée lors de la création
    // de cette instance. Elle est null si aucune n'a été passée.
    protected WeakReference<RequestTaskListener> weakListener = null;

    /**
     * Weak references let the task finish without keeping the activity or the listener alive.
     */
    protected WeakReference<Context> weakContext = null;

    /** Constructeurs **/
    public RequestTask(Context context, RequestTaskListener listener, URL url)
    {

        // Instanciation du WeakReference représentant le Context.
        this.weakContext = ((context != null) ? new WeakReference<Context>(context) : null);

        // Instanciation du WeakReference représentant l'instance de RequestTaskListener.
        this.weakListener = ((listener != null) ? new WeakReference<RequestTaskListener>(listener) : null);

        //Tag racine ciblé par défaut
        this.smartRootTag = "d";

        // URL ciblée
        this.targetURL = url;
    }

    /**
     * Leaves targetURL null, so doInBackground throws a NullPointerException unless a subclass
     * sets the URL first.
     */
    public RequestTask(Context context, RequestTaskListener listener)
    {
        this(context, listener, null);
    }

    /** Méthodes de l'ASyncTask **/
    @Override
    protected Void doInBackground(Void... params) {

        String tmpJSONString = null;
        InputStream is = null;

        // Réactivation du Wifi si besoin
        Context ctx = ((this.weakContext != null) ? this.weakContext.get() : null);
        // Runs before the connection is opened, so the request can use Wifi.
        if ( ctx != null )
            Reachability2.reactivateWifi(ctx);

        try
        {

            conn = (HttpURLConnection) targetURL.openConnection(Proxy.NO_PROXY);
            // Only a read timeout is set; connecting has no explicit limit.
            conn.setReadTimeout(10000 /* milliseconds */);
            is = conn.getInputStream();
            if(is != null)
            {
                // InputStream ==> BufferedReader
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8") ));

                // StringBuilder
                StringBuilder sb = new StringBuilder();
                // characters
                int cp;

                // loop on characters
                while ((cp = rd.read()) != -1)
                {
                    // Reads one character at a time in UTF-8; a supplementary character arrives as
                    // two chars, which are appended in order.
                    sb.append((char) cp);
                }

                // get String from StringBuilder
                tmpJSONString = sb.toString();

                // JSONObject
                jSon = new JSONObject(tmpJSONString);

                /** On récupère les informations via un objet Smart **/
                this.parseSmartInfo();

                sb.delete(0, tmpJSONString.length());
            }
            else
            {
                // no JSON content
                this.jSon = null;
            }

        }
        catch (IOException e)
        {
            // result from IOException
            e.printStackTrace();
            // The message is stored without the stack trace; it is null when the context is
            // already gone.
            this.exceptionMsg = (ctx != null ? ctx.getString(R.string.no_internet_connection) : null);
            this.jSon = null;
        }
        catch (JSONException e)
        {
            this.jSon = null;
            this.exceptionMsg = (ctx != null ? ctx.getString(R.string.internal_error) : null);
        }
        finally 
        {
            try 
            {
                // Disconnect runs before the stream is closed; a close failure replaces any
                // earlier exception message.
                if ( conn != null )
                    conn.disconnect();
                if (is != null) 
                    is.close();
            } 
            catch (IOException e) 
            {
                this.exceptionMsg = e.toString();
            }
        }

        return null;
    }	

    @Override
    protected void onPostExecute(Void v)
    {
        // Une notification n'est balancée que si un WeakReference sur un Listener existe.
        if ( this.weakListener != null && this.weakListener.get() != null )
            this.weakListener.get().onTaskEnd(this);	    
    }

    @Override
    protected void finalize() 
    {    	
        try 
        {
            this.targetURL = null;
            this.jSon = null;
            this.conn = null;
            this.exceptionMsg = null;
            this.smartIdentifiers = null;

            super.finalize();
        } 
        catch (Throwable e) 
        {
            e.printStackTrace();
        }

    }  

    /** Métodes Utiles **/

    /**
     * Permet de créer un objet Smart à partir des informations récupérées dans la requète
     */
    private void parseSmartInfo()
    {
        if(this.jSon != null)
        {
            try
            {
                /** Récupération de l'objet racine **/
                JSONObject jSonSmart = this.jSon;

                /** Si le jSon représente un objet JSON éditorial **/
                if (this.jSon.has("data"))
                    // Récupération du contenu de "data"
                    jSonSmart = this.jSon.getJSONObject("data");

                /** On a un JSONObject qui a une propriété d'objet JSon spéciale s'il s'agit de contenu éditorial,
                 * ou qui est juste le contenu du ROOT TAG d'une recette ou d'un article **/
                if(jSonSmart.has("adServer"))
                {
                    JSONObject jSmart = jSonSmart.getJSONObject("adServer");
                    this.smartInfo = new Smart(jSmart);
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retourne une instance de Smart contenant une multitude d'information concernant l'annonce à afficher par le Manager SMART.
     * @return
     */
    public Smart getSmartInfo(){
        return this.smartInfo;
    }

    /**
     * Retourne l'URL ciblée par cette instance de RequestTask.
     * @return
     */
    public URL getUrl(){
        return targetURL;
    }

    /**
     *
     * @param jSonObj Le ROOT JSONObject qui porte l'object JSON en données, et représenté par le paramètres smartContainerKeyName
     * @param smartContainerKeyName Le tag racine ciblé qui porte les informations SMART . Ce tag est un propriété de l'objet racine 'jSonObj'
     * @return
     */
    public static String[] getSmartAdIdentifiers(JSONObject jSonObj, String smartContainerKeyName){

        String[] smartIds = null;
        // Returns null for a null object or an empty key; a missing key among the six also yields
        // null.
        if (jSonObj == null || smartContainerKeyName == null || smartContainerKeyName.equalsIgnoreCase("") )
            return smartIds;

        try
        {
            JSONObject tmpJSonObj = jSonObj.getJSONObject(smartContainerKeyName);
            smartIds = new String[]{tmpJSonObj.getString("SmartAd_SiteId"),
                    tmpJSonObj.getString("SmartAd_PageId"),
                    tmpJSonObj.getString("SmartAd_FormatID_Interstitial"),
                    tmpJSonObj.getString("SmartAd_FormatID_Top"),
                    tmpJSonObj.getString("SmartAd_FormatID_Bottom"),
                    tmpJSonObj.getString("SmartAd_Target")};
        } catch (JSONException e) {
            smartIds = null;
            e.printStackTrace();
        }

        return smartIds;
    }

    public String[] getSmartAdIdentifiersV2(){

        String[] smartIds = null;
        if (jSon == null)
            return smartIds;

        try
        {
            /** Si le jSon représente un objet JSON éditorial **/
            if ( jSon.has("data") )
                jSon = jSon.getJSONObject("data");

            JSONObject tmpJSonObj = jSon.getJSONObject("adServer");

            // The order of the eleven identifiers is fixed: bottom, center, interstitial, preroll,
            // top, pageId, pageIdWakeUp, siteId, target, capping, name.
            smartIds = new String[]{tmpJSonObj.getString("formatBottom"), tmpJSonObj.getString("formatCenter"),
                    tmpJSonObj.getString("formatInterstitial"), tmpJSonObj.getString("formatPreroll"),
                    tmpJSonObj.getString("formatTop"), tmpJSonObj.getString("pageId"),
                    tmpJSonObj.getString("pageIdWakeUp"), tmpJSonObj.getString("siteId"),
                    tmpJSonObj.getString("target"), tmpJSonObj.getString("capping"),
                    tmpJSonObj.getString("name")};
        } catch (JSONException e) {
            smartIds = null;
            e.printStackTrace();
        }

        return smartIds;
    }

    public JSONObject getRootFile()
    {
        JSONObject object = null;
        try {
            if (jSon != null) {
                // Returns a copy by re-parsing the text, so callers cannot change the stored
                // object.
                object = new JSONObject(jSon.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String[] getSmartAdInformation()
    {
        String[] smarties = null;
        // Copies the array so callers cannot change the stored identifiers.
        if (smartIdentifiers != null) {
            smarties = new String[smartIdentifiers.length];
            for(int i=0; i<smartIdentifiers.length; i++) {
                smarties[i] = smartIdentifiers[i];
            }
        }
        return smarties;
    }

    /**
     * Retourne l'éxception levée dans la requète, le cas échéant.
     * A consulter si {@link #getRootFile()} retourne null.
     * @return
     */
    public String getMsgException(){
        return this.exceptionMsg;
    }
}
