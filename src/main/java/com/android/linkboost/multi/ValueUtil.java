package com.android.linkboost.multi;

import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ValueUtil {

    /**
     * The bundle's keys and values as one JSON object, e.g. {"mtu":1400}; null gives "{}".
     */
    public static String bundleToJson(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return new Gson().toJson(map);
    }

    /**
     * Rounds half up to two decimals, e.g. 0.126 gives 0.13.
     */
    public static float roundToTwoDecimals(float value) {
        // Math.round on a float yields an int, so value × 100 must fit in int range. Example:
        // 0.126 × 100 = 12.6, which rounds to 13 and gives 0.13.
        return Math.round(value * 100) / 100.0F;
    }
}
