/*
 * Shows a paged list of messages read from a Firebase Realtime Database node and lets the user
 * star, bookmark, share and filter them. loadMessages picks the node (a post when a key is given,
 * else the category parent) and fetches the first page ordered by key; the endless scroll listener
 * then fetches later pages anchored on the last loaded mid. loadQuery replaces the list with one
 * sorted or bookmarked result. Every load fills messages, indexByMid, starredIds and bookmarkedIds
 * and copies the star ids into App.knownIds. Star and bookmark taps write to the database, those
 * sets and SharedPreferences, then refresh one row.
 */
package com.dorrolor.smslibrary.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrolor.smslibrary.App;
import com.dorrolor.smslibrary.R;
import com.dorrolor.smslibrary.adapter.MessageAdapter;
import com.dorrolor.smslibrary.model.Message;
import com.dorrolor.smslibrary.util.EndlessScrollListener;
import com.dorrolor.smslibrary.util.HtmlUtils;
import com.dorrolor.smslibrary.util.MessageActions;
import com.dorrolor.smslibrary.util.OnFinishedListener;
import com.dorrolor.smslibrary.util.RecyclerItemClickListener;
import com.dorrolor.smslibrary.util.SerializationUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own search-text listener and as the adapter's action listener, which
 * onActivityCreated assigns.
 */
public class FragmentMessageList extends Fragment implements SearchView.OnQueryTextListener,
        MessageActions.ItemClickListener, MessageActions.MessageActionListener {

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    /**
     * The host activity, cast in onAttach; onActivityCreated calls onFinished on it once the list
     * is set up.
     */
    OnFinishedListener callback;
    /**
     * Node chosen by loadMessages; the child listener is attached to it and the scroll listener
     * pages from it, so it must be set before either is used.
     */
    DatabaseReference query;
    /**
     * Children per page fetch; later pages ask for this many, but one of them is the already
     * loaded anchor.
     */
    int pageSize = 25;
    /**
     * Gates paging: loadMessages sets it true, and it turns false once a later page returns only
     * its anchor, after which onLoadMore does nothing.
     */
    boolean loading;
    MessageAdapter adapter;
    /**
     * List handed to the adapter; rows are replaced in place by index, so the adapter keeps
     * reading this same list.
     */
    List<Message> messages = new ArrayList<>();
    /**
     * Maps each mid to its slot in messages; both are cleared and filled together, so an entry is
     * valid only for the current load.
     */
    HashMap<String, Integer> indexByMid = new HashMap<>();
    /**
     * Ids whose starUsers contain userId; never cleared between loads and copied into App.knownIds
     * after each load and star.
     */
    LinkedHashSet<String> starredIds = new LinkedHashSet<>();
    /**
     * Ids the user bookmarked, kept in step with App.pendingIds by onBookmark.
     */
    LinkedHashSet<String> bookmarkedIds = new LinkedHashSet<>();
    String userId;
    private Context context;
    /**
     * Same instance as this, used by the row touch callback to reach onItemClick.
     */
    private FragmentMessageList fragment;
    private StaggeredGridLayoutManager layoutManager;
    private SharedPreferences prefs;
    private RecyclerView.OnScrollListener scrollListener;
    private ChildEventListener childListener;
    private String postKey;
    private String categoryName;
    private boolean hasKey;
    /**
     * Upper bound on children fetched by the sort options.
     */
    private int pageLimit = 100;

    /**
     * Both keys are always put, even when null, so the arguments always contain key.
     */
    public static Fragment newInstance(String postKey, String cname) {
        Bundle args = new Bundle();
        args.putString("key", postKey);
        args.putString("cname", cname);
        Fragment fragment = new FragmentMessageList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater
                .inflate(R.layout.fragment_fragment_category_list, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null. A fragment built by newInstance always has key, so hasKey
        // is true even when postKey is null or empty, a case loadMessages sends to the category
        // node.
        hasKey = getArguments().containsKey("key");
        if (hasKey) {
            postKey = getArguments().getString("key");
            categoryName = getArguments().getString("cname");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fragment = this;
        // Throws ClassCastException unless the host implements OnFinishedListener;
        // onActivityCreated also casts context to AppCompatActivity.
        callback = (OnFinishedListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The subtitle is set only when the activity has a support action bar; categoryName is
        // null when no key argument exists.
        if (((android.support.v7.app.AppCompatActivity) context)
                .getSupportActionBar() != null) {
            ((android.support.v7.app.AppCompatActivity) context).getSupportActionBar()
                    .setSubtitle(categoryName);
        }

        callback.onFinished();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A one-span vertical staggered grid lays rows out as a single column.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Fetches later pages. Example: with pageSize 25 and last loaded mid X, the query returns
        // X plus up to 24 later keys; X is skipped, and a result of one child or none means
        // nothing is left, so loading is cleared and later scrolls stop.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("pisms", " > onLoadmore : " + page + " > total: " + totalItemsCount);
                if (loading) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    final FragmentMessageList list = FragmentMessageList.this;
                    // Assumes at least one message is loaded; get on an empty list throws.
                    final Message lastMessage = list.messages.get(list.messages.size() - 1);

                    // The next page is anchored on the last loaded mid and limited to pageSize.
                    Query nextQuery = list.query.orderByKey().startAt(lastMessage.mid).limitToFirst(list.pageSize);
                    nextQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // One child means only the anchor came back, zero means the node is
                            // empty; either ends paging.
                            if(dataSnapshot.getChildrenCount() <= 1) {
                                list.mProgressBar.setVisibility(View.GONE);
                                list.loading = false;
                            } else {
                                // the page starts at the last loaded message, so its first child is skipped
                                Boolean skippedFirst = true;
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    if (skippedFirst) {
                                        skippedFirst = false;
                                        continue;
                                    }
                                    Message message = snapshot.getValue(Message.class);
                                    message.mid = snapshot.getKey();
                                    // starUsers must be non-null on every stored message for this
                                    // check.
                                    if (list.userId != null && message.starUsers
                                            .containsKey(list.userId)) {
                                        list.starredIds.add(message.mid);
                                    }
                                    // Marks the row bookmarked when its id is in App.pendingIds,
                                    // which onBookmark keeps in step with bookmarkedIds.
                                    if (App.pendingIds.contains(message.mid)) {
                                        list.bookmarkedIds.add(message.mid);
                                        message.isBookmarked = true;
                                    }
                                    list.messages.add(message);
                                    // The new entry's index is the last slot, the position just
                                    // appended.
                                    list.indexByMid.put(message.mid, list.messages.size() - 1);
                                }
                                list.mProgressBar.setVisibility(View.GONE);
                                // knownIds is replaced, not merged, with every starred id seen so
                                // far.
                                App.knownIds.clear();
                                App.knownIds.addAll(new ArrayList<>(list.starredIds));
                                // A whole-list refresh, since an unknown number of rows was
                                // appended.
                                list.adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            list.mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        // Stays visible until the first page callback hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        FirebaseAuth auth = FirebaseAuth.getInstance();

        // userId is null for a signed-out user; star state is then not collected and remote like
        // and bookmark writes are skipped.
        userId = auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : null;

        adapter = new MessageAdapter(context, messages, userId);

        mRecyclerView.setAdapter(adapter);
        // Routes the adapter's star, bookmark and share actions to this fragment.
        adapter.listener = this;

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                        fragment.onItemClick(position);
                    }
                })
        );

        // Must run before the child listener below because it assigns query; otherwise query is
        // null and addChildEventListener throws.
        loadMessages();

        // Live updates: only onChildChanged acts, the other callbacks are empty.
        childListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Only rows already loaded, found through indexByMid, are updated.
                if (dataSnapshot != null && indexByMid.containsKey(dataSnapshot.getKey())) {
                    final int idx = indexByMid.get(dataSnapshot.getKey());
                    Message message = dataSnapshot.getValue(Message.class);
                    // The row is replaced only when stars is unchanged; changes to stars are left
                    // to onLike's completion, which writes the row itself.
                    if (message.stars == messages.get(idx).stars) {
                        message.mid = dataSnapshot.getKey();
                        messages.set(idx, message);
                        // The message is passed as the payload for the row's rebind.
                        adapter.notifyItemChanged(idx, message);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated adds the listener again for the next view.
        query.removeEventListener(childListener);
    }

    /**
     * Resets the list to the first page of the chosen node: a null or empty postKey selects the
     * category parent node, any other value selects that post's node. query is reassigned on every
     * call.
     */
    private void loadMessages() {
        if (!TextUtils.isEmpty(postKey)) {
            query = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/pisms/msgs/v1/posts/" + postKey);
        } else {
            query = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/pisms/msgs/v1/cats/parent/");
        }

        final FragmentMessageList list = this;
        // Re-enables paging, including after a sorted result was shown.
        loading = true;
        // Clearing messages and indexByMid together keeps the mid-to-index map valid.
        messages.clear();
        indexByMid.clear();
        // The first page holds the pageSize smallest keys.
        query.orderByKey().limitToFirst(pageSize).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Message message = snapshot.getValue(Message.class);
                    message.mid = snapshot.getKey();
                    if (userId != null && message.starUsers.containsKey(userId)) {
                        list.starredIds.add(message.mid);
                    }
                    if (App.pendingIds.contains(message.mid)) {
                        list.bookmarkedIds.add(message.mid);
                        message.isBookmarked = true;
                    }
                    list.messages.add(message);
                    list.indexByMid.put(message.mid, list.messages.size() - 1);
                }
                list.mProgressBar.setVisibility(View.GONE);
                App.knownIds.clear();
                App.knownIds.addAll(new ArrayList<>(list.starredIds));
                list.adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                list.mProgressBar.setVisibility(View.GONE);
            }
        });
        // Paging is attached here because loadQuery removes it.
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onItemClick(int position) {
        messages.get(position);
    }

    /**
     * Toggles the current user's star on a post message inside a database transaction, then syncs
     * starredIds, preferences, the row and the user's likes node from the committed value.
     */
    @Override
    public void onLike(final int position) {
        final Message message = adapter.getItem(position);
        // index is the message's slot in messages, found by mid; the mid must be loaded, or
        // unboxing the missing entry throws.
        final int index = indexByMid.get(message.mid);
        String mid = message.mid;
        DatabaseReference messageRef = FirebaseDatabase.getInstance()
                .getReferenceFromUrl("https://your-project-id.firebaseio.com/pisms/msgs/v1/posts/")
                .child(postKey).child(mid);
        Log.e("pisms","liking:" + messageRef.toString() + " -> " + mid + " -> " + userId);
        messageRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Message current = mutableData.getValue(Message.class);
                Transaction.Result ts;

                // The first run can see null when no value is cached locally; returning success
                // with unchanged data lets the database retry with the server value. With no user,
                // the value is committed unchanged.
                if (current == null || userId == null) {
                    ts = Transaction.success(mutableData);
                } else {
                    // Toggles the user's key in starUsers and moves stars by one; the transaction
                    // may run several times, each time on the latest value.
                    if (current.starUsers.containsKey(userId)) {
                        current.stars = current.stars + 1;
                        current.starUsers.remove(userId);
                    } else {
                        current.stars = current.stars - 1;
                        current.starUsers.put(userId, true);
                    }

                    mutableData.setValue(current);
                    ts = Transaction.success(mutableData);
                }
                return ts;
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                // On error no local state changes.
                if (error != null) {
                    Log.d("pisms", "postTransaction:onComplete:" + error);
                } else {
                    // Everything below sits inside a catch-all, so a null snapshot value or a
                    // missing starUsers only prints a trace.
                    try {
                        // The committed value tells whether the user now stars the message.
                        if (userId != null) {
                            if (snapshot.getValue(Message.class).starUsers.containsKey(userId)) {
                                starredIds.add(mid);
                            } else {
                                starredIds.remove(mid);
                            }
                        }
                        // Star ids are saved serialized under the likes key; apply writes
                        // asynchronously.
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        try {
                            App.knownIds.clear();
                            App.knownIds.addAll(new ArrayList<>(starredIds));
                            prefsEditor.putString(getString(R.string.likes),
                                    SerializationUtils.serialize(App.knownIds));
                            prefsEditor.apply();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Message m = snapshot.getValue(Message.class);
                        m.mid = snapshot.getKey();

                        // messages is updated at index, while the adapter is notified at position,
                        // the row that was tapped.
                        messages.set(index, m);

                        Log.e("pisms", "Message updated with star -> " + m.mid + " -> " + index + " -> " + position);

                        adapter.notifyItemChanged(position, m);

                        // The user's likes node, keyed by cid then mid, holds a copy of the
                        // message only while the user stars it.
                        if (userId != null) {
                            DatabaseReference likesRef = FirebaseDatabase.getInstance()
                                    .getReferenceFromUrl(String.format("https://your-project-id.firebaseio.com/pisms/msgs/v1/user/likes/%s/", userId))
                                    .child(m.cid);
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put(m.mid, m.toMap());

                            if (m.starUsers.containsKey(userId)) {

                                likesRef.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {

                                    }
                                });
                            } else {
                                likesRef.child(m.mid).removeValue();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_message_list, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // Search is wired only when the menu has a search item with an action view; the view uses
        // the activity's searchable configuration.
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_sort_latest: {
                // Orders the current node by createdAt and takes the first pageLimit (100)
                // children in ascending order.
                loadQuery(query.orderByChild("createdAt").limitToFirst(pageLimit));
                item.setChecked(true);
                return true;
            }
            case R.id.action_sort_bookmarked: {
                // Loads the user's bookmark node for this post, ordered by priority, with no
                // limit.
                loadQuery(FirebaseDatabase.getInstance()
                        .getReferenceFromUrl(String.format("https://your-project-id.firebaseio.com/pisms/msgs/v1/user/bookmarks/%s/", userId))
                        .child(postKey).orderByPriority());
                item.setChecked(true);
                return true;
            }
            case R.id.action_sort_popular: {
                loadQuery(query.orderByChild("stars").limitToFirst(pageLimit));
                item.setChecked(true);
                return true;
            }
            case R.id.action_sort_all: {
                // Returns to key order with paging.
                loadMessages();
                item.setChecked(true);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the list with one unpaged result; the scroll listener is removed so onLoadMore
     * cannot append key pages to it, and loadMessages adds it back. starredIds and bookmarkedIds
     * keep entries from earlier loads.
     */
    private void loadQuery(Query query) {
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.removeOnScrollListener(scrollListener);
        messages.clear();
        indexByMid.clear();
        final FragmentMessageList list = this;

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Message message = snapshot.getValue(Message.class);
                    message.mid = snapshot.getKey();
                    if (userId != null && message.starUsers.containsKey(userId)) {
                        list.starredIds.add(message.mid);
                    }
                    if (App.pendingIds.contains(message.mid)) {
                        list.bookmarkedIds.add(message.mid);
                        message.isBookmarked = true;
                    }
                    list.messages.add(message);
                    list.indexByMid.put(message.mid, list.messages.size() - 1);
                }
                list.mProgressBar.setVisibility(View.GONE);
                App.knownIds.clear();
                App.knownIds.addAll(new ArrayList<>(list.starredIds));
                // Both adapter lists are pointed at messages so display and filtering use the new
                // result.
                list.adapter.allItems = list.adapter.items = list.messages;
                list.adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                list.mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Toggles a bookmark locally, saves the set, mirrors it to the user's bookmark node and
     * refreshes the row.
     */
    @Override
    public void onBookmark(final int position) {
        final Message message = adapter.getItem(position);
        final int index = indexByMid.get(message.mid);

        Log.e("pisms", "onBookmarked: -> " + message.isBookmarked);
        String mid = message.mid;
        // bookmarkedIds decides the new state, not the message's own flag, which is then set to
        // match.
        if (bookmarkedIds.contains(mid)) {
            bookmarkedIds.remove(mid);
            message.isBookmarked = false;
        } else {
            message.isBookmarked = true;
            bookmarkedIds.add(mid);
        }
        SharedPreferences.Editor prefsEditor = prefs.edit();
        try {
            // App.pendingIds is rebuilt from bookmarkedIds so later loads mark the same rows; it
            // is saved serialized under the bookmarks key.
            App.pendingIds.clear();
            App.pendingIds.addAll(new ArrayList<>(bookmarkedIds));
            prefsEditor.putString(getString(R.string.bookmarks),
                    SerializationUtils.serialize(App.pendingIds));
            prefsEditor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Signed-out users keep bookmarks only in preferences.
        if (userId != null) {
            DatabaseReference bookmarkRef = FirebaseDatabase.getInstance()
                    .getReferenceFromUrl(String.format("https://your-project-id.firebaseio.com/pisms/msgs/v1/user/bookmarks/%s/", userId))
                    .child(message.cid);
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put(message.mid, message.toMap());

            // Bookmarked writes the message map at cid then mid; unbookmarked deletes that child.
            if (message.isBookmarked) {
                bookmarkRef.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
            } else {
                bookmarkRef.child(message.mid).removeValue();
            }


        }

        // message is the object taken from the adapter, set back at its slot in messages.
        messages.set(index, message);

        adapter.notifyItemChanged(position);
    }

    @Override
    public void onShare(final int position) {
        Message item = adapter.getItem(position);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The message is converted from HTML to plain text before sending.
        sendIntent.putExtra(Intent.EXTRA_TEXT, HtmlUtils.toSpanned(item.message).toString());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke through the adapter's filter; returning true marks the change
        // as handled.
        adapter.getFilter().filter(newText);
        return true;
    }
}
