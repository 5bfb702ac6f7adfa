/*
 * Keeps a message row's text and like-count views and forwards row clicks, with the holder's
 * position, to one listener shared by every holder.
 */
package com.dorrolor.smslibrary.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrolor.smslibrary.R;
import com.dorrolor.smslibrary.util.MessageActions;

public class MessageViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener  {

    public  TextView placeName;
    public  TextView textLikes;

    // Shared by all holders of this type
    static MessageActions.ItemClickListener mItemClickListener;


    public MessageViewHolder(View itemView) {
        super(itemView);
        placeName =(TextView) itemView.findViewById(R.id.textName);
        textLikes =(TextView) itemView.findViewById(R.id.textLikes);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the click is ignored.
        if (mItemClickListener != null) mItemClickListener.onItemClick(getPosition());
    }

    /**
     * This writes the static field, so setting a listener through any one holder replaces it for
     * every MessageViewHolder.
     */
    public void setOnItemClickListener(MessageActions.ItemClickListener listener) {
        this.mItemClickListener = listener;
    }


}
