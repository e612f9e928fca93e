package com.zallarix.zmgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start, not a test (surefire runs it only when named, see README): launches the manifest's
 * launcher activity under Robolectric with the engine stand-in, which plays the script named by
 * -Dkeengame.script, runs it for -Dkeengame.seconds (default 10) and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void run() throws Exception {
        // Frames come as the clock advances below; GameActivity asks for every next one.
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();

        // The first frame lays out and attaches the views. Android would then give the game view
        // its surface; under Robolectric the host does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        SurfaceView view = findSurfaceView(controller.get().getWindow().getDecorView());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());

        long end = System.currentTimeMillis() + 1000 * Long.getLong("keengame.seconds", 10);
        ShadowActivity.PermissionsRequest answered = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            answered = allowPermissions(controller.get(), answered);
            Thread.sleep(16);
        }
        controller.pause().stop().destroy();
    }

    /** Answers the activity's newest permission request as a player who allows it. */
    static ShadowActivity.PermissionsRequest allowPermissions(Activity activity, ShadowActivity.PermissionsRequest answered) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            shadowOf(activity).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        return request;
    }

    static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = findSurfaceView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
