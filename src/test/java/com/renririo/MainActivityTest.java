/*
 * Robolectric tests that drive MainActivity through its screens and intents. launch grants the
 * storage permission before creation, so no permission request is open; the permission tests skip
 * it to leave a request open. The drawer helpers open the drawer and advance both the fake clock
 * and the drawer's scroller, because its slide would not finish otherwise. The rated flag and the
 * ads switch live in the application's default SharedPreferences, so every activity started within
 * one test sees what an earlier one wrote.
 */
package com.renririo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.renririo.boost.BoostFragment;
import com.renririo.speedbooster.cleaner.R;
import com.renririo.utils.AdsChecker;
import com.renririo.utils.RatePrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Action of the intent that requestPermissions starts for a result; storageRequest uses it to
     * pick out the permission request from other started activities.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Page that both the rate entry and the rating dialog's Yes button are expected to open.
     */
    private static final String STORE_PAGE = "market://details?id=com.renririo.speedbooster.cleaner";

    /**
     * Permissions granted and preferences written through this object affect every activity
     * started later in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts MainActivity with the storage permission already granted, so no request is open. */
    private MainActivity launch() {
        // The grant must come before setup because the permission check runs during creation, and
        // a later grant would find a request already started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static Menu menu(Activity activity) {
        // Titles are read from the NavigationView's own menu, which is the menu the drawer entries
        // act through.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static int colorOf(CharSequence title) {
        // Fails unless exactly one ForegroundColorSpan covers the title, so a title coloured twice
        // or not at all is caught, not only one in the wrong colour.
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getForegroundColor();
    }

    /** The drawer slides only in computeScroll, which nothing calls in a test. */
    private static void settle(DrawerLayout drawer) {
        // 100 rounds of 20 ms advance the fake clock by 2 s, with one scroller step per round,
        // which lets an open or close animation run to its end.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static DrawerLayout openDrawer(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // Asserting here makes a drawer that failed to open stop the test at this point, not at a
        // later check that depends on it.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    @Test
    public void startShowsBoostScreenDrawerAndHomeTitle() {
        MainActivity activity = launch();
        assertTrue(app instanceof MyApplication);
        // findFragmentById on llMain returns whatever fragment the main container holds at that
        // moment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llMain) instanceof BoostFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Color.WHITE, colorOf(activity.getSupportActionBar().getTitle()));
        Menu menu = menu(activity);
        // Home starts highlighted in the primary colour, the other content entries are black, and
        // the rate entry is white.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), colorOf(menu.findItem(R.id.nav_home).getTitle()));
        assertEquals(Color.BLACK, colorOf(menu.findItem(R.id.nav_bfh).getTitle()));
        assertEquals(Color.WHITE, colorOf(menu.findItem(R.id.nav_rate).getTitle()));
    }

    @Test
    public void bannerOnlyWhenAdsAreEnabled() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each setting gets a fresh activity, because the banner is added or left out while the
        // activity is being created.
        for (boolean adsOn : new boolean[]{true, false}) {
            // commit writes synchronously, so the value is already stored when setup runs
            // onCreate.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AdsChecker.KEY_SHOW_ADS, adsOn).commit();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            FrameLayout layoutAd = controller.get().findViewById(R.id.layoutAd);
            // Exactly one child, an AdView, when ads are on; an empty container when they are off.
            assertEquals(adsOn ? 1 : 0, layoutAd.getChildCount());
            if (adsOn) {
                assertTrue(layoutAd.getChildAt(0) instanceof AdView);
            }
            // Runs pause, resume and destroy with and without a banner before the next round
            // builds a new activity.
            controller.pause().resume().pause().stop().destroy();
        }
    }

    @Test
    public void drawerEntriesSetTitleColoursAndClose() {
        MainActivity activity = launch();
        Menu menu = menu(activity);
        int primary = activity.getResources().getColor(R.color.colorPrimary);
        // Entries whose title colour is checked after every choice.
        int[] content = {R.id.nav_home, R.id.nav_bfh, R.id.nav_wth, R.id.nav_cc, R.id.nav_help};
        // The order starts away from Home, so every later choice moves the highlight to a
        // different entry.
        for (int chosen : new int[]{R.id.nav_bfh, R.id.nav_wth, R.id.nav_cc, R.id.nav_home, R.id.nav_help}) {
            DrawerLayout drawer = openDrawer(activity);
            // performIdentifierAction reaches the navigation listener the same way a tap on the
            // entry would.
            menu.performIdentifierAction(chosen, 0);
            settle(drawer);
            // isDrawerVisible is false only once the drawer has fully closed, so the close
            // animation must have finished.
            assertFalse(drawer.isDrawerVisible(GravityCompat.START));
            assertEquals(menu.findItem(chosen).getTitle().toString(), activity.getSupportActionBar().getTitle().toString());
            for (int id : content) {
                // Help never takes the highlight; after choosing it every content title is black,
                // including Home, which was chosen just before.
                boolean highlighted = id == chosen && chosen != R.id.nav_help;
                assertEquals(highlighted ? primary : Color.BLACK, colorOf(menu.findItem(id).getTitle()));
            }
        }
        // After Home and then Help, the main container holds BoostFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llMain) instanceof BoostFragment);
    }

    @Test
    public void moreAppsShareAndRateOpenTheirPages() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // started by the entry just tapped.
        menu(activity).performIdentifierAction(R.id.nav_more, 0);
        assertEquals("market://search?q=pub:Example%20Studio", shadow.getNextStartedActivity().getDataString());

        menu(activity).performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://play.google.com/store/apps/details?id=com.renririo.speedbooster.cleaner",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The rate entry both opens the store page and stores the rated flag, which starts out
        // false.
        assertFalse(new RatePrompt(app).isRated());
        menu(activity).performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(STORE_PAGE, shadow.getNextStartedActivity().getDataString());
        assertTrue(new RatePrompt(app).isRated());
    }

    @Test
    public void backClosesDrawerThenAsksForRatingUntilRated() {
        MainActivity activity = launch();
        DrawerLayout drawer = openDrawer(activity);
        // With the drawer open, the first back press only closes it: no dialog is shown and the
        // activity does not finish.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // No: exits without marking the app rated.
        activity.onBackPressed();
        // With the drawer closed and the app not yet rated, back shows the rating dialog and the
        // activity does not finish before an answer is given.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnClearNo).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(new RatePrompt(app).isRated());

        // Yes: opens the store page, marks the app rated and exits.
        MainActivity second = launch();
        // A new activity reads the flag from preferences, which is still false after No, so back
        // asks again.
        second.onBackPressed();
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        secondDialog.findViewById(R.id.btnClearYes).performClick();
        // Yes starts the store page before the flag and the finish are checked.
        assertEquals(STORE_PAGE, shadowOf(second).getNextStartedActivity().getDataString());
        assertTrue(new RatePrompt(app).isRated());
        assertTrue(second.isFinishing());

        // Once rated, a new activity exits at once.
        MainActivity third = launch();
        third.onBackPressed();
        // The latest dialog is still the one from the second activity, so a rated app exits
        // without showing any dialog.
        assertSame(secondDialog, ShadowDialog.getLatestDialog());
        assertTrue(third.isFinishing());
    }

    @Test
    public void fabShowsSnackbar() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        // The click only queues the Snackbar; idling the main looper adds it to the view tree
        // before its text is looked up.
        shadowOf(getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Replace with your own action", text.getText().toString());
    }

    /**
     * Builds the result data the system returns for a permission request: parallel arrays holding
     * the permission names and one grant result for each.
     */
    private static Intent permissionResult(int result) {
        return new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
    }

    /** Asserts that the storage request 901 is open and returns its intent. */
    private static Intent storageRequest(Activity activity) {
        // Returns null when no activity has been started for a result since the last call, which
        // the negative checks rely on.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(901, request.requestCode);
        return request.intent;
    }

    @Test
    public void deniedOrEmptyPermissionResultAsksAgainUntilNeverAskAgain() {
        // Without launch the permission stays ungranted, so creation opens a storage request.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent request = storageRequest(activity);
        // With the rationale flag set to true the permission can still be asked for, so a denial
        // is followed by a new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, permissionResult(PackageManager.PERMISSION_DENIED));
        assertEquals("Please accept the permissions", ShadowToast.getTextOfLatestToast());
        request = storageRequest(activity);

        ShadowToast.reset();
        // A cancelled result with no data is treated like a denial: the same toast, then a new
        // request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Please accept the permissions", ShadowToast.getTextOfLatestToast());
        request = storageRequest(activity);

        // "Never ask again": the system denies each request at once, so none is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        ShadowToast.reset();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, permissionResult(PackageManager.PERMISSION_DENIED));
        assertEquals("Please accept the permissions", ShadowToast.getTextOfLatestToast());
        // The toast still appears, but no new request follows.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void grantedPermissionShowsBoostScreenThatBoostsToTheEnd() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).receiveResult(storageRequest(activity), Activity.RESULT_OK, permissionResult(PackageManager.PERMISSION_GRANTED));
        // Idling runs the work posted after the grant, so the fragment is in place before it is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.llMain) instanceof BoostFragment);
        activity.findViewById(R.id.btnBoost).performClick();
        // Seven seconds of fake time is enough for the count to reach 100 %.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("100 %", ((TextView) activity.findViewById(R.id.tvProgress)).getText().toString());
    }

    @Test
    public void recreatedWhileRequestIsOpenAsksNoMore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        storageRequest(controller.get());
        // recreate builds a new activity from the saved state while the first request is still
        // unanswered.
        controller.recreate();
        // The new instance starts no request of its own, so the fact that a request is open has to
        // survive recreation.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
