/*
 * Plays the looping alarm sound together with vibration, and raises the volume as soon as it is
 * built. The two-argument constructor creates the player at once, while the one-argument
 * constructor leaves it null for Play to create. Stop releases the player and clears mp, so Play
 * and Stop can alternate any number of times.
 */
package com.lordanor.efi.Core.Utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.lordanor.efi.Core.App;
import com.lordanor.efi.R;

public class MediaController {


    private VolumeController volumeController;
    private VibrateController vibrateController;
    private Context context;
    private MediaControllerEvents Listener;

    public interface MediaControllerEvents{
        void MediaPlayerHasFinishedToPlay();
    }

    private MediaPlayer mp;

    public MediaController(Context context, MediaControllerEvents Listener) {
        this.Listener = Listener;
        this.context = context;
        volumeController = new VolumeController(context);
        volumeController.Increase();
        vibrateController = new VibrateController(context);
        mp = MediaPlayer.create(this.context, R.raw.alarm);
        // Looping keeps the sound going until Stop.
        mp.setLooping(true);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });


    }

    public MediaController(Context context) {
        this.context = context;
        volumeController = new VolumeController(context);
        volumeController.Increase();
        vibrateController = new VibrateController(context);
    }
    private void Init(){
        // MediaPlayer.create returns null on failure; mp.start then throws inside Play's try.
        mp = MediaPlayer.create(context, R.raw.alarm);
        mp.setLooping(true);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    public void Play(){
        // Vibration starts outside the try, so it runs even if the sound cannot start. Any failure
        // inside the try goes to App's error popup, not to the caller.
        vibrateController.Play();
        try {
            if(mp == null){
                Init();
            }
            mp.start();
        }catch (Exception e){
            App.getApplication().MakeErrorPopup( e.getMessage());
        }
    }

    public void Stop(){
        vibrateController.Stop();
        if(mp != null){
            mp.stop();
            mp.release();
            // A released MediaPlayer cannot start again, so clearing mp is what makes the next
            // Play rebuild it through Init.
            mp = null;
        }
    }
}
