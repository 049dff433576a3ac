/*
 * Gives the game a JSON snapshot of battery charge and charging state, read again from the
 * activity on each call.
 */
package com.fenvatia.game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePower {
    private Activity mActivity;

    public PhonePower(Activity activity) {
        mActivity = activity;
    }

    /**
     * Reads the system's sticky battery broadcast and returns {"level":percent,"charging":bool}.
     */
    public String MonitorBatteryState() {
        // Registering a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent battery = mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        JSONObject jsonBody = new JSONObject();
        try {
            // Integer percent with the multiply first: level 37 of scale 50 gives 37*100/50 = 74,
            // where dividing first would give 0.
            jsonBody.put("level", level * 100 / scale);
            // A full battery counts as charging too, so a phone at 100% on the charger reports
            // true.
            jsonBody.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody.toString();
    }
}
