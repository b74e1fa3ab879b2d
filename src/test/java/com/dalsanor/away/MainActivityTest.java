/*
 * Runs Robolectric tests of MainActivity and its two list pages: row counts and backgrounds, tap
 * playback through SoundPoolPlayer's static pool, and the long-press QuickAction popup. The
 * popup's four items copy a sound under media/audio and either set the system ringtone,
 * notification or alarm default, or share it through a chooser. Failure cases are covered as well:
 * a copy that cannot be written and a media store that refuses inserts. setUp clears the static
 * pool and pauses the AsyncTask executor before building the activity through resume, so each test
 * starts with no pool and no decoded backgrounds.
 */
package com.dalsanor.away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The tests treat row n of page 0 as resource AWAY_BASE + n and row n of page 1 as GILMAR_BASE
	 * + n. For example, row 4 is AWAY_BASE + 4, and its copy is named away_05 because file names
	 * count from 1.
	 */
	private static final int AWAY_BASE = 0x7f050000;
	private static final int GILMAR_BASE = 0x7f050018;
	/**
	 * These are child positions in the popup, in the order the items are added, and choose uses
	 * them as child indexes.
	 */
	private static final int ID_RINGTONE = 0, ID_NOTIFICATION = 1, ID_ALARM = 2, ID_SHARE = 3;

	private PausedExecutorService background;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// SoundPoolPlayer keeps its pool and Context in static fields, which outlive a test.
		SoundPoolPlayer.soundPlayer = null;
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private Fragment page(int position) {
		// Uses the tag FragmentPagerAdapter gives each page. Both pages exist after setup because
		// the ViewPager keeps one neighbour page alive.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private ListView list(int page) {
		return page(page).getView().findViewById(R.id.lista);
	}

	/** Long-presses the row and returns the QuickAction popup that it opens. */
	private PopupWindow longPress(int page, int row) {
		ListView list = list(page);
		// Calls the long-click listener directly, with the row as both position and id. A true
		// result means the press was consumed, and the popup it opened is the application's latest
		// PopupWindow.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void choose(int page, int row, int item) {
		((ViewGroup) longPress(page, row).getContentView()).getChildAt(item).performClick();
	}

	private static File media(String folder, String name) {
		// Copies are expected at <external storage>/media/audio/<folder>/<name>.ogg.
		return new File(Environment.getExternalStorageDirectory(), "media/audio/" + folder + "/" + name + ".ogg");
	}

	private String setting(String name) {
		return Settings.System.getString(activity.getContentResolver(), name);
	}

	@Test
	public void showsBothSoundListsOverTheirBackgrounds() {
		// 23 and 17 are the expected row counts of the first and second page.
		assertEquals(23, list(0).getAdapter().getCount());
		assertEquals(17, list(1).getAdapter().getCount());
		// Backgrounds are decoded on the paused executor, so they appear only after runAll and a
		// main-looper idle.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 2; i++) {
			assertNotNull(page(i).getView().findViewById(R.id.layout_personagem).getBackground());
		}
	}

	@Test
	public void tapPlaysTheRowSoundAtTheMusicVolume() {
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		list(0).performItemClick(null, 3, 3);
		list(1).performItemClick(null, 2, 2);
		ShadowSoundPool pool = shadowOf(SoundPoolPlayer.soundPlayer);
		// The shadow pool plays a sound only after its load is reported, so both loads are
		// notified before the checks.
		pool.notifyResourceLoaded(AWAY_BASE + 3, true);
		pool.notifyResourceLoaded(GILMAR_BASE + 2, true);
		assertTrue(pool.wasResourcePlayed(AWAY_BASE + 3));
		assertEquals(7f / 15f, pool.getResourcePlaybacks(GILMAR_BASE + 2).get(0).leftVolume, 0.001f);
	}

	@Test
	public void leavingTheListsStopsTheSoundAndTheNextTapBuildsANewPool() {
		list(0).performItemClick(null, 0, 0);
		// Keeping the first pool lets the test show that the tap after resume builds a new pool
		// rather than reusing the old one.
		Object first = SoundPoolPlayer.soundPlayer;
		controller.pause();
		assertNull(SoundPoolPlayer.soundPlayer);
		controller.resume();
		list(0).performItemClick(null, 0, 0);
		assertNotNull(SoundPoolPlayer.soundPlayer);
		assertNotSame(first, SoundPoolPlayer.soundPlayer);
	}

	@Test
	public void longPressOpensTheFourItemMenu() {
		PopupWindow popup = longPress(1, 0);
		assertTrue(popup.isShowing());
		assertEquals(4, ((ViewGroup) popup.getContentView()).getChildCount());
	}

	@Test
	public void ringtoneNotificationAndAlarmCopyTheSoundAndSetTheDefault() throws Exception {
		String[][] cases = {
				{"ringtones", Settings.System.RINGTONE},
				{"notifications", Settings.System.NOTIFICATION_SOUND},
				{"alarms", Settings.System.ALARM_ALERT}};
		int[] toasts = {R.string.set_ringtone, R.string.set_notification, R.string.set_alarm};
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// item serves as the popup index and as the index into cases, toasts and the insert
		// statements. Each choose must therefore add exactly one media-store insert, in this
		// order.
		for (int item = ID_RINGTONE; item <= ID_ALARM; item++) {
			choose(0, 4, item);
			File copy = media(cases[item][0], "away_05");
			// The copy must hold the whole raw resource, so its length equals the resource's
			// file-descriptor length.
			assertEquals(activity.getResources().openRawResourceFd(AWAY_BASE + 4).getLength(), copy.length());
			ContentValues values = resolver.getInsertStatements().get(item).getContentValues();
			assertEquals(copy.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
			assertEquals("Sem Dente", values.getAsString(MediaStore.Audio.Media.ARTIST));
			// startsWith is used because the stored value is the content URI with the inserted
			// row's id appended.
			assertTrue(setting(cases[item][1]).startsWith(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()).toString()));
			assertEquals(activity.getString(toasts[item]), ShadowToast.getTextOfLatestToast());
		}
		// Page 1 row 1 gives file name gilmar_02, which shows the second page uses its own base
		// and name.
		choose(1, 1, ID_RINGTONE);
		assertTrue(media("ringtones", "gilmar_02").exists());
	}

	@Test
	public void shareCopiesTheSoundAndOpensAChooser() {
		choose(1, 0, ID_SHARE);
		assertTrue(media("share", "gilmar_01").exists());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.send_to), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/ogg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.toString().startsWith(MediaStore.Audio.Media.getContentUriForPath(media("share", "gilmar_01").getAbsolutePath()).toString()));
	}

	@Test
	public void aCopyThatFailsShowsAnErrorAndSetsNothing() throws Exception {
		// A plain file where the folder should be: the copy into it cannot be written.
		File audio = new File(Environment.getExternalStorageDirectory(), "media/audio");
		audio.mkdirs();
		// Plain files named alarms and share block both folders. The alarm check and the share
		// check each hit a failed copy.
		new FileOutputStream(new File(audio, "alarms")).close();
		new FileOutputStream(new File(audio, "share")).close();
		choose(0, 0, ID_ALARM);
		assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		assertNull(setting(Settings.System.ALARM_ALERT));
		// A failed share shows set_share instead of generic_error and starts no chooser.
		choose(0, 0, ID_SHARE);
		assertEquals(activity.getString(R.string.set_share), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A media store that refuses every insert. */
	public static class RefusingMediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Returning null for every insert is how the media store refuses the new row.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aRefusedInsertShowsAnErrorAndKeepsTheRingtone() {
		// This existing value must survive the refused insert unchanged.
		Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, "content://media/external/audio/media/1");
		// Registering under MediaStore.AUTHORITY puts this refusing provider in place of the media
		// store for this test.
		Robolectric.setupContentProvider(RefusingMediaProvider.class, MediaStore.AUTHORITY);
		choose(0, 0, ID_RINGTONE);
		assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		assertEquals("content://media/external/audio/media/1", setting(Settings.System.RINGTONE));
	}

	@Test
	public void menuTurnsTheIntroMusicOffAndOn() {
		// onCreateOptionsMenu is called directly on a RoboMenu, so the item can be read and
		// toggled without a real action bar.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.music_introducion);
		assertTrue(item.isChecked());
		activity.onOptionsItemSelected(item);
		assertFalse(item.isChecked());
		// A splash started after the toggle must wait 2 s. This proves the stored false is what
		// LauncherActivity reads.
		LauncherActivityTest.assertOpensMainAfter(Robolectric.setupActivity(LauncherActivity.class), 2000);
		activity.onOptionsItemSelected(item);
		assertTrue(item.isChecked());
		// The default here is false, so a true result means true was stored, not just left unset.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(LauncherActivity.PREFERENCE_KEY, false));
	}
}
