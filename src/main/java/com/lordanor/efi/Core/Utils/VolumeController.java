/*
 * Sets the music and ring stream volumes through AudioManager; IncomingCall only forwards to
 * Increase.
 */
package com.lordanor.efi.Core.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class VolumeController {

    private int Max = 0;
    private AudioManager audioManager;
    public VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public void IncomingCall (){

        Increase();
    }

    public void Increase (){
        try {
            // Music is set first, so if that call throws, the ring stream is left as it was.
            // FLAG_PLAY_SOUND plays a tone on the change.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_PLAY_SOUND);
            // Changing the ring stream while Do Not Disturb is on can throw SecurityException
            // without notification-policy access; here that is only logged.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 100, AudioManager.FLAG_PLAY_SOUND);
        }catch (Exception e){
            Log.e("d", e.getMessage());
        }
    }

    /**
     * Unlike Increase, this has no catch, so failures reach the caller.
     */
    private void Decrease (){
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_PLAY_SOUND);
    }


    /**
     * Only the music stream is changed; the ring volume stays as it is.
     */
    public void SetMediaSoundOnMax() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_PLAY_SOUND);
    }
}
