/*
 * An alarm receiver that starts RecordingService as a foreground service, which may be needed to
 * start it from the background.
 */
package com.dm.fft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.dm.services.RecordingService;

/**
 * The recording alarm: starts RecordingService.
 */
public class AlarmBroadCastReceiverR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // RecordingService calls startForeground in onCreate, which a foreground start requires.
        ContextCompat.startForegroundService(context, new Intent(context, RecordingService.class));
    }
}
