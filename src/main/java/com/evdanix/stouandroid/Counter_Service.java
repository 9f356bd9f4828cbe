/*
 * Shows a payment web page in a WebView, built from the price, Id and RegisType intent extras,
 * with a button that closes the screen.
 */
package com.evdanix.stouandroid;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Counter_Service extends AppCompatActivity {
    public WebView myWebView;
    public WebViewClient webViewClient;
    Button btnEnd;
    String price;
    String Id;
    String RegisType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter__service);

        // Absent extras are null, and string concatenation then puts the text "null" into the
        // query.
        price=getIntent().getStringExtra("price");
        Id=getIntent().getStringExtra("Id");
        RegisType=getIntent().getStringExtra("RegisType");
        btnEnd=(Button)findViewById(R.id.btnEnd);
        Log.i("TAG CC1","cccc");
        btnEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        myWebView = (WebView) findViewById(R.id.webpayment);
        // JavaScript is turned on for the loaded page.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("https://mobile-api.example/uat/payatall/?amount="+price+"&id="+Id+
                "&regisType="+RegisType);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

    }


}
