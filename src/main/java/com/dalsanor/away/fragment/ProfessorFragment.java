/*
 * Lists sound names from the gilmar string array in a fragment and drives the static
 * SoundPoolPlayer from it: tapping a row plays the sound at that position, and long pressing opens
 * a QuickAction popup that assigns that sound with setSongAs. onCreateView initializes the player
 * and inflates the layout, onActivityCreated then fills and wires the list because it needs the
 * inflated view, and onPause stops playback. Every player call here passes 0 as its last argument
 * alongside the row position.
 */
package com.dalsanor.away.fragment;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalsanor.away.R;
import com.dalsanor.away.SoundPoolPlayer;
import com.dalsanor.away.asynctask.BitmapWorkerTask;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

	public class ProfessorFragment extends Fragment {

		
		public final static int SOUNDS_NUMBER = 17;

		private RelativeLayout layout;
		private ArrayAdapter<String> dataAdapter = null;
		private View view = null;
	     
	    /**
	     * Ids of the four popup items; the listener's switch matches on them, so they must differ
	     * from each other.
	     */
	    private static final int ID_RINGTONE       = 1;
	    private static final int ID_NOTIFICATION   = 2;
	    private static final int ID_ALARM   	   = 3;
	    private static final int ID_SHARE          = 4;

		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Must follow onCreateView, since displayListView reaches the ListView and layout
			// through getView().
			displayListView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			// Initialization and the SPEED reset happen before the container check, so they take
			// effect even when null is returned and no view exists.
			SoundPoolPlayer.initialize(getActivity());
			SoundPoolPlayer.SPEED = 1.0f;
						
			if (container == null) {
				return null;
			}
			view = inflater.inflate(R.layout.personagens_fragment, container, false);
			return view;
		}



		/**
		 * The row position is captured as final for the listener below; the popup's pos argument
		 * refers to the action item, not the row, and is not used.
		 */
		public void showContextMenu(View v, final int position) {
			
			ActionItem ringtone      = new ActionItem(ID_RINGTONE, "Ringtone", 
			getResources().getDrawable(R.drawable.ic_set_ringtone));
	        ActionItem notification       = new ActionItem(ID_NOTIFICATION, "Notification", 
	        		getResources().getDrawable(R.drawable.ic_set_notification));
	        ActionItem alarm   = new ActionItem(ID_ALARM, "Alarm", 
	        		getResources().getDrawable(R.drawable.ic_set_alarm));
	        ActionItem share         = new ActionItem(ID_SHARE, "Share", 
	        		getResources().getDrawable(R.drawable.ic_share_icon));
	        
	        QuickAction mQuickAction = new QuickAction(getActivity());
	                
	        mQuickAction.addActionItem(ringtone);
	        mQuickAction.addActionItem(notification);
	        mQuickAction.addActionItem(alarm);
	        mQuickAction.addActionItem(share);
	        
	        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				@Override
				public void onItemClick(QuickAction quickAction, int pos, int actionId) {
					
					// Unknown action ids match no case and are ignored.
					switch (actionId) {
					case ID_RINGTONE:				
						SoundPoolPlayer.setSongAs(position, RingtoneManager.TYPE_RINGTONE, 0);
						break;
					case ID_NOTIFICATION:
						SoundPoolPlayer.setSongAs(position, RingtoneManager.TYPE_NOTIFICATION, 0);
						break;
					case ID_ALARM:
						SoundPoolPlayer.setSongAs(position, RingtoneManager.TYPE_ALARM, 0);
						break;
					case ID_SHARE:
						SoundPoolPlayer.setSongAs(position, 7, 0);
						break;
					}
				}
			});
	        
	        // Must be set before show, which displays the popup anchored to the long-pressed row
	        // view v.
	        mQuickAction.setAnimStyle(3);

	        mQuickAction.show(v);
		}
		
		private void displayListView() {
	
			// Created only on first call; later view recreations reuse the same adapter instead of
			// re-reading the array.
			if(dataAdapter == null) {
			String[] soundNames = getResources().getStringArray(R.array.gilmar);
			dataAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.sounds_list, soundNames);
			}
			
			ListView listView = getView().findViewById(R.id.lista);

			listView.setAdapter(dataAdapter);
			
			listView.setTextFilterEnabled(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The list position doubles as the sound index, so rows must stay in the same
					// order as this set's sounds; for example, tapping the third row plays index
					// 2.
					SoundPoolPlayer.playSound(position, 0);
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					showContextMenu(v, position);
					// Returning true marks the long press as handled, which stops the click
					// listener from also playing the sound.
					return true;
				}
			});
			
			layout = getView().findViewById(R.id.layout_personagem);
			BitmapWorkerTask task = new BitmapWorkerTask(layout, getActivity());
			// Passes the background drawable id to the task, which was given the target layout and
			// activity.
			task.execute(R.drawable.bg_professor);
		}

	

		@Override
		public void onPause() {
			super.onPause();
			// Halts any playing sound as the fragment pauses.
			SoundPoolPlayer.stop();
		}
	}
