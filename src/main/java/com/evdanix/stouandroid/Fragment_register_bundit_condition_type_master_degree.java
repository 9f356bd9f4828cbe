/*
 * Inflates a layout with one checkbox and mirrors that checkbox's state into the static
 * DataSelect.buy_bundit_con list as the amount 1000.
 */
package com.evdanix.stouandroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.evdanix.stouandroid.data.DataSelect;

public class Fragment_register_bundit_condition_type_master_degree extends Fragment {

    CheckBox checkBox3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_bundit_condition_type_master_degree, container, false);

        //checkBox
        checkBox3 = view.findViewById(R.id.checkBox3);

        // checking the box adds the fee, unchecking it removes the fee
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DataSelect.buy_bundit_con.add(1000);
                } else {
                    // Integer.valueOf selects remove(Object), which deletes one matching entry; a
                    // plain int would be taken as an index. If the list holds several 1000
                    // entries, only the first is removed.
                    DataSelect.buy_bundit_con.remove(Integer.valueOf(1000));
                }
            }
        });

        return view;
    }

}
