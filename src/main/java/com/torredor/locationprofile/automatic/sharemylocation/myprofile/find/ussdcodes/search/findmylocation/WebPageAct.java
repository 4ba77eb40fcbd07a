/*
 * Shows the privacy policy page in a WebView with JavaScript enabled. Pressing OK opens
 * StartUpActivity and finishes this screen, so Back does not return here. myWebClient keeps
 * followed links inside the same WebView and shows the progress bar until each page finishes.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class WebPageAct extends Activity {

    WebView webView;
    ProgressBar progress;
    Button ok_btn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webpage);
        webView = findViewById(R.id.webView1);

        progress = findViewById(R.id.progressBar_wp);

        ok_btn = findViewById(R.id.btn_ok_web);
        webView.setWebViewClient(new myWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://policy.example/2018/07/privacypolicy.html");


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(getApplicationContext(), StartUpActivity.class);
                startActivity(intent);

                finish();

            }
        });
    }

    /**
     * Shows the progress bar when a link is followed and hides it when any page finishes loading.
     */
    public class myWebClient extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

        }

        /**
         * Loads the link in this same WebView and returns true, so the system browser never opens
         * it. The progress bar is shown only on this path.
         */
        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            progress.setVisibility(View.VISIBLE);

            view.loadUrl(url);

            return true;

        }


        /**
         * Hides the progress bar whenever a load finishes, including the first load from onCreate.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }


    }

}
