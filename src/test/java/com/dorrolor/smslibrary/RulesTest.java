/*
 * Unit checks on helpers and models, apart from any screen: the preference serializer, the
 * endless-scroll listener driven by a hand-set layout manager, and the maps that Message and
 * Category build for the database. FakeLayout lets a test set the item count and last visible
 * positions directly, so each onScrolled call sees exactly the numbers the test chose.
 */
package com.dorrolor.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dorrolor.smslibrary.model.Category;
import com.dorrolor.smslibrary.model.Message;
import com.dorrolor.smslibrary.util.EndlessScrollListener;
import com.dorrolor.smslibrary.util.SerializationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void serializationRoundTripsAndRejectsBadStrings() throws IOException {
        HashSet<String> ids = new HashSet<>(Arrays.asList("m01", "m02"));
        String text = SerializationUtils.serialize(ids);
        // Serialized text uses only the letters a to p, and deserializing it gives back an equal
        // set.
        assertTrue(text.matches("[a-p]+"));
        assertEquals(ids, SerializationUtils.deserialize(text));

        // Null serializes to the empty string, and both empty and null deserialize to null rather
        // than throwing.
        assertEquals("", SerializationUtils.serialize(null));
        assertNull(SerializationUtils.deserialize(""));
        assertNull(SerializationUtils.deserialize(null));
        // Text missing its first character, or text that never came from serialize, must throw
        // IOException.
        for (String bad : new String[] {text.substring(1), "not serialized"}) {
            try {
                SerializationUtils.deserialize(bad);
                fail(bad);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void endlessScrollLoadsOncePastTheThresholdAndAgainAfterAReset() {
        final List<Integer> pages = new ArrayList<>();
        FakeLayout layout = new FakeLayout();
        EndlessScrollListener listener = new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };

        // three spans make the threshold 15: with 40 items, position 25 is not near enough, 26 is
        layout.scrollTo(40, 25);
        listener.onScrolled(null, 0, 10);
        assertTrue(pages.isEmpty());
        layout.scrollTo(40, 26);
        listener.onScrolled(null, 0, 10);
        // A second call at the same position loads nothing more, so page 1 is requested once.
        listener.onScrolled(null, 0, 10);
        assertEquals(Arrays.asList(1), pages);

        // a grown list lets the next page load
        layout.scrollTo(60, 50);
        // Sixty items with last position 50 is within 15 of the end, so page 2 loads.
        listener.onScrolled(null, 0, 10);
        assertEquals(Arrays.asList(1, 2), pages);

        // a shrunk list starts the pages again
        layout.scrollTo(0, 0);
        // Zero items resets the page count.
        listener.onScrolled(null, 0, 0);
        layout.scrollTo(10, 2);
        // Ten items with last position 2 is within the threshold, and pages start again at 1.
        listener.onScrolled(null, 0, 0);
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }

    @Test
    public void messageMapLeavesOutLocalFieldsAndStoresTheTimeNegated() {
        Message message = new Message();
        message.mid = "m01";
        message.title = "title";
        message.isBookmarked = true;
        message.starUsers.put("uid", true);
        // The 5 set here is not what the map holds: toMap writes the current time, negated.
        message.createdAt = 5;
        long before = System.currentTimeMillis();

        Map<String, Object> map = message.toMap();

        // title, isBookmarked and starUsers are left out of the map.
        assertEquals(new HashSet<>(Arrays.asList("cid", "mid", "cname", "message", "language", "stars", "createdAt")),
                map.keySet());
        long createdAt = (Long) map.get("createdAt");
        assertTrue(-createdAt >= before && -createdAt <= System.currentTimeMillis());
    }

    @Test
    public void categoryMapKeepsItsIcon() {
        Category category = new Category();
        category.icon = "gs://bucket.example/icons/love.png";

        // The icon URL is carried into the map unchanged.
        assertEquals("gs://bucket.example/icons/love.png", category.toMap().get("icon"));
    }

    /** A layout manager of three spans whose item count and last visible positions a test sets. */
    private static final class FakeLayout extends StaggeredGridLayoutManager {
        /**
         * Both are returned exactly as scrollTo set them, with no real items or views behind them.
         */
        private int count;
        private int last;

        FakeLayout() {
            super(3, VERTICAL);
        }

        void scrollTo(int count, int last) {
            this.count = count;
            this.last = last;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int[] findLastVisibleItemPositions(int[] into) {
            // The three spans report last - 2, last and last - 1, so the given last is the largest
            // but not the final entry.
            return new int[] {last - 2, last, last - 1};
        }
    }
}
