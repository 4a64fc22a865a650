/*
 * Fills the screen with a single WebView made in onCreate and loads the url extra from the
 * launching intent; with no such extra the view stays empty.
 */
package com.cysaro.dronalite.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

//Shows its url extra in a WebView
public class ActionButtonWebview extends AbstractAppPauseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
