/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, a container that shows the boost
 * fragment, an optional banner ad and an interstitial ad. onCreate caches the drawer's menu items,
 * colors their titles, starts loading the ads, shows the boost fragment and, on a fresh start,
 * asks for storage write permission. Drawer selections recolor the titles so the chosen entry
 * stands out, or open the store, share and publisher intents. The back key closes the drawer
 * first, then offers a rating dialog, whose buttons call onBackPressed again to finish the exit.
 */
package com.renririo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renririo.boost.BoostFragment;
import com.renririo.speedbooster.cleaner.R;
import com.renririo.utils.AdsChecker;
import com.renririo.utils.MenuTitleStyler;
import com.renririo.utils.RatePrompt;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Cached in onCreate so tintMenuTitles and the selection handler can recolor titles without
     * searching the menu again.
     */
    private MenuItem homeItem, bfhItem,wthItem, ccItem, moreItem,secondaryItem,shareItem,helpItem,rateItem;
    private RatePrompt rateManager;
    private Dialog rateDialog;
    /**
     * Set only by the dialog's "No" button and never saved, so a recreated activity starts with it
     * false and can prompt again.
     */
    private boolean skipRatePrompt;
    private Toolbar toolbar;
    private Context context;
    /**
     * One instance is reused for the home entry and after a granted permission, so the finish
     * listener set in onCreate stays attached.
     */
    private BoostFragment boostFragment;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Holds the interstitial's request; the banner builds its own local request instead.
     */
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        rateManager = new RatePrompt(this);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        homeItem=navigationView.getMenu().findItem(R.id.nav_home);
        bfhItem=navigationView.getMenu().findItem(R.id.nav_bfh);
        wthItem=navigationView.getMenu().findItem(R.id.nav_wth);
        ccItem=navigationView.getMenu().findItem(R.id.nav_cc);
        moreItem=navigationView.getMenu().findItem(R.id.nav_more);
        // The "more", share, rate, help and secondary titles are set to white here; tintMenuTitles
        // later resets only help among them.
        moreItem.setTitle(MenuTitleStyler.colorize(context, moreItem.getTitle().toString(), Color.WHITE));
        shareItem=navigationView.getMenu().findItem(R.id.nav_share);
        shareItem.setTitle(MenuTitleStyler.colorize(context, shareItem.getTitle().toString(), Color.WHITE));
        rateItem=navigationView.getMenu().findItem(R.id.nav_rate);
        rateItem.setTitle(MenuTitleStyler.colorize(context, rateItem.getTitle().toString(), Color.WHITE));
        helpItem=navigationView.getMenu().findItem(R.id.nav_help);
        helpItem.setTitle(MenuTitleStyler.colorize(context, helpItem.getTitle().toString(), Color.WHITE));
        secondaryItem=navigationView.getMenu().findItem(R.id.menuSecondary);
        secondaryItem.setTitle(MenuTitleStyler.colorize(context, secondaryItem.getTitle().toString(), Color.WHITE));



        // Order matters: the toolbar takes the plain home title, tintMenuTitles resets the entries
        // to black, and only then is home highlighted, because the reset would otherwise overwrite
        // the highlight.
        getSupportActionBar().setTitle(MenuTitleStyler.colorize(context, homeItem.getTitle().toString(), Color.WHITE));
        tintMenuTitles();
        homeItem.setTitle(MenuTitleStyler.colorize(context, homeItem.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));


        //FOR AD
        if (AdsChecker.shouldShowAds(context)) {
            // The banner is created only when AdsChecker allows ads; otherwise adView stays null,
            // and the lifecycle methods below check for that.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            FrameLayout adContainerView = findViewById(R.id.layoutAd);
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        boostFragment = new BoostFragment();
        boostFragment.setFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // interstitialAd is assigned by loadInterstitialAd before the fragment is shown,
                // so it is not null when the count finishes; if loading has not completed yet,
                // nothing is shown.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        });
        loadInterstitialAd();
        showFragment(boostFragment);
        // Only on a fresh start: an activity recreated while the request is open still has it open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && savedInstanceState == null
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 901 is what onRequestPermissionsResult matches to handle the answer.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 901);
        }
    }


    /**
     * replace removes whatever fragment llMain holds, and commit is asynchronous, so the new
     * fragment appears after the current main-thread work returns.
     */
    private void showFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.llMain, fragment);
        transaction.commit();
    }





    private void openPublisherPage(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://search?q=pub:Example%20Studio"));
        startActivity(i);
    }
    /**
     * If no app handles the market scheme, startActivity throws ActivityNotFoundException before
     * setRated is reached, so the rated flag stays unchanged.
     */
    private void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
        rateManager.setRated(true);
    }
    /**
     * The shared text is the web store link built from this package name, with the app name as the
     * subject; the intent is started directly, without a chooser.
     */
    private void shareApp(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "http://play.google.com/store/apps/details?id=" + getPackageName();
        String shareSub=getResources().getString(R.string.app_name);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(sharingIntent);
    }

    /**
     * Only five entries are reset to black, so the white items set in onCreate keep their color;
     * callers must call this before highlighting the chosen item.
     */
    private void tintMenuTitles(){
        //Reset Titles
        homeItem.setTitle(MenuTitleStyler.colorize(context, homeItem.getTitle().toString(), Color.BLACK));
        bfhItem.setTitle(MenuTitleStyler.colorize(context, bfhItem.getTitle().toString(), Color.BLACK));
        wthItem.setTitle(MenuTitleStyler.colorize(context, wthItem.getTitle().toString(), Color.BLACK));
        ccItem.setTitle(MenuTitleStyler.colorize(context, ccItem.getTitle().toString(), Color.BLACK));
        helpItem.setTitle(MenuTitleStyler.colorize(context, helpItem.getTitle().toString(), Color.BLACK));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Only the home entry swaps the fragment; wth, bfh and cc change the toolbar title and
        // highlight while llMain keeps its current fragment.
        if (id == R.id.nav_home) {
            showFragment(boostFragment);
            getSupportActionBar().setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), Color.WHITE));
            tintMenuTitles();
            item.setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));
        } else if (id == R.id.nav_wth) {
            getSupportActionBar().setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), Color.WHITE));
            tintMenuTitles();
            item.setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));

        } else if (id == R.id.nav_bfh) {
            getSupportActionBar().setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), Color.WHITE));
            tintMenuTitles();
            item.setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));
        } else if (id == R.id.nav_cc) {
            getSupportActionBar().setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), Color.WHITE));
            tintMenuTitles();
            item.setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));
        } else if (id == R.id.nav_help) {
            // Help gets the toolbar title and the reset, but no highlight, so after selecting it
            // no drawer entry is highlighted.
            getSupportActionBar().setTitle(MenuTitleStyler.colorize(context, item.getTitle().toString(), Color.WHITE));
            tintMenuTitles();
        }else if (id == R.id.nav_more) {
           openPublisherPage();
        }
        else if (id == R.id.nav_share) {
            shareApp();
        }else if (id == R.id.nav_rate) {
            rateApp();
        }

        // The drawer closes for every entry, and returning true tells NavigationView the selection
        // was handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void loadInterstitialAd(){
        // Each call replaces the previous interstitial with a new one; loading is asynchronous, so
        // isLoaded stays false until the ad arrives.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The first back press with the drawer closed shows the dialog; its Yes path relies on
            // isRated reflecting rateApp's setRated(true), and its No path sets skipRatePrompt, so
            // the repeated onBackPressed reaches super and finishes the activity.
            if (rateManager.isRated()||skipRatePrompt) {
                super.onBackPressed();
            } else {
                showRateDialog();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings action is consumed with no effect; other items fall through to the
            // default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void showRateDialog(){
        rateDialog = new Dialog(context);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.dialog_c_picker);
        // Copying the current window attributes first keeps the dialog's other window settings,
        // while the width becomes full screen and the height fits the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = rateDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Button btnYes = rateDialog.findViewById(R.id.btnClearYes);
        Button btnNo = rateDialog.findViewById(R.id.btnClearNo);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                rateApp();
                // Called after dismiss so the back logic runs again, now past the rating check.
                onBackPressed();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                // Storing false keeps isRated false, so only the in-memory skipRatePrompt flag
                // lets this instance exit without asking again.
                rateManager.setRated(false);
                skipRatePrompt=true;
                onBackPressed();
            }
        });
        rateDialog.show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 901:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The activity's own fragment, which holds the finish listener.
                    showFragment(boostFragment);
                } else {
                    // requestPermissions exists only from API 23. A denial re-asks with the same
                    // code 901 until it is granted, but not after "never ask again", which would
                    // deny each new request at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (grantResults.length == 0
                            || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 901);
                    }
                    // The toast appears on every denial, whether or not the request is repeated.
                    Toast.makeText(context, "Please accept the permissions", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //ADS SECTION
    @Override
    public void onPause() {
        // Paused before super.onPause and resumed after super.onResume, so the banner is active
        // only while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Destroyed before super.onDestroy so the banner's resources are released while the
            // activity is still valid.
            adView.destroy();
        }
        super.onDestroy();
    }

}
