/*
 * Callback interfaces for row actions; each method receives the position of the touched item.
 */
package com.dorrolor.smslibrary.util;

public final class MessageActions {

    public interface ItemClickListener{
        void onItemClick(int position);
    }

    public interface MessageActionListener{
        void onLike(int position);
        void onBookmark(int position);
        void onShare(int position);
    }
}
