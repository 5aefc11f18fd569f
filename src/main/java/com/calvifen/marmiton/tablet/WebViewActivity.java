/*
 * Reuses the parent web view screen, only copying the page extra under the parent's key and
 * setting the title.
 */
package com.calvifen.marmiton.tablet;

import android.os.Bundle;

import com.calvifen.marmiton.tablet.utils.Constant;

/**
 * Shows the page of the webview_url extra, titled with webview_title.
 */
public class WebViewActivity extends FacebookWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so the url extra is already in the intent while the parent
        // creates the screen.
        getIntent().putExtra("url", getIntent().getStringExtra(Constant.INTENT_WEBVIEW_URL));
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(Constant.INTENT_WEBVIEW_TITLE);
        if (title != null) {
            setTitle(title);
        }
    }
}
