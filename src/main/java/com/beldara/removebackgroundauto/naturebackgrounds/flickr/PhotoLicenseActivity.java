/*
 * Shows a one-line credit page in a WebView with a link to the photo's Flickr page, taken from the
 * "license" extra. The close button's handler finishes the activity.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.beldara.removebackgroundauto.R;

public class PhotoLicenseActivity extends Activity {
    String htmlHead = "<HTML><BODY>The Photo is used under Creative Commons License from Flickr. Original Photo can be found <a href=\"";
    String htmlTail = "\">here.</a></BODY></HTML>";
    private WebView licenseView;

    public void onClickClose(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_license);
        this.licenseView = (WebView) findViewById(R.id.webview_license);
        String licenseLink = getIntent().getStringExtra("license");
        // Without the extra, the WebView is left empty.
        if (licenseLink != null) {
            // The link is HTML-escaped before it goes inside the href, so quotes or angle brackets
            // in it become entities instead of ending the attribute.
            this.licenseView.loadDataWithBaseURL("", this.htmlHead + TextUtils.htmlEncode(licenseLink) + this.htmlTail, "text/html", "UTF-8", "");
        }
    }
}
