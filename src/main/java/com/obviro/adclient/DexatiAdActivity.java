/*
 * Full-screen cross-promotion screen, started with the image path, target url, ad name and display
 * number as extras. onClickAd opens the url, adding referrer tracking parameters unless the url
 * already has a referrer, and then closes the screen. onClickAd and onClose take a View so they
 * can serve as click handlers.
 */
package com.obviro.adclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

public class DexatiAdActivity extends Activity {

    private String imagePath;
    private String url;
    private String adName;
    private int displayNumber;

    public void onClickAd(View view) {
        String appPackageName = null;
	// If the package lookup fails the value stays null and appears as the text "null" in the
	// referrer.
	try {
	appPackageName = this.getPackageManager().getPackageInfo(getPackageName(),
                0).packageName;
	}
	catch(Exception e) {
	}
        // A url that already carries a referrer is opened unchanged, so its own tracking values
        // are kept.
        if (url.contains("referrer")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            // The parameters are percent-encoded so that they stay inside one referrer query
            // value; displayNumber tags the campaign with the ad's position.
            String referrer = "&referrer=utm_source%3Dcrosspromotionmidinter%26utm_medium%3D" + adName+ "%26utm_content%3D" + appPackageName + "%26utm_campaign%3Dpos_" + displayNumber;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + referrer)));
        }

        finish();
    }

    public void onClose(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AdResourceIds.Layout.dexcrossadlayout);

        imagePath = getIntent().getStringExtra("image");
        url = getIntent().getStringExtra("url");
        adName = getIntent().getStringExtra("adName");
        // -1 marks a missing display number.
        displayNumber = getIntent().getIntExtra("displaynumber", -1);

        ImageView imageView = (ImageView) findViewById(AdResourceIds.Id.imageview_ad);

        // Without an image path the image view keeps whatever the layout gives it.
        if (imagePath != null) {
            imageView.setImageURI(Uri.fromFile(new File(imagePath)));
        }
        View aboutAds = findViewById(AdResourceIds.Id.about_ads);
        // The info control is optional in the layout, so a null lookup is skipped.
        if (aboutAds != null) {
            aboutAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://www.crosspromo.example/adcross.html");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browserIntent);
                }
            });
        }
    }
}
