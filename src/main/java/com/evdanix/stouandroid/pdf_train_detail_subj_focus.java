/*
 * Activity that shows a detail layout under a toolbar. onCreate installs the toolbar as the action
 * bar, titles it, enables its up arrow and tints that arrow white, then wires a text view to
 * launch condition_money. Pressing the up arrow finishes the activity and returns to the previous
 * screen on the back stack.
 */
package com.evdanix.stouandroid;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.TrainingSeminar.condition_money;

/**
 * Detail screen with a toolbar back arrow and a tappable text that opens the special-training
 * conditions (condition_money with Type "Special").
 */
public class pdf_train_detail_subj_focus extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_semina_detail_intense_subj_special);

        // This local TextView shares its name with the imported activity class;
        // condition_money.class below still names the class, because a class literal always takes
        // a type.
        TextView condition_money = findViewById(R.id.condition_money);

        Toolbar toolbar = findViewById(R.id.toolbar_pdf_subj_focus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("รายละเอียด");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow is installed by the previous line, so getNavigationIcon must come after it;
        // the tint is applied to the toolbar's own drawable.
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        condition_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(pdf_train_detail_subj_focus.this, condition_money.class);
                intent.putExtra("Type", "Special");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the id the action bar gives its up arrow. Returning true marks the
        // tap as handled, and every other item goes to the superclass.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
