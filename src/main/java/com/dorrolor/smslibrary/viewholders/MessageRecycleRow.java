/*
 * Builds a message list row as a FrameLayout that inflates its own layout and is refilled by bind
 * for each Message. bind sets the text, the like count and the like and bookmark icons. It reads
 * them from the message, the current user id and the App-wide knownIds and pendingIds sets.
 */
package com.dorrolor.smslibrary.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.smslibrary.App;
import com.dorrolor.smslibrary.R;
import com.dorrolor.smslibrary.model.Message;
import com.dorrolor.smslibrary.util.HtmlUtils;

public class MessageRecycleRow extends FrameLayout {

    public TextView placeName;
    public TextView textLikes;
    final Context mContext;
    public final ImageView likeImageView;
    public final ImageView bookmarkmageView;
    public final ImageView btnShare;
    public MessageRecycleRow(Context context) {
        super(context);

        // Passing this as root attaches the inflated layout to the row, so the lookups below
        // search inside this view.
        View view = inflate(context, R.layout.message_list_row, this);

        placeName =(TextView) view.findViewById(R.id.textName);
        textLikes =(TextView) view.findViewById(R.id.textLikes);

        likeImageView = (ImageView)view.findViewById(R.id.likeImageView);
        bookmarkmageView = (ImageView)view.findViewById(R.id.bookmarkmageView);
        btnShare = (ImageView)view.findViewById(R.id.btnShare);

        mContext = context;
    }

    public void bind(Message msg, String currentId) {
        placeName.setText(HtmlUtils.toSpanned(msg.message));

        // Stars are stored negated
        textLikes.setText(""+ -msg.stars + " Likes");

        // A mid in App.knownIds marks the message liked outright. Otherwise it counts as liked
        // only when currentId is non-null and is a key of starUsers; a null currentId always shows
        // the unliked icon.
        if(App.knownIds.contains(msg.mid)){
            likeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_liked));
        }else{
            if (currentId != null && msg.starUsers.containsKey(currentId)){
                likeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_liked));
            }else {
                likeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_like));
            }
        }

        // The bookmarked icon shows if either the id is in App.pendingIds or the message itself is
        // flagged as bookmarked.
        if(App.pendingIds.contains(msg.mid) || msg.isBookmarked){
            bookmarkmageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bookmarked));
        }else {
            bookmarkmageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bookmark));
        }
    }


}
