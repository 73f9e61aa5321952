package com.lk.artist.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lk.artist.R;
import com.lk.artist.WebviewActivity;

import java.util.Objects;

public class ParseDeepLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_deep_link);

        Intent intent = getIntent();
        Uri deepLink = intent.getData();
        // Without data nothing happens, and the activity is not finished.
        if (deepLink != null) {
            parseDeepLink(deepLink);
        }
    }

    private void parseDeepLink(Uri deepLink) {

        // Other hosts are ignored.
        if ("app.gallery.example".equals(deepLink.getHost())) {
            Uri webpageURL = Uri.parse(String.format("html://com.baiyi.%s?%s",
                    deepLink.getLastPathSegment(), Objects.toString(deepLink.getQuery(), "")));
            if ("webview".equals(deepLink.getLastPathSegment())) {
                // Navigate to your WebView Activity here
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.setData(webpageURL);
                startActivity(intent);
            }
        }
    }
}
