/*
 * Shows a list of news items from a JSONArray, one row per element. Each row shows the item's
 * image from the uploads URL, its subject, a Thai date label with its HH:mm time, and a read or
 * unread marker. A tap first passes the item to the caller's callback, then opens
 * Activity_general_news_detail with the item's fields as extras. The read marker is taken from the
 * comma-separated id list stored under "newReadList" in the "UserLogin" preferences.
 */
package com.evdanix.stouandroid.News;

import com.evdanix.stouandroid.all_url_api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.evdanix.stouandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListNewsAdapter extends RecyclerView.Adapter<ListNewsAdapter.ListNewsAdapterViewHolder> {

    /**
     * Prefix for row images: each item's "image" value is appended to it to build the URL that
     * Picasso loads.
     */
    private String baseUrlImage = all_url_api.base() + "uploads/";

    private JSONArray array;

    /**
     * Called with the tapped item before the detail activity is started.
     */
    private ListNewsAdapterCallback listNewsAdapterCallback;

    public interface ListNewsAdapterCallback{
        void onClickListNewsAdapter(JSONObject _json);
    }



    /**
     * Keeps the given array itself, so getItemCount and every bind read its current contents.
     */
    public ListNewsAdapter(JSONArray jsonArray, ListNewsAdapterCallback listNewsAdapterCallback){
        this.array = jsonArray;
        this.listNewsAdapterCallback = listNewsAdapterCallback;
    }

    @Override
    public ListNewsAdapter.ListNewsAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ListNewsAdapterViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_listview_news1_fragment,
                        viewGroup,
                        false));
    }



    @Override
    public void onBindViewHolder(ListNewsAdapterViewHolder holder, int position) {
        try {
            // The click listener is replaced on every bind, so a recycled row always reports the
            // position it was last bound to.
            holder.setItemNews(holder.itemView.getContext(), array.getJSONObject(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The callback runs before any parsing below, so it has already fired even
                        // if a JSONException or ParseException then stops the detail activity from
                        // starting.
                        listNewsAdapterCallback.onClickListNewsAdapter(array.getJSONObject(position));


                        // Only the time is taken from createDate: a value ending in "T14:05:30"
                        // parses with sdf1 and sdf2 prints it as "14:05". The date part of the
                        // label comes from createDateTH instead.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                        String time_th = sdf2.format(sdf1.parse(array.getJSONObject(position).getString("createDate")));
                        String dateTH = String.format("%s เวลา %s น.", array.getJSONObject(position).getString("createDateTH"), time_th);

                        Log.d("TAG", String.format("detail : %s", array.getJSONObject(position).getString("detail")));
                        Log.d("TAG", String.format("title : %s", array.getJSONObject(position).getJSONObject("infoGrp").getString("name")));

                        Intent intent = new Intent(view.getContext(), Activity_general_news_detail.class);

                        intent.putExtra("ID_INFO", array.getJSONObject(position).getString("id"));
                        intent.putExtra("time", dateTH);
                        intent.putExtra("detail", array.getJSONObject(position).getString("detail"));
                        intent.putExtra("image", array.getJSONObject(position).getString("image"));
                        intent.putExtra("PDF", array.getJSONObject(position).getString("file"));
                        intent.putExtra("HEAD", array.getJSONObject(position).getString("subject"));

                        intent.putExtra("title", array.getJSONObject(position).getJSONObject("infoGrp").getString("name"));
                        intent.putExtra("Notification_click", "no");

                        view.getContext().startActivity(intent);

                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the array on each call, so the list's size follows the array given
        // to the constructor.
        return this.array.length();
    }

    /**
     * Binds one row's image, two text fields and read marker, and keeps the layout's original
     * marker drawable so that recycled rows can be reset.
     */
    public class ListNewsAdapterViewHolder extends RecyclerView.ViewHolder {

        private ImageView customNews1_imageView011;
        private TextView customNews1_textView01;
        private TextView customNews1_textView02;
        private ImageView customNews1_imageView02;
        /**
         * The drawable the layout gives the marker view, captured before any bind changes it, and
         * used as the unread icon.
         */
        private Drawable unreadIcon;

        public ListNewsAdapterViewHolder(View itemView) {
            super(itemView);
            customNews1_imageView011 = itemView.findViewById(R.id.customNews1_imageView011) ;
            customNews1_imageView02 = itemView.findViewById(R.id.customNews1_imageView02) ;
            unreadIcon = customNews1_imageView02.getDrawable();
            customNews1_textView01 = itemView.findViewById(R.id.customNews1_textView01);
            customNews1_textView02 = itemView.findViewById(R.id.customNews1_textView02);
        }

        public void setItemNews(Context context, JSONObject _json) {
            try {
                String time_th = null;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

                try {
                    time_th = sdf2.format(sdf1.parse(_json.getString("createDate")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Picasso.get().load(baseUrlImage+_json.getString("image")).into(customNews1_imageView011);
                customNews1_textView01.setText(_json.getString("subject"));
                customNews1_textView02.setText(String.format("%s เวลา %s น.", _json.getString("createDateTH"), time_th));



                // The marker is reset to unread before the lookup below, because a recycled holder
                // may still show the read icon from an earlier item.
                SharedPreferences sharedPreferences = context.getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                String newsReadList = sharedPreferences.getString("newReadList", "not found");
                customNews1_imageView02.setImageDrawable(unreadIcon);
                // "not found" is the default when the key is absent, so in that case no lookup is
                // done and the row stays unread.
                if (!newsReadList.equals("not found")) {
                    Log.d("TAG", String.format("newReadList ListNewsAdapter: %s", sharedPreferences.getString("newReadList", "not found")));
                    // Ids are matched as exact strings after splitting on commas: with a stored
                    // list of "12,40", an item whose id is "40" gets the read icon, and an item
                    // with id "4" does not.
                    ArrayList<String> newsReadArrayList = new ArrayList<String>(Arrays.asList(newsReadList.split(",")));
                    for (int i = 0; i < newsReadArrayList.size(); i++) {
                        if (_json.getString("id").equals(newsReadArrayList.get(i))) {
                            customNews1_imageView02.setImageResource(R.drawable.read);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
