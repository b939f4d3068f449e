/*
 * Stand-in for HMS analytics' HiAnalyticsInstance (com.huawei.hms:hianalytics, not served; the
 * analytics service is not rebuilt): it sends nothing and keeps the events it is given, and hands
 * out this install's analytics id (AAID), made once and kept in its preferences.
 */
package com.huawei.hms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class HiAnalyticsInstance {
    /** Each event as "name{key=value, ...}", in the order given. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Context context;

    HiAnalyticsInstance(Context context) {
        this.context = context;
    }

    public Task<String> getAAID() {
        SharedPreferences prefs = context.getSharedPreferences("hianalytics_aaid", Context.MODE_PRIVATE);
        String aaid = prefs.getString("aaid", null);
        if (aaid == null) {
            aaid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("aaid", aaid).apply();
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(aaid);
        return source.getTask();
    }

    public void onEvent(String eventId, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) values.put(key, params.get(key));
        events.add(eventId + values);
    }
}
