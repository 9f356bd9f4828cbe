/*
 * Loads one payment gateway page in a WebView, passing the price, id and registration type extras
 * in its query string. The end button closes the activity. The page matches the last branch of
 * Payment but is sent no name parameter.
 */
package com.evdanix.stouandroid;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Payment_QR extends AppCompatActivity {

    public WebViewClient webViewClient;
    public WebView myWebView;

    String price, Id, RegisType;

    Button btnEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment__qr);

        price = getIntent().getStringExtra("price");
        Id = getIntent().getStringExtra("Id");
        RegisType = getIntent().getStringExtra("RegisType");

        btnEnd =findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        this.myWebView = (WebView) findViewById(R.id.webpayment);
        myWebView.getSettings().setJavaScriptEnabled(true);

        // String concatenation turns any missing extra into the text null in the query string.
        this.myWebView.loadUrl("https://app-gateway.example/other/payatall/?amount="+price+"&id="+Id+"&regisType="+RegisType);

        // Links followed on the gateway page are reloaded in this same view, which keeps the user
        // inside the activity.
        this.myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }
}
