/*
 * Shows a two-page ViewPager, with AwayFragment at position 0 and ProfessorFragment at any other
 * position, and titles taken from string resources. The options menu holds a checkable item that
 * mirrors a boolean in the default shared preferences under LauncherActivity.PREFERENCE_KEY.
 * Building the menu reads that flag, with true as the default when nothing is stored. Each item
 * selection flips the flag and stores it.
 */
package com.dalsanor.away;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.dalsanor.away.fragment.AwayFragment;
import com.dalsanor.away.fragment.ProfessorFragment;

/**
 * Shows the two sound lists, one page each, and the menu item that turns the intro music on and off.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// The fixed count of 2 must match the two-way choice in getItem and getPageTitle,
				// which map every position other than 0 to the second page.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new AwayFragment() : new ProfessorFragment();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.sem_dente : R.string.poderoso);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.music_introducion).setChecked(preferences().getBoolean(LauncherActivity.PREFERENCE_KEY, true));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The read uses the same default as onCreateOptionsMenu. With nothing stored, the item
		// shows checked and the first selection stores false.
		boolean shouldPlay = !preferences().getBoolean(LauncherActivity.PREFERENCE_KEY, true);
		preferences().edit().putBoolean(LauncherActivity.PREFERENCE_KEY, shouldPlay).commit();
		// The item is updated by hand because the menu is not rebuilt after a selection.
		item.setChecked(shouldPlay);
		return true;
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
