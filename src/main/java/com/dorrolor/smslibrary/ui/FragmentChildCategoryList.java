/*
 * Shows a list of categories from a Firebase Realtime Database node in a one-column staggered
 * grid: the children of a given category when a key is passed, otherwise the top-level parent
 * categories. The arguments built by newInstance are read in onCreate. onAttach keeps the host
 * context, which must implement OnFinishedListener. The views are bound in onCreateView, and the
 * adapter is built later in onActivityCreated. Each row shows a name and an icon loaded from
 * Firebase Storage through Glide, falling back to the parent's icon and then to a default
 * drawable. Tapping a row replaces the content container with a message list for that row's key.
 */
package com.dorrolor.smslibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorrolor.smslibrary.R;
import com.dorrolor.smslibrary.model.Category;
import com.dorrolor.smslibrary.util.FirebaseFileLoaderFactory;
import com.dorrolor.smslibrary.util.MessageActions;
import com.dorrolor.smslibrary.util.OnFinishedListener;
import com.dorrolor.smslibrary.util.RecyclerItemClickListener;
import com.dorrolor.smslibrary.viewholders.CategoryViewHolder;
import com.facebook.FacebookSdk;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Acts as its own item click listener, so taps on the list end up in onItemClick below.
 */
public class FragmentChildCategoryList extends Fragment implements MessageActions.ItemClickListener {
    /* Bind views */
    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    /**
     * Visible from when the adapter is built until the first row is populated.
     */
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    /* adapter to show list of categories from database */
    private FirebaseRecyclerAdapter<Category, CategoryViewHolder> adapter;
    /* stores category key if exists */
    private String categoryKey;
    /* stores category icon if exists */
    private String categoryIcon;
    /* stores category name if exists */
    private String categoryName;
    /**
     * True whenever the arguments contain "key", even if the stored value is null.
     */
    private boolean hasKey;
    /* fragment context */
    Context context;
    /* callback to notify the activity */
    OnFinishedListener listener;
    /**
     * Points to this fragment once attached, so the anonymous touch callback can dispatch to
     * onItemClick.
     */
    private FragmentChildCategoryList clickHandler;

    public FragmentChildCategoryList() {
        // Required empty public constructor
    }

    /**
     * The bundle keys written here must match the ones onCreate reads. A null key is allowed and
     * makes the fragment list the parent categories.
     */
    public static Fragment newInstance(String key, String categoryIcon, String name) {

        Bundle arguments = new Bundle();
        // bundle the category data
        arguments.putString("key", key);
        arguments.putString("icon", categoryIcon);
        arguments.putString("category", name);
        // add bundled arguments to fragment
        Fragment fragment = new FragmentChildCategoryList();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragment_category_list, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, as newInstance does; getArguments() returns null
        // otherwise.
        hasKey = getArguments().containsKey("key");
        // Without a key, all three fields stay null, which selects the parent list, no subtitle
        // and no inherited icon.
        if (hasKey) {
            categoryKey = getArguments().getString("key");
            categoryIcon = getArguments().getString("icon");
            categoryName = getArguments().getString("category");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        clickHandler = this;
        // The host activity must implement OnFinishedListener, or this cast throws
        // ClassCastException.
        listener = (OnFinishedListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the ButterKnife-bound views used below are already set.
        super.onActivityCreated(savedInstanceState);
        /* notify activity about view created */
        listener.onFinished();
        /* set the current category name */
        if (((AppCompatActivity) context).getSupportActionBar() != null) {
            ((AppCompatActivity) context).getSupportActionBar().setSubtitle(categoryName);
        }
        /* assign layout manager and some recycler view properties  */
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // One span in vertical orientation gives a single scrolling column.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // TextUtils.isEmpty treats a null key and an empty key alike, and both select the parent
        // node.
        DatabaseReference dbRef;
        /* get reference to child categories, if category key is available,
           otherwise get the list of parent categories at first launch */
        if (!TextUtils.isEmpty(categoryKey)) {
            dbRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/pisms/msgs/v1/cats/child/" + categoryKey);
        } else {
            dbRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/pisms/msgs/v1/cats/parent/");
        }
        // Hidden only by populateViewHolder, so it stays visible while the node has no children to
        // show.
        mProgressBar.setVisibility(View.VISIBLE);
        // Maps each child of dbRef to a Category and binds it into a CategoryViewHolder inflated
        // from category_list_row, staying subscribed to changes until cleanup().
        adapter = new FirebaseRecyclerAdapter<Category, CategoryViewHolder>(Category.class, R.layout.category_list_row,
                CategoryViewHolder.class, dbRef) {
            @Override
            protected void populateViewHolder(CategoryViewHolder holder, Category model, int position) {
                // Only the first bound row actually changes the visibility; later binds see it
                // already gone.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
                holder.placeName.setText(model.cname);
                /* Get category icon from firebase storage if exists */
                if (!TextUtils.isEmpty(model.icon)) {
                    StorageReference imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(model.icon);
                    /* load with glide into an image view */
                    Glide.with(context)
                            .using(new FirebaseFileLoaderFactory()).load(imageRef)
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(holder.placeImage) {
                                // Delegates to the default, which sets the decoded bitmap on
                                // placeImage.
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                }
                            });
                } else if (categoryIcon != null) {
                    // A child category with no icon of its own reuses the parent's icon passed in
                    // the "icon" argument.
                    StorageReference imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(categoryIcon);
                    /* load the parent category icon with glide into an image view */
                    Glide.with(context)
                            .using(new FirebaseFileLoaderFactory()).load(imageRef)
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(holder.placeImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // Same plain delegation as the row's own icon target.
                                    super.setResource(resource);
                                }
                            });
                } else {
                    /* fall back to the default icon */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // API 21 and above use the theme-aware overload of getDrawable; older
                        // versions fall back to the single-argument form below.
                        holder.placeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_default,
                                FacebookSdk.getApplicationContext().getTheme()));
                    } else
                        holder.placeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_default));
                }
            }
        };
        /* set the adapter and the click handler */
        mRecyclerView.setAdapter(adapter);
        // RecyclerItemClickListener turns taps into adapter positions and reports them through the
        // callback.
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                        // Goes through the stored fragment reference rather than the anonymous
                        // callback's own this.
                        clickHandler.onItemClick(position);
                    }
                })
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated builds a new adapter for the next view, so this one stops listening.
        adapter.cleanup();
    }

    /* handle item click on the category list */
    @Override
    public final void onItemClick(int position) {
        // The position indexes the adapter's current snapshot, and getRef returns that child's
        // database reference, whose key names the category passed to the message list.
        String key = adapter.getRef(position).getKey();
        /* launch messages fragment on selecting items from list */
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The four animations apply in the order enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right);
        // addToBackStack lets Back return to this list, which rebuilds its view and a new adapter
        // via onActivityCreated.
        transaction.replace(R.id.content, FragmentMessageList.newInstance(key, adapter.getItem(position).cname),
                "FragmentMessageList").addToBackStack(null).commit();
    }
}
