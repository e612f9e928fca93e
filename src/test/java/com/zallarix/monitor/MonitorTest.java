package com.zallarix.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.monitor.core.MonitorFacade;
import com.zallarix.monitor.data.SampleBatch;
import com.zallarix.monitor.log.ThreadHandlers;
import com.zallarix.monitor.permission.PermissionHttpClient;
import com.zallarix.monitor.report.ApmManager;
import com.zallarix.zmgame.HostDevice;
import com.zallarix.zmgame.HostMemory;
import com.zallarix.zmgamesdk.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import zmserver.TestServer;
import zmserver.ZmServer;

/**
 * The performance monitor's rules against its servers: the profile's switch, and a report kept
 * until the report service takes it. (The game's own profile request and samples: PerformanceMonitorTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMemory.class)
public class MonitorTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void configUrlKeepsItsHttpsPort() {
        assertEquals("https://127.0.0.1:38433/api/MonitorApi/issueProfile",
                PermissionHttpClient.encodeUrl("https://127.0.0.1:38433/api/MonitorApi/issueProfile"));
    }

    private static TextView overlayCpuText(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            View cpu = view.findViewById(R.id.tv_lost_10);
            if (cpu instanceof TextView) {
                return (TextView) cpu;
            }
        }
        return null;
    }

    /** The overlay's CPU text, once it shows (at most 2 min of the monitor's clock). */
    private static TextView awaitOverlay(Activity activity) throws InterruptedException {
        TextView cpu = null;
        for (int i = 0; i < 40 && (cpu == null || cpu.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            cpu = overlayCpuText(activity);
        }
        return cpu;
    }

    /** Starts the monitor for a zm_id from the writer thread, as the first config fetch of a day does. */
    private static void start(Activity activity, String zmId) throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        ThreadHandlers.getWriterHandler().post(() -> {
            MonitorLauncher.start(activity, "{\"game_id\":2,\"zm_id\":\"" + zmId + "\",\"game_version\":\"66\"}",
                    "{\"server\":\"868\",\"inside\":1}");
            started.countDown();
        });
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }

    /**
     * The profile service's switch: a game's profile switched off keeps the monitor from starting;
     * switched on, it starts, with a live overlay.
     */
    @Test
    public void profileSwitchStartsTheMonitor() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.server.monitor.enable("2", false);
        // Robolectric draws frames back to back, so the main-thread frame sampler stays off, as it
        // does while the game waits for the GPU.
        MonitorFacade.setWaitingForGpu(true);
        try {
            start(activity, "2");
            for (int i = 0; i < 100 && server.server.monitor.profileRequests.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, server.server.monitor.profileRequests.size());
            assertNull(awaitOverlay(activity));

            start(activity, "1");
            TextView cpu = awaitOverlay(activity);
            assertNotNull(cpu);
            assertTrue(cpu.getText().toString(), cpu.getText().toString().startsWith("cpu:"));
        } finally {
            MonitorLauncher.stop();
            MonitorFacade.setWaitingForGpu(false);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A report the report service could not take is kept, and sent when the network changes with
     * the service back: the sampled record, as the service reads it.
     */
    @Test
    public void failedReportIsKeptForLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.server.stop();
        MonitorLauncher.setEnabled(true);
        ApmManager.getInstance().init(app);
        SampleBatch batch = new SampleBatch();
        batch.addSample(1000, 100, 10, 3072, 0, 0, 7, 80, 31.5, 1);
        batch.addSample(2000, 200, 60, 4096, 1024, 1024, 7, 79, 31.0, 2);
        ApmManager.getInstance().uploadNormalRecord(batch.build(127));
        Thread.sleep(2000);

        server.server = new ZmServer(GlobalConfig.serverHost()).start();
        HostDevice.network("wifi");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && server.server.monitor.reports.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.server.monitor.reports.size());
        String body = new JSONArray(server.server.monitor.reports.get(0)).getJSONObject(0).getString("body");
        assertTrue(body, body.contains("memory_pss:3.00&4.00,cpu_uti:50.00,fps:7.00&7.00,battery_power:80.00&79.00,"
                + "network_flow:2.00,battery_charge:1,battery_temp:31.50&31.00"));
    }
}
