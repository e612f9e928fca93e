/*
 * Singleton that caches the latest battery broadcast values in public fields and estimates
 * remaining charge. register adds the receiver once and reads the design capacity through the
 * platform's internal PowerProfile class by reflection. unregister removes the receiver.
 * getRemainingCapacity combines that capacity with the cached level.
 */
package com.zallarix.monitor.core.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryMonitor {
    private static final BatteryMonitor instance = new BatteryMonitor();

    public static BatteryMonitor getInstance() {
        return instance;
    }

    public int level;
    public double temperature;
    public int status;
    private static double batteryCapacity;
    private static boolean registered = false;

    /**
     * Missing extras keep the previous level and temperature, but status falls back to unknown.
     * The temperature extra is in tenths of a degree Celsius, so 315 becomes 31.5.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // level in %
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, level);
            int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, (int) (temperature * 10));
            temperature = temp / 10.0;
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        }
    };

    private BatteryMonitor() {

    }


    /**
     * The static registered flag makes repeat calls no-ops until unregister. unregister is the
     * only way to register again.
     */
    public void register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, filter);
            batteryCapacity = readBatteryCapacity(context);
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(batteryReceiver);
            registered = false;
        }
    }


    /**
     * For example, capacity 4000 and level 25 give 1000. The result is 0 if the reflection read
     * failed.
     */
    public double getRemainingCapacity() {
        return batteryCapacity * level / 100.0;
    }

    /**
     * Any reflection failure is printed, and the method returns 0.
     */
    public static double readBatteryCapacity(Context context) {
        double capacity = 0;
        try {
            Object powerProfile = Class.forName(
                    "com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);

            capacity = (Double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return capacity;
    }

}
