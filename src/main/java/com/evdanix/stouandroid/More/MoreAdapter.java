/*
 * Feeds a `RecyclerView` grid where item `i` shows image resource `i` and label `i` from two
 * parallel arrays. Taps are not handled here but forwarded by position to the
 * `MoreAdapterCallback` supplied at construction. Each holder caches its text and image views
 * once, so binding only sets content and a click listener.
 */
package com.evdanix.stouandroid.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.stouandroid.R;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MoreViewHolder> {

    private String[] gridViewString;
    private int[] gridViewImageId;
    private Context mContext;
    private MoreAdapterCallback moreAdapterCallback;

    public MoreAdapter(Context context, String[] gridViewString, int[] gridViewImageId, MoreAdapterCallback moreAdapterCallback) {
        super();
        mContext = context;
        this.gridViewImageId = gridViewImageId;
        this.gridViewString = gridViewString;
        this.moreAdapterCallback = moreAdapterCallback;
    }

    @NonNull
    @Override
    public MoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the item the parent's layout
        // params, and leaves adding the view to `RecyclerView`.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_layout_more, parent, false);
        return new MoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreViewHolder holder, final int position) {
        holder.android_gridview_image.setImageResource(gridViewImageId[position]);
        holder.android_gridview_text.setText(gridViewString[position]);

        // Each bind installs a fresh listener capturing the bound position, so a recycled holder
        // always reports the position it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreAdapterCallback.onMoreAdapterClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the image array, so the label array must have at least as many
        // entries for `onBindViewHolder` to stay in range.
        return gridViewImageId.length;
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        private TextView android_gridview_text;
        private ImageView android_gridview_image;

        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
            android_gridview_image = itemView.findViewById(R.id.android_gridview_image);
            android_gridview_text = itemView.findViewById(R.id.android_gridview_text);
        }
    }

    /**
     * Implemented by the screen hosting the grid; it receives the adapter position of the tapped
     * item.
     */
    public interface MoreAdapterCallback {
        void onMoreAdapterClick(int position);
    }
}
