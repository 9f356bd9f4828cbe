/*
 * Shows a document whose address or file name arrives in the "PDF" intent extra, under a toolbar
 * titled with the "HEAD" extra. A value ending in ".pdf" is downloaded by the inner PDF task and
 * rendered in pdfView. Any other value is loaded as a page in webView. Only one of the two views
 * is made visible. The toolbar's back arrow closes the screen.
 */
package com.evdanix.stouandroid.News;

import com.evdanix.stouandroid.all_url_api;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.evdanix.stouandroid.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Activity_general_news_read_pdf extends AppCompatActivity {

    PDFView pdfView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_news_read_pdf);
        pdfView = (PDFView)findViewById(R.id.pdfView);
        webView = (WebView)findViewById(R.id.webView);
        Intent data = getIntent();
        String Get_PDF = data.getStringExtra("PDF");
        String Get_HEAD = data.getStringExtra("HEAD");
        // An empty value loads nothing, so both views keep the visibility set in the layout.
        if (!Get_PDF.isEmpty()){
            // This takes the last four characters, so "a/report.pdf" gives ".pdf". The match is
            // case-sensitive, so ".PDF" goes to the WebView branch.
            String subString = Get_PDF.substring(Get_PDF.length() - 4);
            if (subString.equals(".pdf")){
                pdfView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                // The download runs in an AsyncTask because Android does not allow network access
                // on the main thread.
                new PDF().execute(Get_PDF);
            }else {
                pdfView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(true);
                webSettings.setAllowFileAccess(false);
                webSettings.setBuiltInZoomControls(true);
                // The page starts at 120 percent scale.
                webView.setInitialScale(120);
                webView.loadUrl(Get_PDF);
            }
        }
        Toolbar MyToolBar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(MyToolBar);

        getSupportActionBar().setTitle(Get_HEAD);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // change drawable color
        Drawable drawable = MyToolBar.getNavigationIcon();
        // This has to run after setDisplayHomeAsUpEnabled(true), since that call is what puts a
        // navigation icon on the toolbar to tint.
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns a document name or URL into an open stream in the background, then hands it to pdfView
     * on the UI thread.
     */
    class PDF extends AsyncTask<String, Integer, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url;
                String write_url = strings[0];
                // Checking only "http" covers both http and https addresses. A bare name such as
                // "report.pdf" becomes all_url_api.base() + "uploads/files/report.pdf".
                String subGet_Write = write_url.substring(0,4);

                // names without a scheme are taken from the upload directory
                if (subGet_Write.equals("http"))
                    url = new URL(write_url);
                    else
                    url = new URL(all_url_api.base() + "uploads/files/" + strings[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // The stream is returned unread and the connection is not disconnected here. The
                // bytes are read later, when pdfView loads them.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This stays null if either exception was caught, and onPostExecute treats null as a
            // failed download.
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream == null) {
                Toast.makeText(Activity_general_news_read_pdf.this, "ไม่สามารถเปิดเอกสารได้", Toast.LENGTH_LONG).show();
                return;
            }
            // fromStream(...).load() reads the open stream into the PDF view.
            pdfView.fromStream(inputStream).load();
        }
    }
}
