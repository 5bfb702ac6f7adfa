package com.dorrolor.smslibrary;

import static com.dorrolor.smslibrary.AppTestSupport.seed;
import static com.dorrolor.smslibrary.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrolor.smslibrary.ui.CategoryListActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The ads SDK keeps state across activities that a new test's main looper no longer serves, so
 * this runs in a JVM of its own (surefire reuses no fork).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adsShowOnlyWhatLoads() throws InterruptedException {
        seed();
        CategoryListActivity activity = start().get();
        LinearLayout banner = activity.findViewById(R.id.appBanner);
        AdView adView = (AdView) banner.getChildAt(0);
        adView.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // offline, the banner request fails after about a minute and the strip hides again
        for (int i = 0; i < 300 && banner.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertEquals(View.GONE, banner.getVisibility());

        // the interstitial's turn (nextId % 10 == 2) comes, but it never loaded, so nothing shows
        App.idCounter.set(2);
        activity.onFinished();
        assertEquals(3, App.idCounter.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
