package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void advancedSearchOffersTheDishTypesAndAnyCost() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

        Spinner dishType = (Spinner) activity.findViewById(R.id.search_spinner);
        assertEquals(4, dishType.getAdapter().getCount());
        assertEquals("Any", ((TextView) activity.findViewById(R.id.costTextValue)).getText().toString());
    }
}
