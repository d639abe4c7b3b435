/*
 * Reads the battery charge from the platform BatteryManager and returns it as decimal text, for
 * example "87" at 87 percent.
 */
package com.dm.Utils;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryMonitor {

    private final Context context;

    public BatteryMonitor(Context context) {
        this.context = context;
    }

    /**
     * The battery charge in percent, as text.
     */
    public String getBatteryLevel(Context context) {
        // Uses the context passed to this method, not the one given to the constructor.
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return String.valueOf(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }
}
