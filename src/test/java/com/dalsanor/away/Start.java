/*
 * Runs the app's launch path under Robolectric and prints what each screen shows. It starts the
 * manifest launch activity, runs its background decode, and prints the splash image size and
 * whether the intro music plays. It then waits 7 s, starts the activity the splash requested, and
 * prints each pager page's title, row count and row items. The executor and media setup match
 * LauncherActivityTest so the same timing holds.
 */
package com.dalsanor.away;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints what each screen
 * shows: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static Activity start(Intent intent) throws Exception {
		// The activity class is loaded by the name in the intent's component. The intent is passed
		// to buildActivity so getIntent returns it, and setup drives the activity through resume.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void run() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		// The launch intent comes from the package's launcher entry in the manifest.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalsanor.away");
		Activity splash = start(launch);
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = splash.findViewById(R.id.splash_image);
		System.out.println(splash.getClass().getSimpleName() + ": splash image " + ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() + "x"
				+ ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight()
				+ ", intro music " + (LauncherActivityTest.player((LauncherActivity) splash).isPlaying() ? "playing" : "silent"));

		// 7 s reaches the splash deadline with music on. With the intro off, the 2 s deadline has
		// already passed by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// getNextStartedActivity gives the intent the splash sent for MainActivity. If nothing has
		// started, it is null and start fails.
		FragmentActivity main = (FragmentActivity) start(shadowOf(splash).getNextStartedActivity());
		System.out.println("after 7 s: " + main.getClass().getSimpleName() + (splash.isFinishing() ? ", splash finished" : ""));
		ViewPager pager = main.findViewById(R.id.pager);
		// Looping to the adapter's count keeps the printed pages in step with MainActivity's page
		// count.
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			ListView list = main.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.lista);
			ListAdapter rows = list.getAdapter();
			StringBuilder names = new StringBuilder();
			for (int row = 0; row < rows.getCount(); row++) {
				// The separator is left out before row 0, so names is a comma list with no leading
				// comma.
				names.append(row == 0 ? "" : ", ").append(rows.getItem(row));
			}
			System.out.println("page " + pager.getAdapter().getPageTitle(page) + " (" + rows.getCount() + " sounds): " + names);
		}
	}
}
