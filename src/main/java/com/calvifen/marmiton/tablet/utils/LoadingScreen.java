/*
 * Image view that shows a drawable resource, given by id at construction, as its background.
 */
package com.calvifen.marmiton.tablet.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingScreen extends ImageView {

    // ============================================================================================
    // Constructors
    // ============================================================================================

    public LoadingScreen(Context context, int backgroundIdentifier) {
        super(context);
        // Each constructor calls the matching ImageView constructor first and only then sets the
        // background, so any image set later draws on top; getDrawable throws
        // Resources.NotFoundException if the id names no resource.
        setBackgroundDrawable(getResources().getDrawable(backgroundIdentifier));

    }

    public LoadingScreen(Context context, AttributeSet attrs, int backgroundIdentifier) {
        super(context, attrs);
        setBackgroundDrawable(getResources().getDrawable(backgroundIdentifier));
    }

    public LoadingScreen(Context context, AttributeSet attrs, int defStyle, int backgroundIdentifier) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(getResources().getDrawable(backgroundIdentifier));
    }


}
