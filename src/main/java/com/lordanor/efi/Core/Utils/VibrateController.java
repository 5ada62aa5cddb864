/*
 * Starts and cancels a vibration. Play looks up the vibrator each time and keeps it in v for Stop.
 * Both methods swallow exceptions, so Stop before any Play, with v null, does nothing.
 */
package com.lordanor.efi.Core.Utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrateController {

    private Vibrator v;

    private Context _Context;
    public VibrateController(Context context) {
        _Context = context;
    }

    public void Play() {
        try {
            v = (Vibrator) _Context.getSystemService(Context.VIBRATOR_SERVICE);
            // API 26 and up: one 10000 ms pulse at default strength.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                v.vibrate(VibrationEffect.createOneShot(10000, VibrationEffect.DEFAULT_AMPLITUDE));
            else {
                // Older devices: 1000 entries of 30 ms alternate off and on, giving 500 buzzes
                // over 30 seconds; -1 plays the pattern once.
                long[] pattern = new long[1000];
                for (int i = 0; i < 1000; i++) {
                    pattern[i] = 30;
                }
                v.vibrate(pattern, -1);
            }
        } catch (Exception e) {}


    }


    public void Stop() {
        try {
            v.cancel();
        } catch (Exception e) {

        }
    }
}
