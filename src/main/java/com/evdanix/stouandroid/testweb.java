/*
 * Activity whose only behaviour is opening a fixed web page in an outside app when the textView7
 * view is tapped.
 */
package com.evdanix.stouandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class testweb extends AppCompatActivity {

    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testweb);

        textView = findViewById(R.id.textView7);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Url = "https://www.stou.ac.th/main/Bachelor.html";
                Uri uri = Uri.parse(Url);
                // ACTION_VIEW with an https URI lets the system choose a browser or another
                // handler; if none exists, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

}
