/*
 * Hosts the app's main screen, made of a toolbar, a navigation drawer whose items open external
 * links, and a content area that starts with FragmentCategoryList. onCreate turns on Firebase
 * offline persistence, sets up an AdMob banner and interstitial and a Facebook native ad, starts
 * anonymous Firebase sign-in when no user exists, and loads two saved id sets from shared
 * preferences into App. The hosted fragment calls onFinished, which may show the loaded
 * interstitial. The Facebook ad view, rendered in the background, is later placed in the exit
 * dialog that onBackPressed builds while the category list is on screen.
 */
package com.dorrolor.smslibrary.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrolor.smslibrary.App;
import com.dorrolor.smslibrary.R;
import com.dorrolor.smslibrary.util.OnFinishedListener;
import com.dorrolor.smslibrary.util.SerializationUtils;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;

public class CategoryListActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnFinishedListener {

    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Instance field, so each new activity instance starts at false and tries
     * setPersistenceEnabled again in onCreate.
     */
    private boolean persistenceEnabled = false;
    private SharedPreferences preferences;
    private AdView adMobBanner;
    private InterstitialAd interstitialAd;
    /**
     * fbNativeAdView stays null until the Facebook ad listener in onCreate renders it;
     * onBackPressed reads it when building the exit dialog.
     */
    NativeAd fbNativeAd;
    View fbNativeAdView;
    /**
     * Cached exit dialog: a later back press shows it again, while the dialog's Cancel button
     * clears it so the next back press builds a new one with a freshly chosen neutral button.
     */
    private AlertDialog exitDialog;

    @Override
    public void onStart() {
        // firebaseAuth and authStateListener are assigned in onCreate, which runs before onStart,
        // so both are set here.
        super.onStart();
        // register the listener directly on the auth instance
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    /**
     * This only removes the listener. A state callback that onStart queued for it is not
     * undone.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        if (!persistenceEnabled) {
            // setPersistenceEnabled has to run before the database is used in the process; a
            // RuntimeException from it is swallowed, persistenceEnabled stays false and start-up
            // continues.
            try {
                FirebaseDatabase.getInstance().setPersistenceEnabled(true);
                persistenceEnabled = true;
            } catch (RuntimeException e) {

            }
        }
        MobileAds.initialize(this, this.getString(R.string.admob_app_id));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        FacebookSdk.sdkInitialize(this);
        adMobBanner = new AdView(this);
        adMobBanner.setAdSize(AdSize.SMART_BANNER);
        adMobBanner.setAdUnitId(this.getString(R.string.admob_banner));
        // Final so the banner listener below can show or hide this container.
        final LinearLayout layout = (LinearLayout)findViewById(R.id.appBanner);
        layout.addView(adMobBanner);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice("C6773C9C8D49C38D33BDEEABED60F251")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D6265F5D74BA82980D694A8A79446C8E")
                .addTestDevice("6F8F4A9A4C778E343BF71A95370BC27F")
                .addTestDevice("9CBEABFA6627EB7B6DB3DC5F78C387DB")
                .addTestDevice("CEA2C0832EC6523653BA114807783FF2")
                .addTestDevice("D65D7B355CA1DB64D27E784E6340115C");
        AdRequest adRequest = adRequestBuilder.build();
        // The container becomes visible only after a banner loads and is set to GONE when loading
        // fails, so no empty strip stays on screen.
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                layout.setVisibility(View.GONE);
            }
        });
        adMobBanner.loadAd(adRequest);

        // Requested now so the interstitial may already be loaded when onFinished asks for it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.admob_interstitial));
        loadInterstitialAd();

        // Loading is asynchronous: onAdLoaded stores a rendered view in fbNativeAdView, and an
        // error leaves it null, which makes the exit dialog hide its ad container.
        fbNativeAd = new NativeAd(this, this.getString(R.string.fb_native_back));
        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                NativeAdViewAttributes adAttr = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.TRANSPARENT)
                        .setButtonTextColor(getResources().getColor(android.R.color.white))
                        .setButtonColor(getResources().getColor(R.color.colorAccent));
                // Renders a fixed-height native template with a transparent background, white
                // button text and the accent color on the button.
                fbNativeAdView = NativeAdView.render(CategoryListActivity.this, fbNativeAd, NativeAdView.Type.HEIGHT_100, adAttr);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        fbNativeAd.loadAd();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Calling syncState after setting the listener makes the toolbar icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // authentication starts here

        firebaseAuth = FirebaseAuth.getInstance();

        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("pisms", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("pisms", "onAuthStateChanged:signed_out");
                }
            }
        };
        // With no current user, an anonymous sign-in is started. Otherwise the existing uid is only
        // logged.
        if (firebaseAuth.getCurrentUser() != null) {
            String uid = firebaseAuth.getCurrentUser().getUid();
            Log.e("jdoe", " auth : " + uid);
        } else {
            signInAnonymously();
        }
        // Each set is stored as a serialized string under a key from string resources, and the
        // default is a serialized empty HashSet, so a first run yields two empty sets. On an
        // IOException or a cast failure the stack trace is printed and any set not yet assigned
        // keeps its earlier value in App.
        try {
            App.knownIds = (HashSet<String>) SerializationUtils.deserialize(preferences.getString(getString(R.string.likes),
                    SerializationUtils.serialize(new HashSet<String>())));
            App.pendingIds = (HashSet<String>) SerializationUtils.deserialize(preferences.getString(getString(R.string.bookmarks),
                    SerializationUtils.serialize(new HashSet<String>())));
        } catch (IOException | ClassCastException e) {
            e.printStackTrace();
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is
        // placed only on first creation. It is kept off the back stack, so Back on this screen
        // reaches the exit dialog in onBackPressed instead of popping it.
        if (savedInstanceState == null) {
            FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
            ftr.disallowAddToBackStack();
            ftr.replace(R.id.content, new FragmentCategoryList(), "FragmentCategoryList").commit();
        }
    }

    /**
     * Each call builds a request and starts loading, then sets a listener that replaces the one
     * from any earlier call. Closing a shown ad calls this method again, so a fresh ad is
     * requested after each display; a failed load is only logged and not retried here.
     */
    private void loadInterstitialAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("B9695121ACEF9211E7699BC5DF6458C9")
                .addTestDevice("CEA2C0832EC6523653BA114807783FF2")
                .addTestDevice("6F8F4A9A4C778E343BF71A95370BC27F")
                .addTestDevice("9CBEABFA6627EB7B6DB3DC5F78C387DB")
                .addTestDevice("D65D7B355CA1DB64D27E784E6340115C");
        AdRequest adRequest = adRequestBuilder.build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.w("pisms", "failed to load inter:" + errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }


    /**
     * Returns true without inflating a menu, so the toolbar shows no options items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each known drawer item opens its link through openUrl; any other id opens nothing, but
        // the drawer still closes and returning true marks the item as handled.
        if (id == R.id.nav_lovesms) {
            openUrl("https://links.example/lovesms");
        } else if (id == R.id.nav_love_calc) {
            openUrl("https://links.example/lovecalc");
        } else if (id == R.id.nav_shayari) {
            openUrl("https://links.example/shayari");
        } else if (id == R.id.nav_rate) {
            openUrl("https://links.example/rate");
        } else if (id == R.id.nav_share) {
            openUrl("https://links.example/share");
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The tag matches the one used in onCreate. When a child list has replaced this
            // fragment it is not visible, so Back falls to the default handling, which pops the
            // back stack.
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("FragmentCategoryList");
            if (currentFragment != null && currentFragment.isVisible()) {
                 // A cached dialog is shown again as it is, keeping its earlier neutral button and
                 // ad view.
                 if (exitDialog != null) {
                        exitDialog.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CategoryListActivity.this);
                        View dialogView = LayoutInflater.from(CategoryListActivity.this).inflate(R.layout.back_press_dialog, null);
                        final LinearLayout nativeContainer = (LinearLayout) dialogView.findViewById(R.id.nativeContainer);

                        final Button exitButton = (Button) dialogView.findViewById(R.id.exitButton);
                        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
                        exitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Calls the superclass handler directly, which skips this override
                                // so the dialog does not reopen; with an empty back stack this
                                // finishes the activity.
                                CategoryListActivity.super.onBackPressed();
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitDialog.dismiss();
                                exitDialog = null;
                            }
                        });

                        if (fbNativeAdView != null) {
                            // the ad view may still be attached to a previously built dialog
                            if (fbNativeAdView.getParent() != null) {
                                ((ViewGroup) fbNativeAdView.getParent()).removeView(fbNativeAdView);
                            }
                            nativeContainer.addView(fbNativeAdView);
                            // The view is attached either way, but the container is hidden while
                            // the ad has not finished loading.
                            if (fbNativeAd == null || !fbNativeAd.isAdLoaded()) {
                                nativeContainer.setVisibility(View.GONE);
                            }
                        } else {
                            nativeContainer.setVisibility(View.GONE);
                        }
                        builder.setTitle("Confirm Exit");
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setMessage(CategoryListActivity.this.getString(R.string.exit_msg));
                        builder.setView(dialogView);
                        // Dismiss only closes the dialog and keeps exitDialog, so the next back
                        // press shows the same dialog again; Close leaves the same way the exit
                        // button does.
                        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                exitDialog.dismiss();
                            }
                        })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        CategoryListActivity.super.onBackPressed();
                                    }
                                });
                        // nextInt(3) returns 0, 1 or 2. "Love Test" appears for 1 only, about one
                        // time in three. "Rate" appears otherwise and opens the rate link.
                        Random r = new Random();
                        int nextI = r.nextInt(3);
                        Log.e("pisms", "nextI:" + nextI);
                        if (nextI == 1) {
                            builder.setNeutralButton("Love Test", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CategoryListActivity.this.openUrl("https://promo.example/lovetest");
                                }
                            });
                        } else {
                            builder.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CategoryListActivity.this.openUrl("https://links.example/rate");
                                }
                            });
                        }
                        // The dialog is created once per build and cached in exitDialog for later
                        // back presses.
                        exitDialog = builder.create();
                        exitDialog.show();
                    }
                } else {
                    super.onBackPressed();
                }
        }
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for the parsed URI.
     */
    private void openUrl(String url) {
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(urlIntent);
    }

    /**
     * Runs asynchronously. A failure is only logged, and a success shows up through
     * authStateListener's signed_in log.
     */
    private void signInAnonymously() {
        firebaseAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("pisms", "signInAnonymously", task.getException());
                }
            }
        });
    }

    @Override
    public void onFinished() {
        // show the interstitial only when the app counter modulo 10 is 2
        if (App.nextId() % 10 == 2) {
            // A match shows the ad only if it has finished loading; a returned value of 12 gives
            // 12 % 10 = 2 and qualifies, while 13 gives 3 and does not.
            if (interstitialAd != null && interstitialAd.isLoaded())
                interstitialAd.show();
        }

    }

}
