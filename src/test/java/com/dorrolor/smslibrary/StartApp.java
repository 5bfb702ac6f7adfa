package com.dorrolor.smslibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorrolor.smslibrary.ui.CategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start, not a test (its name matches no surefire pattern): Robolectric, as the host,
 * creates App and CategoryListActivity as the manifest joins them; this lets the main looper run
 * until the category list is bound and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // the host part that Robolectric lacks: no advertising-id service to bind to
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Title: " + toolbar.getTitle());
        System.out.println("Subtitle: " + toolbar.getSubtitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.textName)).getText());
        }
    }
}
