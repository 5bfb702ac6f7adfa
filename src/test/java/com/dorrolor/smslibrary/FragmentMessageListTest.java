/*
 * Exercises one child category's message list end to end: paging and live updates, like and
 * bookmark toggles with their database writes and saved preferences, sharing, search and the sort
 * menu. Each test opens the list through open, which goes to Love and then the named child, and
 * records the signed-in user's id in uid for the per-user paths. Results are read back from the
 * database through read, from preferences through saved, and from the adapter through mids, which
 * also counts items that are not laid out.
 */
package com.dorrolor.smslibrary;

import static com.dorrolor.smslibrary.AppTestSupport.idle;
import static com.dorrolor.smslibrary.AppTestSupport.openMessages;
import static com.dorrolor.smslibrary.AppTestSupport.press;
import static com.dorrolor.smslibrary.AppTestSupport.read;
import static com.dorrolor.smslibrary.AppTestSupport.ref;
import static com.dorrolor.smslibrary.AppTestSupport.rowTexts;
import static com.dorrolor.smslibrary.AppTestSupport.seed;
import static com.dorrolor.smslibrary.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.dorrolor.smslibrary.adapter.MessageAdapter;
import com.dorrolor.smslibrary.ui.CategoryListActivity;
import com.dorrolor.smslibrary.util.SerializationUtils;
import com.dorrolor.smslibrary.viewholders.MessageRecycleRow;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragmentMessageListTest {

    /**
     * Set by open once the start path has signed in; null before that, so per-user paths are built
     * only after open.
     */
    private String uid;

    @Before
    public void setUp() {
        seed();
    }

    private RecyclerView open(CategoryListActivity activity, String child) {
        RecyclerView list = openMessages(activity, child);
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return list;
    }

    @Test
    public void messagesPageOnScrollAndRedrawWhenChanged() {
        CategoryListActivity activity = start().get();
        RecyclerView list = open(activity, "Romantic");
        // The first page holds 25 of the 30 seeded messages, with m01 first in key order.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Romantic message 1", rowTexts(list).get(0));

        // A change to a shown message's text alone is applied to its row in place.
        ref("posts/romantic/m01").updateChildren(Collections.<String, Object>singletonMap("message", "Changed"));
        idle();
        assertEquals("Changed", rowTexts(list).get(0));
        // a change that also moves the stars is left for the like that made it
        Map<String, Object> starred = new HashMap<>();
        starred.put("message", "Starred");
        // m02 starts at stars -2 (2 % 4, negated); with the stars moved to -9 alongside the text,
        // the row keeps its old text.
        starred.put("stars", -9);
        ref("posts/romantic/m02").updateChildren(starred);
        idle();
        assertEquals("Romantic message 2", rowTexts(list).get(1));

        // Scrolling far past the end loads the second page, the remaining five, for all 30 in key
        // order.
        list.scrollBy(0, 100000);
        idle();
        assertEquals(mids(1, 30), mids(list));

        // once back has closed the list, it no longer follows the database
        activity.onBackPressed();
        idle();
        ref("posts/romantic/m01").updateChildren(Collections.<String, Object>singletonMap("message", "Changed again"));
        idle();
        // The adapter still holds Changed, not Changed again.
        assertEquals("Changed", ((MessageAdapter) list.getAdapter()).getItem(0).message);
    }

    @Test
    public void likeAndUnlikeToggleTheUserSavedAcrossARestart() throws Exception {
        ActivityController<CategoryListActivity> controller = start();
        RecyclerView list = open(controller.get(), "Romantic");

        // m01 starts at stars -1 (1 % 4, negated); a like makes it -2, marks the user under
        // starUsers, copies the message under the user's likes by category and id, saves m01 and
        // swaps in the liked drawable.
        press(row(list, 0).likeImageView);
        assertEquals(-2L, read("posts/romantic/m01/stars"));
        assertEquals(true, read("posts/romantic/m01/starUsers/" + uid));
        assertEquals("Romantic message 1", ((Map<?, ?>) read("user/likes/" + uid + "/romantic/m01")).get("message"));
        assertTrue(saved("likes").contains("m01"));
        assertEquals(R.drawable.ic_liked, shadowOf(row(list, 0).likeImageView.getBackground()).getCreatedFromResId());

        // A full teardown and fresh start with the in-memory ids cleared shows that m01 comes back
        // from preferences, not from memory.
        controller.pause().stop().destroy();
        App.knownIds.clear();
        controller = start();
        assertTrue(App.knownIds.contains("m01"));
        list = open(controller.get(), "Romantic");

        // Unlike undoes each part: stars return to -1, and both starUsers and the user's likes
        // node disappear, since m01 was their only entry.
        press(row(list, 0).likeImageView);
        assertEquals(-1L, read("posts/romantic/m01/stars"));
        assertNull(read("posts/romantic/m01/starUsers"));
        assertNull(read("user/likes/" + uid));
        assertFalse(saved("likes").contains("m01"));
        assertEquals(R.drawable.ic_like, shadowOf(row(list, 0).likeImageView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void bookmarkAndUnbookmarkAreSavedAndMirrored() throws Exception {
        CategoryListActivity activity = start().get();
        RecyclerView list = open(activity, "Romantic");

        // Row 1 is m02; a bookmark copies it under the user's bookmarks, saves its id and adds it
        // to App.pendingIds.
        press(row(list, 1).bookmarkmageView);
        assertEquals("Romantic message 2", ((Map<?, ?>) read("user/bookmarks/" + uid + "/romantic/m02")).get("message"));
        assertTrue(saved("bookmarks").contains("m02"));
        assertTrue(App.pendingIds.contains("m02"));
        assertEquals(R.drawable.ic_bookmarked, shadowOf(row(list, 1).bookmarkmageView.getBackground()).getCreatedFromResId());

        // A second press removes the copy, leaving no bookmarks node for the user, and restores
        // the plain drawable.
        press(row(list, 1).bookmarkmageView);
        assertNull(read("user/bookmarks/" + uid));
        assertFalse(saved("bookmarks").contains("m02"));
        assertEquals(R.drawable.ic_bookmark, shadowOf(row(list, 1).bookmarkmageView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheMessageAsPlainText() {
        CategoryListActivity activity = start().get();
        // Miss You's only message carries HTML markup.
        RecyclerView list = open(activity, "Miss You");

        press(row(list, 0).btnShare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The tags are stripped from the shared text, leaving only the words.
        assertEquals("Missing you a lot", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchFiltersTheShownMessagesAndAnEmptyQueryRestoresThem() throws InterruptedException {
        CategoryListActivity activity = start().get();
        RecyclerView list = open(activity, "Romantic");
        SearchView search = (SearchView) menu(activity).findItem(R.id.search).getActionView();

        // The match ignores case: the upper-case query finds Romantic message 13, and no other
        // seeded text contains it.
        search.setQuery("MESSAGE 13", false);
        waitForCount(list, 1);
        assertEquals(Arrays.asList("Romantic message 13"), rowTexts(list));
        // a shown row's buttons act on the message it shows
        press(row(list, 0).btnShare);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Romantic message 13", send.getStringExtra(Intent.EXTRA_TEXT));

        // the short list made the scroll listener load the next page meanwhile
        search.setQuery("", false);
        // Clearing the query brings back 30 rows, not the 25 shown before the search, in key
        // order.
        waitForCount(list, 30);
        assertEquals(mids(1, 30), mids(list));
    }

    @Test
    public void sortsReloadByLatestPopularBookmarkedAndAll() {
        CategoryListActivity activity = start().get();
        RecyclerView list = open(activity, "Romantic");
        Menu menu = menu(activity);

        // createdAt and stars are stored negated, so ascending order puts the newest and the most
        // liked first; these sorts load all 30 at once
        menu.performIdentifierAction(R.id.action_sort_latest, 0);
        idle();
        assertEquals(30, list.getAdapter().getItemCount());
        // Latest uses createdAt = -(1000 + (n * 7) % 30), so m17 (119 % 30 = 29, giving -1029)
        // comes before m04 (28, giving -1028).
        assertEquals(Arrays.asList("m17", "m04"), mids(list).subList(0, 2));
        assertTrue(menu.findItem(R.id.action_sort_latest).isChecked());

        menu.performIdentifierAction(R.id.action_sort_popular, 0);
        idle();
        // Popular uses stars = -(n % 4); the lowest, -3, is shared by m03, m07, m11 and so on, and
        // the tie falls in key order.
        assertEquals(Arrays.asList("m03", "m07"), mids(list).subList(0, 2));

        // These are the two rows now first, m03 and m07, so the Bookmarked sort shows exactly
        // them.
        press(row(list, 0).bookmarkmageView);
        press(row(list, 1).bookmarkmageView);
        menu.performIdentifierAction(R.id.action_sort_bookmarked, 0);
        idle();
        assertEquals(Arrays.asList("m03", "m07"), mids(list));

        menu.performIdentifierAction(R.id.action_sort_all, 0);
        idle();
        // All returns to key order with paging, so again only the first 25.
        assertEquals(mids(1, 25), mids(list));

        // after Latest and All, a remote change past the first page (m30, 30th by Latest) leaves
        // the shown rows alone
        menu.performIdentifierAction(R.id.action_sort_latest, 0);
        idle();
        menu.performIdentifierAction(R.id.action_sort_all, 0);
        idle();
        // For m30, (30 * 7) % 30 = 0 gives createdAt -1000, the largest, so it sorts last by
        // Latest.
        ref("posts/romantic/m30").updateChildren(Collections.<String, Object>singletonMap("message", "Changed"));
        idle();
        assertEquals(mids(1, 25), mids(list));
    }

    private static Menu menu(CategoryListActivity activity) {
        // Idles first so pending main-looper work runs before the toolbar's menu is read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static MessageRecycleRow row(RecyclerView list, int position) {
        // Row views are the holder type itself, so the view at a position is cast straight to it;
        // findViewByPosition gives null for a position not laid out.
        return (MessageRecycleRow) list.getLayoutManager().findViewByPosition(position);
    }

    private static Collection<?> saved(String key) throws Exception {
        // Reads a preference as the app's serializer wrote it; a missing key gives null, which
        // deserialize returns as null.
        return (Collection<?>) SerializationUtils.deserialize(PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null));
    }

    private static List<String> mids(RecyclerView list) {
        List<String> mids = new ArrayList<>();
        // Reads the adapter's items rather than child views, so rows not laid out still count.
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            mids.add(adapter.getItem(i).mid);
        }
        return mids;
    }

    private static List<String> mids(int from, int to) {
        List<String> mids = new ArrayList<>();
        for (int n = from; n <= to; n++) {
            // Zero-padded to two digits to match the seeded keys, m01 to m30.
            mids.add(String.format("m%02d", n));
        }
        return mids;
    }

    /** The filter runs on its own thread, then publishes on the main looper. */
    private static void waitForCount(RecyclerView list, int count) throws InterruptedException {
        // Up to 100 rounds of a 20 ms sleep and an idle, stopping once the count matches; the
        // final idle lets the layout catch up.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }
}
