/*
 * Plays a bundled sound resource on the notification stream through one MediaPlayer kept in a
 * field. play releases any earlier player first, and the end of playback releases the new one.
 */
package com.pelteza.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {
	
	private MediaPlayer mediaPlayer;
	
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void play(Context context, int resId) {
		release();
		try {
			AudioManager aManager = ((AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE));
			int currentVolume = aManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// Builds a raw resource URI from the package name and the numeric resource id.
			final String uri = "android.resource://" + context.getPackageName()
					+ "/" + resId;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, Uri.parse(uri));
			mediaPlayer.setVolume(currentVolume, currentVolume);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			// Prepares synchronously. Any failure here or earlier is caught and only printed, and
			// then no sound plays.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					release();
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
