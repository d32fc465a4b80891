/*
 * Installs packages in the shadow package manager, taps boost twice and runs the fake clock until
 * the count reaches 100 %. It then checks the toast, that the finish callback ran once, and which
 * package was killed. The fragment's finishListener is wrapped so that calls can be counted while
 * the original behaviour still runs.
 */
package com.renririo.boost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.renririo.MainActivity;
import com.renririo.speedbooster.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostFragmentTest {

    /**
     * Adds a package with ShadowPackageManager; FLAG_SYSTEM in the flags marks it as a system app,
     * and 0 marks it as a user app.
     */
    private static void install(Application app, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void boostCountsToTheEndAndKillsOtherUserApps() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only the last kill is recorded: the user app comes first, the app itself and a system app after it.
        install(app, "com.example.user", 0);
        // Removing the app's own package and installing it again with flags 0 makes it look like
        // an ordinary user app placed after com.example.user, as the comment above requires.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        install(app, app.getPackageName(), 0);
        install(app, "com.zzz.system", ApplicationInfo.FLAG_SYSTEM);
        BoostFragment fragment = (BoostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.llMain);
        // The original listener is kept so that the wrapper still runs the real end-of-boost
        // behaviour after recording the call.
        final View.OnClickListener finishListener = fragment.finishListener;
        final List<View> finished = new ArrayList<>();
        fragment.setFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finished.add(view);
                finishListener.onClick(view);
            }
        });

        // A second tap before the end restarts the count instead of running a second one beside it.
        activity.findViewById(R.id.btnBoost).performClick();
        activity.findViewById(R.id.btnBoost).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("100 %", ((TextView) activity.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals("Speed Boosted...", ShadowToast.getTextOfLatestToast());
        // A single callback shows that the second tap replaced the first count instead of adding a
        // second one.
        assertEquals(1, finished.size());

        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The kill is polled in real time, up to 100 × 20 ms = 2 s, because it is not yet recorded
        // when the fake clock stops.
        for (int i = 0; i < 100 && shadowOf(activityManager).getBackgroundPackage() == null; i++) {
            Thread.sleep(20);
        }
        // Only the user app is killed; the app's own package and the system app are skipped,
        // otherwise one of them would be the recorded package.
        assertEquals("com.example.user", shadowOf(activityManager).getBackgroundPackage());
    }
}
