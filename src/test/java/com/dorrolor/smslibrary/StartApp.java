package com.dorrolor.smslibrary;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorrolor.smslibrary.ui.CategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test (its name matches no surefire pattern): Robolectric, as the host,
 * creates App and CategoryListActivity as the manifest joins them; this lets the main looper run
 * until the category list is bound and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        CategoryListActivity activity = AppTestSupport.start().get();
        RecyclerView list = activity.findViewById(R.id.list);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Title: " + toolbar.getTitle());
        System.out.println("Subtitle: " + toolbar.getSubtitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.textName)).getText());
        }
    }
}
