/*
 * Checks the parent and child category lists over seeded data: their row order and icon colours,
 * the fragment a tap opens with its arguments, and the fetcher that streams icons from storage.
 * Colours are read by iconColor, which waits for Glide's own threads and then samples the centre
 * pixel. Two tests add a category after leaving a list, to show that a list whose view has been
 * replaced stops following the database.
 */
package com.dorrolor.smslibrary;

import static com.dorrolor.smslibrary.AppTestSupport.category;
import static com.dorrolor.smslibrary.AppTestSupport.idle;
import static com.dorrolor.smslibrary.AppTestSupport.ref;
import static com.dorrolor.smslibrary.AppTestSupport.rowTexts;
import static com.dorrolor.smslibrary.AppTestSupport.seed;
import static com.dorrolor.smslibrary.AppTestSupport.start;
import static com.dorrolor.smslibrary.AppTestSupport.tapRow;
import static com.dorrolor.smslibrary.AppTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.dorrolor.smslibrary.ui.CategoryListActivity;
import com.dorrolor.smslibrary.ui.FragmentChildCategoryList;
import com.dorrolor.smslibrary.ui.FragmentMessageList;
import com.dorrolor.smslibrary.util.FirebaseFileLoaderFactory;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryListsTest {

    /**
     * Centre colours of the loaded icons: LOVE_ICON for the Love parent's image, DEFAULT_ICON
     * where no icon applies.
     */
    private static final int LOVE_ICON = Color.rgb(229, 57, 53);
    private static final int DEFAULT_ICON = Color.rgb(67, 160, 71);

    @Before
    public void setUp() {
        // Set before seeding and starting, so it is already in place when the test makes its first
        // storage reference.
        System.setProperty("firebase.storage.dir", "stubs/data/storage");
        seed();
    }

    @Test
    public void parentCategoriesShowWithTheirIconsAndOpenTheirChildren() throws InterruptedException {
        CategoryListActivity activity = start().get();
        RecyclerView list = waitForRows(activity);

        // Rows come in name order, which puts Love, the only parent with an icon, at position 1
        // and Friendship at 0.
        assertEquals(Arrays.asList("Friendship", "Love", "Wishes"), rowTexts(list));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(LOVE_ICON, iconColor(list, 1));
        assertEquals(DEFAULT_ICON, iconColor(list, 0));

        // After the tap, the old adapter stays at three rows even though a fourth parent is added.
        tapRow(activity, list, 1);
        // the list whose view is gone no longer follows the database
        ref("cats/parent/quotes").updateChildren(category("quotes", "Quotes", null));
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        Fragment child = activity.getSupportFragmentManager().findFragmentByTag("FragmentChildCategoryList");
        assertTrue(child instanceof FragmentChildCategoryList);
        // The child fragment is handed the parent's key, icon URL and display name.
        assertEquals("love", child.getArguments().getString("key"));
        assertEquals("gs://bucket.example/icons/love.png", child.getArguments().getString("icon"));
        assertEquals("Love", child.getArguments().getString("category"));
    }

    @Test
    public void childCategoriesTakeTheParentsIconAndOpenTheirMessages() throws InterruptedException {
        CategoryListActivity activity = start().get();
        RecyclerView list = tapRow(activity, waitForRows(activity), 1);

        assertEquals("Love", activity.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("Miss You", "Romantic"), rowTexts(list));
        // Romantic has no icon of its own, so its row shows the parent's.
        assertEquals(LOVE_ICON, iconColor(list, 1));

        // Position 1 is Romantic; as with the parents, the replaced child list keeps its two rows
        // after Poems is added.
        tapRow(activity, list, 1);
        ref("cats/child/love/poems").updateChildren(category("poems", "Poems", null));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        Fragment messages = activity.getSupportFragmentManager().findFragmentByTag("FragmentMessageList");
        assertTrue(messages instanceof FragmentMessageList);
        // The message fragment gets the child's key, and the subtitle moves from the parent's name
        // to the child's.
        assertEquals("romantic", messages.getArguments().getString("key"));
        assertEquals("Romantic", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void childCategoryWithNoIconAnywhereShowsTheDefault() throws InterruptedException {
        CategoryListActivity activity = start().get();
        // Position 0 is Friendship, which has no icon, and neither has its one child.
        RecyclerView list = tapRow(activity, waitForRows(activity), 0);

        assertEquals(Arrays.asList("Best Friends"), rowTexts(list));
        assertEquals(DEFAULT_ICON, iconColor(list, 0));
    }

    @Test
    public void iconFetcherClosesItsStreamOnCleanup() throws Exception {
        final DataFetcher<InputStream> fetcher = new FirebaseFileLoaderFactory().getResourceFetcher(
                FirebaseStorage.getInstance().getReferenceFromUrl("gs://bucket.example/icons/love.png"), 0, 0);
        final InputStream[] stream = new InputStream[1];
        // Glide loads off the main thread, which the task's await requires
        Thread loader = new Thread(() -> {
            try {
                // A failure is rethrown as an AssertionError on the loader thread; stream[0] then
                // stays null and the read below fails.
                stream[0] = fetcher.loadData(Priority.NORMAL);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        loader.start();
        // The join also makes the stream written on the loader thread visible here.
        loader.join();
        assertTrue(stream[0].read() >= 0);

        // Cleanup must close the stream it handed out, so the next read is expected to throw
        // IOException.
        fetcher.cleanup();
        try {
            stream[0].read();
            fail("the stream is still open");
        } catch (IOException expected) {
        }
    }

    /** The centre colour of a row's icon, once Glide (on its own threads) has set it. */
    private static int iconColor(RecyclerView list, int position) throws InterruptedException {
        ImageView icon = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.iconImage);
        // Up to 100 rounds of a 20 ms sleep and a looper idle: the sleep gives Glide's threads
        // time, and the idle runs what they post back.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idle();
        }
        Drawable drawable = icon.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
