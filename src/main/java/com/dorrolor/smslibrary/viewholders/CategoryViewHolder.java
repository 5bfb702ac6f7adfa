/*
 * Keeps a category row's name and icon views and forwards row clicks, with the holder's position,
 * to one listener shared by every holder.
 */
package com.dorrolor.smslibrary.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.smslibrary.R;
import com.dorrolor.smslibrary.util.MessageActions;

public class CategoryViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener  {

    public  TextView placeName;
    public  ImageView placeImage;

    // Shared by all holders of this type
    static MessageActions.ItemClickListener mItemClickListener;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        placeName =(TextView) itemView.findViewById(R.id.textName);
        placeImage =(ImageView) itemView.findViewById(R.id.iconImage);

    }

    @Override
    public void onClick(View v) {
        // With no listener set, the click is ignored; otherwise the listener receives
        // getPosition() for this row.
        if (mItemClickListener != null) mItemClickListener.onItemClick(getPosition());
    }

    /**
     * This writes the static field, so a listener set through any one holder replaces it for every
     * CategoryViewHolder.
     */
    public void setOnItemClickListener(MessageActions.ItemClickListener listener) {
        this.mItemClickListener = listener;
    }


}
