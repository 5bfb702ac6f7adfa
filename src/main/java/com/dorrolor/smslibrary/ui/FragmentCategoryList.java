/*
 * Shows the top-level categories read from a fixed Firebase Realtime Database path in a
 * single-column list, one row per child node, and opens a child-category list when a row is
 * tapped. onAttach keeps the host context, which must implement OnFinishedListener.
 * onActivityCreated notifies that listener and then builds a FirebaseRecyclerAdapter that binds
 * each Category's name and icon, loading icons from Firebase Storage through Glide. The progress
 * bar stays visible until the first row is bound, and onDestroyView stops the adapter.
 */
package com.dorrolor.smslibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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

import com.a.a.a_2;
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

public class FragmentCategoryList extends Fragment implements MessageActions.ItemClickListener {

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    Context context;
    /**
     * Taken from the host in onAttach and called each time onActivityCreated runs.
     */
    OnFinishedListener listener;
    private FirebaseRecyclerAdapter<Category, CategoryViewHolder> adapter;

    /**
     * Lets the anonymous click callback reach this fragment's onItemClick, because this inside the
     * callback refers to the callback.
     */
    private FragmentCategoryList self;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_category_list, container, false);
        // Fills mRecyclerView and mProgressBar from the inflated view; onActivityCreated needs
        // both.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        self = this;
        // Throws ClassCastException if the host activity does not implement OnFinishedListener.
        listener = (OnFinishedListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (((AppCompatActivity) context).getSupportActionBar() != null) {
            ((AppCompatActivity) context).getSupportActionBar().setSubtitle("");
        }
        listener.onFinished();
        // A staggered grid with a single span lays the rows out as one vertical column.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Every child node under this fixed path becomes one row.
        DatabaseReference query = FirebaseDatabase.getInstance()
                    .getReferenceFromUrl("https://database.example/pisms/msgs/v1/cats/" + "parent" + "/");
        mProgressBar.setVisibility(View.VISIBLE);

        adapter =
                new FirebaseRecyclerAdapter<Category, CategoryViewHolder>(Category.class, R.layout.category_list_row, CategoryViewHolder.class, query) {

                    @Override
                    protected void populateViewHolder(CategoryViewHolder viewHolder, Category cat, int position) {
                        // The first bound row hides the progress bar; if the path has no children,
                        // no row is bound and the bar stays visible.
                        if (mProgressBar.getVisibility() == View.VISIBLE) mProgressBar.setVisibility(View.GONE);
                        // substring(0, 1) needs a non-null, non-empty cname and takes its first
                        // character.
                        a_2.a().a(cat.cname.substring(0, 1));

                        viewHolder.placeName.setText(cat.cname);
                        // A null or empty icon falls back to the bundled default drawable; API 21
                        // and newer use the getDrawable overload that takes a theme.
                        if (TextUtils.isEmpty(cat.icon)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                viewHolder.placeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_default, FacebookSdk.getApplicationContext().getTheme()));
                            } else {
                                viewHolder.placeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_default));
                            }
                        } else {
                            // A non-empty icon is read as a Firebase Storage URL and turned into a
                            // reference, which Glide loads through FirebaseFileLoaderFactory,
                            // center-cropped and without a fade.
                            StorageReference ref = FirebaseStorage.getInstance()
                                    .getReferenceFromUrl(cat.icon);
                            Glide.with(context)
                                    .using(new FirebaseFileLoaderFactory())
                                    .load(ref)
                                    .asBitmap()
                                    .centerCrop()
                                    .dontAnimate()
                                    .into(new BitmapImageViewTarget(viewHolder.placeImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            super.setResource(resource);
                                        }
                                    });

                        }

                    }
                };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context,
                new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                        // Goes through self so that the fragment's onItemClick runs and not the
                        // callback's own.
                        self.onItemClick(position);
                    }
                }));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated builds a new adapter for the next view, so this one stops listening.
        adapter.cleanup();
    }

    @Override
    public void onItemClick(int position) {
        // The database key of the tapped row, along with its icon and name, is passed to the child
        // list.
        String pos = adapter.getRef(position).getKey();


        FragmentTransaction ftr = getActivity().getSupportFragmentManager().beginTransaction();
        ftr.setCustomAnimations(R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right);
        // Added to the back stack so Back returns to this list; while the child is shown this
        // fragment is not visible, so the activity skips its exit dialog.
        ftr.replace(R.id.content, FragmentChildCategoryList.newInstance(pos, adapter.getItem(position).icon,adapter.getItem(position).cname), "FragmentChildCategoryList").addToBackStack(null).commit();
    }

}
