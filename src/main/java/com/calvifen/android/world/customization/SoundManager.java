/*
 * Holds one shared AudioManager and steps the media volume down or up, showing the system volume
 * UI; until initSoundManager runs, both adjust methods do nothing.
 */
package com.calvifen.android.world.customization;

import android.content.Context;
import android.media.AudioManager;

public class SoundManager {

	private static AudioManager aManager = null;
	
		public static void initSoundManager(Context ctx){
			if(aManager == null){
				// Only the first call fetches the service; later calls keep it.
				aManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
			}
		}
		
		public static void lowMultimediaSound(){
			if(aManager != null){
				aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);				
			}
		}

		public static void raiseMultimediaSound(){
			if(aManager != null){
				aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);				
			}
		}
}
