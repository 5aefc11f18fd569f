/*
 * Routes text typed into a SearchView into the shared MCommon search string. On submit, it hides
 * the keyboard and opens SearchActivity for the query. One listener instance is shared, and each
 * getInstance call replaces the static context and SearchView it uses, so the most recently
 * configured view is the one used on submit. setSearchViewProperty configures a view and attaches
 * this listener.
 */
package com.calvifen.marmiton.tablet.listener;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.calvifen.marmiton.tablet.SearchActivity;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;

public class OnMarmitonSearchListener implements SearchView.OnQueryTextListener
{

    protected static OnMarmitonSearchListener instance = null;
    protected static Context currentCtx = null;
    protected static SearchView sV = null;
    protected MCommon mCommonInstance = null;

    private OnMarmitonSearchListener()
    {
    	// MCommon is fetched only once, when the single instance is first built, with whatever
    	// context is stored at that moment.
    	mCommonInstance = MCommon.getInstance(currentCtx);
    }

    public static synchronized OnMarmitonSearchListener getInstance(Context ctx, SearchView _sV)
    {
        if(instance == null)
        {
            instance = new OnMarmitonSearchListener();
        }
        // The context and view are overwritten even when the instance already exists, so
        // submissions use the latest caller's.
        currentCtx = ctx;
        sV = _sV;
        return instance;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        if(mCommonInstance != null)
        {
        	mCommonInstance.setSearchString(newText);
        }
        // Returning true tells SearchView that the listener has handled the change.
        return true;
    }

    public static void setSearchViewProperty(Context ctx, SearchView searchView)
    {
        if(searchView != null)
        {
            // The view is shown expanded rather than as an icon, and it is made non-focusable.
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(false);
            searchView.setOnQueryTextListener(OnMarmitonSearchListener.getInstance(ctx, searchView));
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {

        InputMethodManager mgr = (InputMethodManager) OnMarmitonSearchListener.currentCtx.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(mgr != null && sV != null)
            mgr.hideSoftInputFromWindow(sV.getWindowToken(), 0);

        if(mCommonInstance != null)
        {
            mCommonInstance.setSearchString(query);

            if(query != "" && currentCtx != null)
            {
                Intent i = new Intent(currentCtx, SearchActivity.class);
                i.putExtra(SearchActivity.SIMPLE_SEARCH_PATTERN_KEY, MConfig.getInstance(currentCtx).getSearchSimpleURL(query).toString());
                i.putExtra("keyword", query);

                // CLEAR_TOP is added only while the home screen has not yet been loaded.
                if(MCommon.homeHasBeenLoaded == false)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                currentCtx.startActivity(i);
            }
        }

        return true;
    }

}
