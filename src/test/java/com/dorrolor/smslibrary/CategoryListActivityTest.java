/*
 * Drives the category screen through the activity that AppTestSupport.start builds over freshly
 * seeded data. It covers the parts built on start, a drawer item, the back button's path from an
 * open drawer to the exit dialog and its buttons, and back from a deeper list. Each test seeds
 * first and then starts, so every activity sees the same three parents and their children. Drawer
 * steps go through openDrawer and settle, which step the main looper and the drawer's scroll
 * together.
 */
package com.dorrolor.smslibrary;

import static com.dorrolor.smslibrary.AppTestSupport.idle;
import static com.dorrolor.smslibrary.AppTestSupport.openMessages;
import static com.dorrolor.smslibrary.AppTestSupport.rowTexts;
import static com.dorrolor.smslibrary.AppTestSupport.seed;
import static com.dorrolor.smslibrary.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrolor.smslibrary.ui.CategoryListActivity;
import com.dorrolor.smslibrary.util.SerializationUtils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    /**
     * Runs before start in every test; seed removes the whole database root first, so no test sees
     * another test's writes.
     */
    @Before
    public void setUp() {
        seed();
    }

    @Test
    public void startShowsTheScreenSignsInAndRestoresSavedIds() throws Exception {
        // Both sets are written with the app's own serializer before the activity starts, so the
        // start path has them to read; the asserts below expect m07 among the known ids and m09
        // among the pending ones.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("likes", SerializationUtils.serialize(new HashSet<>(Arrays.asList("m07"))))
                .putString("bookmarks", SerializationUtils.serialize(new HashSet<>(Arrays.asList("m09"))))
                .commit();
        CategoryListActivity activity = start().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Security", toolbar.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.fab));
        assertTrue(((LinearLayout) activity.findViewById(R.id.appBanner)).getChildAt(0) instanceof AdView);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentCategoryList"));
        // The start path leaves an anonymous user signed in.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(new HashSet<>(Arrays.asList("m07")), App.knownIds);
        assertEquals(new HashSet<>(Arrays.asList("m09")), App.pendingIds);
    }

    @Test
    public void drawerItemOpensItsUrlAndCloses() {
        CategoryListActivity activity = start().get();
        DrawerLayout drawer = openDrawer(activity);
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        // The menu action runs the same handler as a tap on the drawer item: it starts a view
        // intent and closes the drawer, and settle lets the close finish.
        navigation.getMenu().performIdentifierAction(R.id.nav_love_calc, 0);
        settle(drawer);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://links.example/lovecalc", opened.getDataString());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesTheDrawerThenOffersTheExitDialog() {
        CategoryListActivity activity = start().get();
        DrawerLayout drawer = openDrawer(activity);

        // With the drawer open, the first back press only closes it and shows no dialog.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // With the drawer closed and the category list showing, back builds the exit dialog
        // instead of leaving.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Dismiss", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral label is either of these two, so both are accepted here.
        assertTrue(Arrays.asList("Love Test", "Rate")
                .contains(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString()));
        // no native ad loads offline, so its slot is hidden
        assertEquals(View.GONE, dialog.findViewById(R.id.nativeContainer).getVisibility());

        // Dismiss keeps the dialog for the next back press; Cancel drops it
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismiss only hides the dialog; the activity keeps it and shows that same instance on the
        // next back press.
        activity.onBackPressed();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        ((Button) dialog.findViewById(R.id.cancelButton)).performClick();
        assertFalse(dialog.isShowing());
        // Cancel dropped the held dialog, so this back press has to build a new one.
        activity.onBackPressed();
        AlertDialog rebuilt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rebuilt != dialog && rebuilt.isShowing());

        // the neutral label is random: rebuild until it reads "Rate", which opens the rate link
        for (int i = 0; i < 50
                && !"Rate".contentEquals(rebuilt.getButton(DialogInterface.BUTTON_NEUTRAL).getText()); i++) {
            ((Button) rebuilt.findViewById(R.id.cancelButton)).performClick();
            // At most 50 rebuilds: each Cancel drops the dialog and each back press builds one
            // with a freshly chosen neutral label.
            activity.onBackPressed();
            rebuilt = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        rebuilt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets the click's work run before the started intent is read.
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://links.example/rate", opened.getDataString());

        ((Button) rebuilt.findViewById(R.id.exitButton)).performClick();
        // The dialog's exit button finishes the activity, not just the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAwayFromTheCategoryListGoesBack() {
        // Back is pressed from a message list two levels deep, where it pops one level instead of
        // offering to exit.
        CategoryListActivity activity = start().get();
        openMessages(activity, "Romantic");

        activity.onBackPressed();
        idle();

        assertNull(ShadowDialog.getLatestDialog());
        // Back from Romantic's messages lands on Love's children, in the order they were first
        // shown.
        assertEquals(Arrays.asList("Miss You", "Romantic"), rowTexts(AppTestSupport.waitForRows(activity)));
    }

    /**
     * Opens the start drawer, steps it to rest and asserts it is open, so the caller's later steps
     * begin from a known state.
     */
    private static DrawerLayout openDrawer(CategoryListActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /** The drawer's slide runs on draw passes, which the host makes and Robolectric does not. */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 20 ms give the slide 800 ms of looper time, and each computeScroll moves
        // the drawer one step further.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
