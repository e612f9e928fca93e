package com.zallarix.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.monitor.core.MonitorFacade;
import com.zallarix.monitor.data.SampleBatch;
import com.zallarix.monitor.log.PreferenceStore;
import com.zallarix.monitor.log.ThreadHandlers;
import com.zallarix.monitor.permission.PermissionHttpClient;
import com.zallarix.monitor.report.ApmManager;
import com.zallarix.zmgamesdk.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The performance monitor: the sampled record reaches the report server (a loopback server on the
 * report port), and a start from the config fetch's worker thread shows a live overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Test
    public void sampledRecordIsPostedToTheReportServer() throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(GlobalConfig.serverHost(), 39989), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            bodies.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            MonitorLauncher.setEnabled(true);
            ApmManager.getInstance().init(app);
            SampleBatch batch = new SampleBatch();
            batch.addSample(1000, 100, 10, 3072, 0, 0, 7, 80, 31.5, 1);
            batch.addSample(2000, 200, 60, 4096, 1024, 1024, 7, 79, 31.0, 2);
            ApmManager.getInstance().uploadNormalRecord(batch.build(127));

            String request = bodies.poll(20, TimeUnit.SECONDS);
            assertNotNull(request);
            assertTrue(request.startsWith("/ "));
            String body = new JSONArray(request.substring(2)).getJSONObject(0).getString("body");
            assertTrue(body, body.contains("memory_pss:3.00&4.00,cpu_uti:50.00,fps:7.00&7.00,battery_power:80.00&79.00,"
                    + "network_flow:2.00,battery_charge:1,battery_temp:31.50&31.00"));
        } finally {
            server.stop(0);
        }
    }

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

    /** Robolectric's ActivityManager gives no process memory; a device gives one entry per pid. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
            }
            return infos;
        }
    }

    @Test
    @Config(shadows = ProcessMemoryShadow.class)
    public void startFromWorkerThreadShowsLiveOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The day's config fetch already happened: its cached reply is used.
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.putLong("last_check_upload_time1", System.currentTimeMillis());
        prefs.putString("has_permission1", "{\"Result\":1,\"RetValue\":{\"ConfigJson\":{\"enable\":1,"
                + "\"monitor_options\":127,\"monitor_interval\":1,\"monitor_times\":3600,\"upload_interval\":300}}}");

        // Robolectric draws frames back to back, so the main-thread frame sampler stays off, as it
        // does while the game waits for the GPU.
        MonitorFacade.setWaitingForGpu(true);
        // The first fetch of a day starts the monitor on the writer thread.
        CountDownLatch started = new CountDownLatch(1);
        ThreadHandlers.getWriterHandler().post(() -> {
            MonitorLauncher.start(activity, "{\"game_id\":2,\"zm_id\":\"1\",\"game_version\":\"66\"}",
                    "{\"server\":\"868\",\"inside\":1}");
            started.countDown();
        });
        assertTrue(started.await(10, TimeUnit.SECONDS));
        try {
            TextView cpu = null;
            for (int i = 0; i < 40 && (cpu == null || cpu.getText().length() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                cpu = overlayCpuText(activity);
            }
            assertNotNull(cpu);
            assertTrue(cpu.getText().toString(), cpu.getText().toString().startsWith("cpu:"));
        } finally {
            MonitorLauncher.stop();
            MonitorFacade.setWaitingForGpu(false);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
