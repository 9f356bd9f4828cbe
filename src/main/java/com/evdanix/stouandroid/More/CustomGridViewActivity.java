/*
 * Supplies grid cells for a `BaseAdapter`-backed view, where cell `i` shows label `i` and image
 * resource `i` from two parallel arrays passed to the constructor. Cell count comes from the label
 * array, and `getView` reuses a recycled view when one is offered.
 */
package com.evdanix.stouandroid.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.stouandroid.R;

public class CustomGridViewActivity extends BaseAdapter {
    private final String[] gridViewString;
    private final int[] gridViewImageId;
    private Context mContext;

    CustomGridViewActivity(Context context, String[] gridViewString, int[] gridViewImageId) {
        super();
        mContext = context;
        this.gridViewImageId = gridViewImageId;
        this.gridViewString = gridViewString;
    }

    @Override
    public int getCount() {
        // The label array sets the count, so the image array must have at least as many entries or
        // `getView` runs past its end.
        return gridViewString.length;
    }

    @Override
    public Object getItem(int i) {
        // No item objects or stable ids are exposed; callers can work only with the position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       // The inflater is looked up from the stored context on every call, even when a recycled
       // view makes it unnecessary.
       LayoutInflater layoutInflaterAndroid = (LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // A view is inflated only when none is passed back in; text and image are set on either.
        if (convertView == null) {
            convertView = layoutInflaterAndroid.inflate(R.layout.gridview_layout_more, null);
        }
        TextView gridViewAndroid = convertView.findViewById(R.id.android_gridview_text);
        ImageView gridViewImage = convertView.findViewById(R.id.android_gridview_image);

        gridViewAndroid.setText(gridViewString[position]);
        gridViewImage.setImageResource(gridViewImageId[position]);

        return convertView;
    }


}
