/*
 * Opens a payment gateway page in a WebView, chosen by the PayType extra. "Visa" and "QR" each
 * load their own page, and any other value loads a third page that also carries the user's name
 * from the UserLogin preferences. The price, id and registration type extras are appended to the
 * query string of every page. The end button only finishes the activity.
 */
package com.evdanix.stouandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Payment extends AppCompatActivity {

    public WebViewClient webViewClient;
    public WebView myWebView;

    String price, Id, RegisType, PayType;

    Button btnEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Intent mIntent = getIntent();

        price = mIntent.getStringExtra("price");
        Id = mIntent.getStringExtra("Id");
        RegisType = mIntent.getStringExtra("RegisType");
        PayType = mIntent.getStringExtra("PayType");

        SharedPreferences prefs = getSharedPreferences("UserLogin", MODE_PRIVATE);
       String DATA_NAME = prefs.getString("DATA_NAME", "not found!");

        btnEnd =findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        this.myWebView = (WebView) findViewById(R.id.webpayment);
        // A WebView runs pages with scripts disabled by default, so JavaScript is switched on for
        // the gateway pages.
        myWebView.getSettings().setJavaScriptEnabled(true);

        if (PayType.equals("Visa")) {

            this.myWebView.loadUrl("https://app-gateway.example/other/kbank/?amount="+
                    price+"&id="+Id+"&regisType="+RegisType);
        }
        else if (PayType.equals("QR"))
        {
            Log.d("TAG", String.format("https://app-gateway.example/other/kbank/qr/?amount="+
                    price+"&id="+Id+"&regisType="+RegisType));

            this.myWebView.loadUrl("https://app-gateway.example/other/kbank/qr/?amount="+
                    price+"&id="+Id+"&regisType="+RegisType);
        }

        else

        {
                Log.d("TAG", String.format("https://app-gateway.example/other/payatall/?amount=%s&id=%s&regisType=%s&name=%s", price,Id,RegisType,DATA_NAME));

                // Only the name is URI-encoded, so spaces or non-ASCII letters in it survive the
                // query string; the other values are appended as given.
                this.myWebView.loadUrl("https://app-gateway.example/other/payatall/?amount=" +
                        price + "&id=" + Id +"&regisType="+RegisType+ "&name="+Uri.encode(DATA_NAME));
        }

        // Loading the requested URL in the same view and returning true keeps link navigation
        // inside this WebView instead of handing it to another app.
        this.myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

}
