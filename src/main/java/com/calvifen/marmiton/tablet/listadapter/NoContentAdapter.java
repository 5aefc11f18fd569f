package com.calvifen.marmiton.tablet.listadapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list of one row that says there is nothing to show.
 */
public class NoContentAdapter extends ArrayAdapter<String> {

    public NoContentAdapter(Context context, String message) {
        super(context, android.R.layout.simple_list_item_1, new String[]{message});
    }

    /**
     * Disabled so the single message row can't be tapped or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
