package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.monitor.data.SampleBatch;
import com.zallarix.monitor.report.ApmManager;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PerformanceMonitorTest extends GameTest {
    /**
     * At login the performance monitor asks the profile service (HTTPS) for the game's profile and
     * posts the samples an earlier session left in its cache to the report service.
     */
    @Test
    public void profileFetchedAndCachedSamplesPosted() throws Exception {
        // The earlier session's monitor cached its samples (it writes them every seventh).
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        SampleBatch batch = new SampleBatch();
        for (int i = 0; i < 20; i++) {
            batch.addSample(1000 * (i + 1), 100 * (i + 1), 10 + 50 * i, 3072 + 1024 * (i % 2), 0, 1024 * i, 7, 80 - i % 2, 31.5, 1);
        }
        ApmManager.getInstance().writeCacheFile(batch);

        zmLoginOwned();
        host.runFor(5000);
        List<String> profiles;
        List<String> reports;
        synchronized (server.server) {
            profiles = List.copyOf(server.server.monitor.profileRequests);
            reports = List.copyOf(server.server.monitor.reports);
        }
        assertEquals(1, profiles.size());
        JSONObject profile = new JSONObject(profiles.get(0));
        assertEquals("1", profile.getString("zm_id"));
        assertEquals("robolectric", profile.getString("device"));
        assertEquals(1, reports.size());
        String body = new JSONArray(reports.get(0)).getJSONObject(0).getString("body");
        assertTrue(body, body.contains("memory_pss:3.00&4.00&3.00&4.00"));
        assertTrue(body, body.contains("battery_power:80.00&79.00&80.00"));
        // The report carries the monitor's interval: 3 s by default, 5 s once the profile is in.
        assertTrue(body, body.matches("(?s).*monitor_interval:[35],monitor_option:(0|127)\t.*"));
    }
}
