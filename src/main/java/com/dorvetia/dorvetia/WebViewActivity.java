/*
 * Hosts a payment page in a WebView and turns the page's final redirect into an activity result.
 * The page URL arrives as the paymentURL intent extra, and the custom client checks every
 * navigation. A URL that starts with the success prefix returns RESULT_OK with a trackid extra
 * taken from its id query parameter. A URL that starts with the fail prefix returns
 * RESULT_CANCELED. Any other URL loads in the same view, with a progress dialog shown while pages
 * load.
 */
package com.dorvetia.dorvetia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends AppCompatActivity {
    WebView web;
    private  String paymentSuccessReturnURL;
    private  String paymentFailReturnURL;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through home sets no result, so the caller gets the default cancelled
                // result, the same as a failed payment.
                web.stopLoading();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        assert toolbar != null;
        toolbar.setTitle("Knet");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        paymentSuccessReturnURL = "http://payments.example/paymentsuccess";
        paymentFailReturnURL = "http://payments.example/paymentfail";
        Intent myIntent = getIntent();
        String paymentUrl = myIntent.getStringExtra("paymentURL");
        System.out.println("THE 2nd paymentURL "+ myIntent.getStringExtra("paymentURL"));
        Log.d("THE 3nd paymentURL ","THE 3nd paymentURL "+ myIntent.getStringExtra("paymentURL"));

        web = (WebView)findViewById(R.id.webView1);




        web.setWebViewClient(new myWebClient());

        // JavaScript is turned on for the payment page. Clearing the cache and history means the
        // back key can only step through pages of this session.
        web.getSettings().setJavaScriptEnabled(true);
        web.clearCache(true);
        web.clearHistory();

        web.loadUrl(paymentUrl);
    }
    public class myWebClient extends WebViewClient
    {
        /**
         * The dialog appears as soon as the client is built in onCreate, before the first page
         * starts; each page start shows it again and each page finish hides it.
         */
        final ProgressDialog pd = ProgressDialog.show(WebViewActivity.this, "", "Please wait..", true);

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pd.show();
            Log.d("URL URL","URL URL "+ url);
        }


        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("shouldOverrideUrlLoading URL","shouldOverrideUrlLoading URL "+ url);

            // A prefix match lets a query string follow the URL: the success prefix plus ?id=123
            // gives trackid "123", and a missing id gives a null extra.
            if (url.startsWith(paymentSuccessReturnURL)) {
                Log.d("paymentSuccessReturnURL","paymentSuccessReturnURL");
                String trackid = Uri.parse(url).getQueryParameter("id");

                Intent intent = new Intent();
                intent.putExtra("trackid", trackid);
                setResult(RESULT_OK, intent);
                finish();

            }
            else if (url.startsWith(paymentFailReturnURL)) {
                Log.d("paymentFailReturnURL","paymentFailReturnURL");
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
            else {
                // Loading the URL here and returning true keeps every other navigation inside this
                // view rather than an outside browser.
                view.loadUrl(url);
                return true;
            }
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            pd.dismiss();
            Log.d("FINISH URL","FINISH URL "+ url);
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);

        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and leaves the activity only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
