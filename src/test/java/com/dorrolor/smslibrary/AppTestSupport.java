package com.dorrolor.smslibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrolor.smslibrary.ui.CategoryListActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Seeds the database replacement, starts the app as its host does, and taps as a user would. */
final class AppTestSupport {

    static final String V1 = "https://test.example/pisms/msgs/v1/";

    private AppTestSupport() {
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReferenceFromUrl(V1 + path);
    }

    /**
     * Three parents (love with an icon and two children, friendship with one, wishes with none);
     * 30 messages in romantic, one with HTML in missyou.
     */
    static void seed() {
        Map<String, Object> tree = new HashMap<>();
        tree.put("cats/parent/love", category("love", "Love", "gs://bucket.example/icons/love.png"));
        tree.put("cats/parent/friendship", category("friendship", "Friendship", null));
        tree.put("cats/parent/wishes", category("wishes", "Wishes", null));
        tree.put("cats/child/love/romantic", category("romantic", "Romantic", null));
        tree.put("cats/child/love/missyou", category("missyou", "Miss You", null));
        tree.put("cats/child/friendship/best", category("best", "Best Friends", null));
        for (int n = 1; n <= 30; n++) {
            // createdAt and stars are stored negated; neither follows the key order
            tree.put(String.format("posts/romantic/m%02d", n),
                    message("romantic", "Romantic message " + n, -(n % 4), -(1000 + (n * 7) % 30)));
        }
        tree.put("posts/missyou/m01", message("missyou", "Missing you <b>a lot</b>", 0, -5));
        DatabaseReference root = FirebaseDatabase.getInstance().getReferenceFromUrl("https://test.example/");
        root.removeValue();
        root.child("pisms/msgs/v1").updateChildren(tree);
        idle();
    }

    static Map<String, Object> category(String cid, String cname, String icon) {
        Map<String, Object> category = new HashMap<>();
        category.put("cid", cid);
        category.put("cname", cname);
        category.put("icon", icon);
        return category;
    }

    static Map<String, Object> message(String cid, String text, int stars, long createdAt) {
        Map<String, Object> message = new HashMap<>();
        message.put("cid", cid);
        message.put("message", text);
        message.put("stars", stars);
        message.put("createdAt", createdAt);
        return message;
    }

    static ActivityController<CategoryListActivity> start() {
        // the host's part that Robolectric lacks: no advertising-id service to bind to
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ActivityController<CategoryListActivity> controller =
                Robolectric.buildActivity(CategoryListActivity.class).setup();
        waitForRows(controller.get());
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the main looper (and background work that posts to it) run until the list has rows. */
    static RecyclerView waitForRows(CategoryListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            idle();
            list = activity.findViewById(R.id.list);
        }
        return list;
    }

    static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.textName)).getText().toString());
        }
        return texts;
    }

    /** A tap on the row at that position, as RecyclerItemClickListener sees one, then the transaction. */
    static RecyclerView tapRow(CategoryListActivity activity, RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 1;
        float y = row.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        RecyclerView next = activity.findViewById(R.id.list);
        return next == list ? list : waitForRows(activity);
    }

    /** A press on a row's button, as MessageAdapter's touch listeners see one. */
    static void press(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    /** Parent Love, then the named child of it: that child's message list. */
    static RecyclerView openMessages(CategoryListActivity activity, String child) {
        RecyclerView parents = waitForRows(activity);
        RecyclerView children = tapRow(activity, parents, rowTexts(parents).indexOf("Love"));
        return tapRow(activity, children, rowTexts(children).indexOf(child));
    }

    /** The value now at a path below pisms/msgs/v1, as a value listener gets it. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }
}
