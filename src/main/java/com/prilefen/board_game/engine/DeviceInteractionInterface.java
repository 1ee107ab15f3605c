/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service.
 */
package com.prilefen.board_game.engine;

import android.content.Context;
import android.os.Vibrator;

public class DeviceInteractionInterface {
    public static void vibrate(int millisecs) {
        Vibrator v = (Vibrator) gold._staticInstance.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millisecs);
    }
}
