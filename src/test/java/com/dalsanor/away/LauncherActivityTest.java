/*
 * Runs Robolectric tests of the LauncherActivity splash screen. It covers the intro music, the
 * delayed start of MainActivity (7 s with music, 2 s without), the decoded splash image, a tap,
 * back, and pausing. setUp swaps the AsyncTask executor for a paused one, so image decoding waits
 * until a test calls runAll. It also gives every media source a known duration so the player can
 * start. The static helpers player and assertOpensMainAfter are shared with MainActivityTest and
 * Start.
 */
package com.dalsanor.away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private PausedExecutorService background;

	@Before
	public void setUp() {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Every data source gets a 3000 ms duration and no preparation delay, so the player
		// reaches the playing state at once.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/**
	 * Reads the private mPlayer field by reflection. It is null when the intro preference is off,
	 * as the two-second test checks.
	 */
	static MediaPlayer player(LauncherActivity activity) throws Exception {
		Field field = LauncherActivity.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(activity);
	}

	/** Asserts the launcher opens MainActivity and finishes after `millis`, and not before. */
	static void assertOpensMainAfter(LauncherActivity activity, long millis) {
		// Idles the main looper to 100 ms before the deadline and checks nothing has started, then
		// idles the last 100 ms. For millis 7000, nothing may start by 6900 ms and MainActivity
		// must start by 7000 ms. millis must be at least 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 100));
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashPlaysIntroAndOpensMainAfterSevenSeconds() throws Exception {
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		MediaPlayer player = player(activity);
		assertTrue(player.isPlaying());
		assertOpensMainAfter(activity, 7000);
	}

	@Test
	public void splashWithoutIntroMusicOpensMainAfterTwoSeconds() throws Exception {
		// Storing false before the activity is built makes onCreate see the intro as off.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(LauncherActivity.PREFERENCE_KEY, false).commit();
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		assertNull(player(activity));
		assertOpensMainAfter(activity, 2000);
	}

	@Test
	public void splashShowsTheDecodedImage() {
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		ImageView image = activity.findViewById(R.id.splash_image);
		assertNull(image.getDrawable());
		// runAll runs the queued decode. The following idle then runs the onPostExecute step that
		// the main looper receives.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void tapOnSplashStopsMusicAndOpensMainOnce() throws Exception {
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		MediaPlayer player = player(activity);
		activity.findViewById(R.id.splash_image).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Ten seconds passes the 7 s timer, so an empty queue afterwards shows the tap's start was
		// the only one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// Idling past both deadlines after destroy checks that the pending timer opens nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void leavingTheSplashStopsTheMusic() throws Exception {
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		MediaPlayer player = player(controller.get());
		// Pause alone must release the player; END is the shadow state after release.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
