/*
 * An empty support-library fragment; its constructor only calls the superclass constructor.
 */
package com.calvifen.marmiton.tablet.controller.deal;

import android.support.v4.app.Fragment;

public class DealFragment extends Fragment {

    public DealFragment() {
        super();
    }
}
