/*
 * A Volley request that downloads one page of deals and turns the response body into a list of
 * Deal objects. Besides returning the list, parseNetworkResponse records the page count, item
 * total and navigation links in fields that callers read through the getters once the response is
 * parsed.
 */
package com.calvifen.marmiton.tablet.model;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealJsonRequest extends JsonRequest<ArrayList<Deal>> {

    private static final String ERROR_PARSING = "Error parsing deals";

    /**
     * Set from page_count while parsing and 0 until then.
     */
    private int pageCount = 0;

    private int totalItems = 0;

    /**
     * Maps link names (self, first, last, prev, next) to href strings; only names present in
     * _links get an entry.
     */
    private HashMap<String, String> links;

    public DealJsonRequest(int method, String url, String requestBody,
                           Response.Listener<ArrayList<Deal>> listener, Response.ErrorListener errorListener) {

        super(method, url, requestBody, listener, errorListener);
        links = new HashMap<String, String>();

    }

    @Override
    protected Response<ArrayList<Deal>> parseNetworkResponse(NetworkResponse networkResponse) {

        // Decodes the body with the platform default charset, not a charset taken from the
        // response headers.
        String jsonString = new String(networkResponse.data);
        ArrayList<Deal> deals = new ArrayList<Deal>();

        try {
            // _embedded, page_count and total_items are required: if any one is missing, a
            // JSONException is thrown and the whole response becomes an error.
            JSONObject jSon = new JSONObject(jsonString);


            JSONObject jEmbedded = jSon.getJSONObject("_embedded");
            pageCount = jSon.getInt("page_count");
            totalItems = jSon.getInt("total_items");

            // Parse links
            if (jSon.has("_links")) {
                // _links is optional, and each link is stored only when its key exists, but a link
                // that is present without an href string throws and fails the response.
                JSONObject jLinks = jSon.getJSONObject("_links");

                if (jLinks.has("self")) {
                    links.put("self", jLinks.getJSONObject("self").getString("href"));
                }

                if (jLinks.has("first")) {
                    links.put("first", jLinks.getJSONObject("first").getString("href"));
                }

                if (jLinks.has("last")) {
                    links.put("last", jLinks.getJSONObject("last").getString("href"));
                }

                if (jLinks.has("prev")) {
                    links.put("prev", jLinks.getJSONObject("prev").getString("href"));
                }

                if (jLinks.has("next")) {
                    links.put("next", jLinks.getJSONObject("next").getString("href"));
                }
            }


            // Parse deals
            JSONArray jsonDealArray = jEmbedded.getJSONArray("deal");
            if (jsonDealArray != null) {
                int lenght = jsonDealArray.length();
                for (int i = 0; i < lenght; i++) {
                    deals.add(new Deal(jsonDealArray.getJSONObject(i)));
                }
            }

        } catch (JSONException | NullPointerException e) {
            // Every parse failure reaches the error listener as one VolleyError with a fixed
            // message; pageCount and totalItems may already hold this response's values.
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        // The cache entry is built from the response's HTTP cache headers.
        return Response.success(deals, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    /**
     * Returns a new map holding only Accept: application/json in place of the base request's
     * headers.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/json");
        return params;
    }


    /**
     * Returns null for a link name the response did not contain.
     */
    public String getLink(String key) {
        return links.get(key);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalItems() {
        return totalItems;
    }

}
