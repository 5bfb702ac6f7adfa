/*
 * Shows Message items in a RecyclerView, one MessageRecycleRow per item, and filters them by a
 * text query. items is the list on screen and allItems is the full list. The filter searches
 * allItems, swaps items and then refreshes the view. Like, bookmark and share taps on a row go to
 * listener with the row's position, so listener must be set before the user can touch a row.
 */
package com.dorrolor.smslibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.dorrolor.smslibrary.model.Message;
import com.dorrolor.smslibrary.util.MessageActions;
import com.dorrolor.smslibrary.viewholders.MessageRecycleRow;

import java.util.ArrayList;
import java.util.List;

public final class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context context;
    private final String userId;
    public MessageActions.MessageActionListener listener;
    public List<Message> items;
    int columnCount = 3;
    public List<Message> allItems;
    private String lastQuery;
    private Filter cachedFilter;

    /**
     * items and allItems start as the same list object, so until a filter runs, changes to that
     * list are seen through both and by the caller.
     */
    public MessageAdapter(Context context, List<Message> messageList, String userId)
    {
        this.items = messageList;
        this.allItems = messageList;
        this.context = context;
        this.userId = userId;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                        int viewType) {
        return new SimpleViewHolder<>(new MessageRecycleRow(context));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MessageRecycleRow recycleRow = (MessageRecycleRow)holder.itemView;
        Message message = getItem(position);
        // Each button carries its bound position in its tag, and the touch handlers read it back,
        // so a recycled row reports the position of the item it now shows.
        recycleRow.likeImageView.setTag(position);
        recycleRow.likeImageView.setVisibility(View.GONE);
        recycleRow.textLikes.setVisibility(View.GONE);
        recycleRow.bookmarkmageView.setTag(position);
        recycleRow.btnShare.setTag(position);

        // Fires on ACTION_DOWN rather than on release, and returning true consumes every event on
        // the button, so the row beneath gets no touch from it.
        recycleRow.likeImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onLike((Integer) v.getTag());
                }
                return true;
            }
        });
        recycleRow.bookmarkmageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onBookmark((Integer) v.getTag());
                }
                return true;
            }
        });
        recycleRow.btnShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onShare((Integer) v.getTag());
                }
                return true;
            }
        });
        recycleRow.bind(message, userId);
    }

    public final Message getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final Filter getFilter() {
        if (cachedFilter == null) {
            cachedFilter = new Filter() {
                @Override
                protected final Filter.FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on the Filter's worker thread and only reads allItems
                    // to build a new list; items is swapped later in publishResults on the main
                    // thread.
                    String query = constraint.toString().toLowerCase();
                    final Filter.FilterResults results = new Filter.FilterResults();
                    lastQuery = query;

                    // An empty query yields null values, which publishResults turns back into the
                    // full list.
                    if (query.length() == 0) {
                        results.count = 0;
                        results.values = null;
                    }
                    else {
                        // Case-insensitive substring match: query "hi" keeps a message "Hi there"
                        // because both sides are lowercased; item.message must not be null.
                        final List<Message> list = new ArrayList<Message>(allItems.size());
                        for (final Message item: allItems) {
                            if (item.message.toLowerCase().contains(query))
                                list.add(item);
                        }

                        results.count = list.size();
                        results.values = list;
                    }
                    return results;
                }

                @Override
                protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    if (results.values == null)
                        items = allItems;
                    else
                        items = (List<Message>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return cachedFilter;
    }
}
