/*
 * Plays the app's raw sounds through one shared static SoundPool and exports the same sounds as
 * ringtone, notification, alarm or shareable files. All state is static and lives in this class:
 * initialize stores the Context and AudioManager that playSound and setSongAs read later.
 * playSound reads audioMngr before its own null check, so initialize must have run once before it.
 * stop releases the pool and sets it to null, and the next playSound rebuilds it from the stored
 * context. setSongAs copies a resource to a folder on external storage with copyToFolder, replaces
 * its MediaStore row and then either sets a system default sound or opens a share chooser.
 */
package com.dalsanor.away;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundPoolPlayer{
	/** Efetua a reprodução das músicas do app
	 */
	
	static SoundPool soundPlayer = null;
	/**
	 * Context from the first initialize call; it is reused to rebuild the pool after stop and to
	 * reach resources, the content resolver and toasts.
	 */
	static Context mContext;
	static AudioManager audioMngr;
	/**
	 * Stream id returned by the last play call, which stop uses to halt it; stop sets it to -1
	 * when it hits a null pool.
	 */
	static int previousSound = 0;
	static float streamVolumeCurrent = 0.0f;
	static float streamVolumeMax = 0.0f;
	/**
	 * Fraction of the music stream's maximum, used for both channels; for example, current 9 of
	 * max 15 gives 0.6.
	 */
	static float volume = 0.0f;
	/**
	 * Playback rate passed to play, where 1.0 is normal speed; it is public so callers can change
	 * it before playing.
	 */
	public static float SPEED = 1.0f;
	
	
	// Paths 
    public static final String MEDIA_RINGTONE_PATH 		= "/media/audio/ringtones/";
    /**
     * Each path is appended to the external storage directory, and the file name follows it.
     */
    public static final String MEDIA_ALARM_PATH 		= "/media/audio/alarms/";
    public static final String MEDIA_NOTIFICATION_PATH 	= "/media/audio/notifications/";
    public static final String MEDIA_SHARE_PATH 		= "/media/audio/share/";
    
	/**
	 * Acts only while the pool is null, so a later call with another Context keeps the first one
	 * until stop clears the pool.
	 */
	public static void initialize(Context context){
		if (soundPlayer == null){
			mContext = context;
			// At most one stream plays at a time; the last argument is the source quality.
			soundPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			audioMngr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			streamVolumeCurrent = audioMngr.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolumeMax =  audioMngr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
			// Float division; a muted stream (current 0) gives volume 0, so sounds load but are
			// silent.
			volume = streamVolumeCurrent / streamVolumeMax;
		}
	}
	
	public static void playSound(int soundID, int personagem){
		// The volume is read again on every call so changes made with the volume keys apply to the
		// next sound.
		streamVolumeCurrent = audioMngr.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolumeMax =  audioMngr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		volume = streamVolumeCurrent / streamVolumeMax;
		// The pool is rebuilt after stop, using the Context stored by the first initialize.
		if (soundPlayer == null){
			initialize(mContext);
		}
		
		// personagem 0 is "Poderoso"; sounds are raw resources offset from a base id
		if (personagem == 0){
			// load is asynchronous; the returned sample id is not kept, and playback starts from
			// the listener below.
			soundPlayer.load(mContext, R.raw.gilmar_01 + soundID, 1);
		}
		else{
			soundPlayer.load(mContext, R.raw.away_01 + soundID, 1);
		}
		
        // The listener is set again on each call and replaces the earlier one; it plays whatever
        // sample finishes loading and does not check status.
        soundPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        	
			@Override
			public void onLoadComplete(SoundPool sndPool, int sound,
					int status) {
				try {
					// Equal left and right volume, priority 1, loop 0 (play once) and rate SPEED;
					// the stream id is kept for stop. The catch covers a pool that stop set to
					// null before loading finished.
					previousSound = soundPlayer.play(sound, volume, volume, 1, 0, SPEED);
				}
				catch (NullPointerException e){
					
				}
			}
           
       });
	}
	
	/**
	 * Halts the last stream, frees every loaded sample and clears the pool so playSound builds a
	 * new one.
	 */
	public static void stop(){
		try {
		soundPlayer.stop(previousSound);
		soundPlayer.release();
		soundPlayer = null;
		}
		catch (NullPointerException e){
			previousSound = -1;
		}

	}
	
	/**
	 * type is a RingtoneManager TYPE_ constant or 7 for share; any other value builds the values
	 * and then does nothing.
	 */
	public static void setSongAs(int soundID, int type, int personagem){
    	ContentValues values;
    	
        values = new ContentValues();
        // The MIME type matches the ".ogg" extension added to the file name below.
        values.put(MediaColumns.MIME_TYPE, "audio/ogg");
        
        int musicId = 0;
        // personagem 0 is "Poderoso"; sounds are raw resources offset from a base id
        if (personagem == 0){
        	values.put(MediaStore.Audio.Media.ARTIST, "Poderoso");
        	musicId = R.raw.gilmar_01 + soundID;
        }
        else{
        	values.put(MediaStore.Audio.Media.ARTIST, "Sem Dente");
        	musicId = R.raw.away_01 + soundID;
        }
        
        // The entry name plus ".ogg": entry "away_03" gives file "away_03.ogg", and the title
        // drops the last 4 characters to give "away_03".
        String musicName = mContext.getResources().getResourceEntryName(musicId) + ".ogg";
        values.put(MediaColumns.TITLE, musicName.substring(0, musicName.length() - 4));


    	File folder;
        switch (type){
        case RingtoneManager.TYPE_RINGTONE:
        	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        	values.put(MediaStore.Audio.Media.IS_ALARM, false);
    		// The full file path is built first and then cut to its parent folder, for example
    		// <external>/media/audio/ringtones/away_03.ogg becomes
    		// <external>/media/audio/ringtones.
    		folder = new File(Environment.getExternalStorageDirectory() + MEDIA_RINGTONE_PATH + musicName);
    		// cria o diretório
    		folder = folder.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
        	// The boolean result is ignored; the existence check that follows decides whether to
        	// go on.
        	copyToFolder(musicId, folder, musicName);
    		// verifica se o arquivo foi copiado com sucesso
    		if (!(new File(folder.getAbsolutePath() + "/"+ musicName)).exists()){
    			Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
    			return;
    		}
        	values.put(MediaColumns.DATA, folder.getAbsolutePath() + "/"+ musicName);
        	// SIZE is the length of the copied file on disk.
        	values.put(MediaColumns.SIZE, new File(folder.getAbsolutePath() + "/"+ musicName).length());
		    Uri oldUri; 
		    Uri newUri = null;
		    // Chooses the external or internal audio table from the path.
		    oldUri = MediaStore.Audio.Media.getContentUriForPath(folder.getAbsolutePath() + "/" + musicName);
		    
		    try{
		    	// Any existing row for the same file path is removed first, so the insert leaves
		    	// one row for the file; the path is quoted inside the selection.
		    	mContext.getContentResolver().delete(oldUri, "_data=\"" + folder.getAbsolutePath() + "/" + musicName + 
		    		"\"", null);
		    	newUri = mContext.getContentResolver().insert(oldUri, values);
		    	// If insert returns null, toString throws NullPointerException before the default
		    	// is touched, and the catch shows the generic error.
		    	Settings.System.putString(mContext.getContentResolver(), Settings.System.RINGTONE, newUri.toString());
		    	// Both this call and the Settings write above store the new content Uri as the
		    	// default ringtone.
		    	RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);
		    	Toast.makeText(mContext, mContext.getResources().getText(R.string.set_ringtone), Toast.LENGTH_LONG).show();
		    }
	    	catch (IllegalArgumentException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}
	    	catch (NullPointerException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}

        	
        	break;
        	
        // Same steps as the ringtone case, but with the notification flag, folder, setting key and
        // message.
        case RingtoneManager.TYPE_NOTIFICATION:
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
    		folder = new File(Environment.getExternalStorageDirectory() + MEDIA_NOTIFICATION_PATH + musicName);
    		folder = folder.getParentFile();
            if (!folder.exists()) {
                	folder.mkdirs();
            }
        	copyToFolder(musicId, folder, musicName);
    		// verifica se o arquivo foi copiado com sucesso
    		if (!(new File(folder.getAbsolutePath() + "/"+ musicName)).exists()){
    			Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
    			return;
    		}
        	values.put(MediaColumns.DATA, folder.getAbsolutePath() + "/"+ musicName);
        	values.put(MediaColumns.SIZE, new File(folder.getAbsolutePath() + "/"+ musicName).length());
		    oldUri = MediaStore.Audio.Media.getContentUriForPath(folder.getAbsolutePath() + "/" + musicName);
		    try{
			    mContext.getContentResolver().delete(oldUri, "_data=\"" + folder.getAbsolutePath() + "/" + musicName + "\"", null);
			    newUri = mContext.getContentResolver().insert(oldUri, values);
			    Settings.System.putString(mContext.getContentResolver(), Settings.System.NOTIFICATION_SOUND, newUri.toString());
			    RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, newUri);
		    	Toast.makeText(mContext, mContext.getResources().getText(R.string.set_notification), Toast.LENGTH_LONG).show();
		    }
		    catch (IllegalArgumentException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}
	    	catch (NullPointerException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}
        	break;
        	
        // Same steps as the ringtone case, but with the alarm flag, folder, setting key and
        // message.
        case RingtoneManager.TYPE_ALARM:
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
    		folder = new File(Environment.getExternalStorageDirectory() + MEDIA_ALARM_PATH + musicName);
    		folder = folder.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
        	copyToFolder(musicId, folder, musicName);
    		// verifica se o arquivo foi copiado com sucesso
    		if (!(new File(folder.getAbsolutePath() + "/"+ musicName)).exists()){
    			Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
    			return;
    		}
        	values.put(MediaColumns.DATA, folder.getAbsolutePath() + "/"+ musicName);
        	values.put(MediaColumns.SIZE, new File(folder.getAbsolutePath() + "/"+ musicName).length());
		    oldUri = MediaStore.Audio.Media.getContentUriForPath(folder.getAbsolutePath() + "/" + musicName);
		    try{
			    mContext.getContentResolver().delete(oldUri, "_data=\"" + folder.getAbsolutePath() + "/" + musicName + "\"", null);
			    newUri = mContext.getContentResolver().insert(oldUri, values);
			    Settings.System.putString(mContext.getContentResolver(), Settings.System.ALARM_ALERT, newUri.toString());
			    RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM, newUri);
		    	Toast.makeText(mContext, mContext.getResources().getText(R.string.set_alarm), Toast.LENGTH_LONG).show();
		    }
		    catch (IllegalArgumentException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}
		    catch (NullPointerException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}

        	break;
        	
        // Share clears all three flags, so the file is indexed as plain audio and sent rather than
        // set as a default.
        case 7: // share
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
    		folder = new File(Environment.getExternalStorageDirectory() + MEDIA_SHARE_PATH + musicName);
    		folder = folder.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
        	copyToFolder(musicId, folder, musicName);
        	
    		// verifica se o arquivo foi copiado com sucesso
    		if (!(new File(folder.getAbsolutePath() + "/"+ musicName)).exists()){
    			// When the copy is missing, this branch shows the set_share text rather than
    			// generic_error.
    			Toast.makeText(mContext, mContext.getResources().getText(R.string.set_share), Toast.LENGTH_LONG).show();
    			return;
    		}
        	values.put(MediaColumns.DATA, folder.getAbsolutePath() + "/"+ musicName);
        	values.put(MediaColumns.SIZE, new File(folder.getAbsolutePath() + "/"+ musicName).length());
		    oldUri = MediaStore.Audio.Media.getContentUriForPath(folder.getAbsolutePath() + "/" + musicName);
		    try{
			    mContext.getContentResolver().delete(oldUri, "_data=\"" + folder.getAbsolutePath() + "/" + musicName + "\"", null);
			    newUri = mContext.getContentResolver().insert(oldUri, values);
				Intent audioShareIntent = new Intent(Intent.ACTION_SEND);
				audioShareIntent.setType("audio/ogg");
				// The MediaStore content Uri, not a file path, is what the receiving app gets.
				audioShareIntent.putExtra(Intent.EXTRA_STREAM, newUri);
				mContext.startActivity(Intent.createChooser(audioShareIntent, mContext.getResources().getText(R.string.send_to)));
		    }
		    catch (IllegalArgumentException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}
		    catch (NullPointerException e){ Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();}
		    
	
        	break;
        // Any other type returns here without copying or writing anything.
        default:
        }
    }
	
	/**
	 * Copies the raw resource to dest/outputName in 1024-byte chunks, replacing any existing file.
	 * On a read or write error it deletes the partial file and returns false; callers check the
	 * written file.
	 */
	public static boolean copyToFolder(int sourceId, File dest, String outputName) {
	InputStream is;
	FileOutputStream os = null;
	byte[] buffer;

	// Preparando os objetos necessários à ação
	is = mContext.getResources().openRawResource(sourceId);
	try {
		// FileOutputStream truncates an existing file of the same name, so a new copy replaces an
		// older one.
		os = new FileOutputStream(dest.getPath() + "/" + outputName);
		// Data is copied in chunks; a 2500-byte resource reads 1024, 1024 and 452 bytes, and then
		// read returns -1, which ends the loop.
		buffer = new byte[1024];
		int length;
	// While the length of the input stream does not meet the end of the file...
	while ((length = is.read(buffer)) > 0) {
		// Write the buffer contents to the OutputStream
		os.write(buffer, 0, length);
	}

	// Close the streams
	os.close();
	// If read or write throws, finally closes both streams.
	is.close();
	} catch (FileNotFoundException e) {
		// Reached when the target cannot be opened, for example when the folder is missing; it
		// returns false and does not delete anything.
		return false;
	} catch (IOException e) {
		// The partial file is deleted so the existence check in setSongAs fails and shows the
		// error.
		new File(dest.getPath() + "/" + outputName).delete();
		return false;
	} finally {
		// The finally block runs on every path, including the returns, so the streams are closed
		// even when false is returned; errors from closing are ignored.
		try {
			is.close();
			if (os != null) os.close();
		} catch (IOException e) {}
	}
	// Reached only after the whole resource has been written and both streams have closed.
	return true;
	}

	
	
}
