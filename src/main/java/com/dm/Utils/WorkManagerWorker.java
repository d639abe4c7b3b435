/*
 * A WorkManager worker that starts UploadingService as a foreground service and reports success at
 * once. The upload itself runs inside the service, so its outcome never changes this work's
 * result.
 */
package com.dm.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dm.services.UploadingService;

/**
 * The periodic "MyWorker" sync: starts UploadingService.
 */
public class WorkManagerWorker extends Worker {

    public WorkManagerWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A foreground start requires the service to call startForeground promptly;
        // UploadingService does this in onCreate.
        ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), UploadingService.class));
        return Result.success();
    }
}
