/*
 * An alarm receiver that starts UploadingService as a foreground service, which may be needed to
 * start it from the background.
 */
package com.dm.fft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.dm.services.UploadingService;

/**
 * The upload alarm: starts UploadingService.
 */
public class AlarmBroadCastReceiverU extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // UploadingService calls startForeground in onCreate, which a foreground start requires.
        ContextCompat.startForegroundService(context, new Intent(context, UploadingService.class));
    }
}
