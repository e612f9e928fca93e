package com.zallarix.zmgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's parts that the game shell listens to, as Host's player plays them: keys (through
 * the window in front, as Android delivers them: first before the input method, then to the
 * window), touches at a point, the soft keyboard (typing into the focused field and its Done key,
 * while it shows), one gamepad (plugged in and out through the input-device callbacks, its buttons
 * and sticks) and the network; and what the device does on its own: it fires the alarms when due,
 * prepares sound files for the media player, and shows the notifications posted.
 */
public final class HostDevice {
    /** The gamepad's device id while it is plugged in, else 0. */
    private static int gamepad;
    private static final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());

    private HostDevice() {
    }

    /** A key pressed and released in the topmost window that takes keys; a gamepad button comes from the gamepad when one is plugged in. */
    static void key(List<View> windows, int keyCode) {
        View window = focused(windows);
        boolean fromPad = gamepad != 0 && KeyEvent.isGamepadButton(keyCode);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, fromPad ? gamepad : 0, 0, 0,
                    fromPad ? InputDevice.SOURCE_GAMEPAD : InputDevice.SOURCE_KEYBOARD);
            if (!window.dispatchKeyEventPreIme(event)) {
                window.dispatchKeyEvent(event);
            }
        }
    }

    /** A finger down and up at this point of the screen, in the topmost window there that takes touches. */
    static void touch(List<View> windows, float x, float y) {
        int[] at = new int[2];
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            window.getLocationOnScreen(at);
            if (takes(window, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) && x >= at[0] && y >= at[1]
                    && x < at[0] + window.getWidth() && y < at[1] + window.getHeight()) {
                long now = SystemClock.uptimeMillis();
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
                return;
            }
        }
    }

    /** The topmost window that takes keys (the focused one). */
    private static View focused(List<View> windows) {
        for (int i = windows.size() - 1; i > 0; i--) {
            if (takes(windows.get(i), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) {
                return windows.get(i);
            }
        }
        return windows.get(0);
    }

    /** Whether a window is without this "not focusable" or "not touchable" flag. */
    private static boolean takes(View window, int notFlag) {
        ViewGroup.LayoutParams params = window.getLayoutParams();
        return !(params instanceof WindowManager.LayoutParams) || (((WindowManager.LayoutParams) params).flags & notFlag) == 0;
    }

    /** The field the soft keyboard types into: the topmost window's focused text field while the keyboard shows, else null. */
    static View keyboardField(List<View> windows) {
        InputMethodManager keyboard = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        for (int i = windows.size() - 1; i >= 0 && shadowOf(keyboard).isSoftInputVisible(); i--) {
            View focused = windows.get(i).findFocus();
            if (focused != null && focused.onCheckIsTextEditor()) {
                return focused;
            }
        }
        return null;
    }

    /** The soft keyboard types text into the field, a character at a time; "done" is its Done key. */
    static void keyboard(View field, String text) {
        InputConnection connection = field.onCreateInputConnection(new EditorInfo());
        if (text == null) {
            connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
            return;
        }
        text.codePoints().forEach(c -> connection.commitText(new String(Character.toChars(c)), 1));
    }

    /**
     * "on" plugs a gamepad in (two sticks' axes and a hat), "off" pulls it out, "AXIS_X 0.5" moves
     * one of its axes; Android tells the input-device listeners, and sends the axis as a joystick
     * motion through the window.
     */
    static void gamepad(List<View> windows, String what) {
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        String[] words = what.split(" ");
        if (words[0].equals("on") || words[0].equals("off")) {
            boolean on = words[0].equals("on");
            int id = on ? 7 : gamepad;
            if (on) {
                InputDeviceBuilder pad = InputDeviceBuilder.newBuilder().setId(id).setControllerNumber(1)
                        .setName("Gamepad").setDescriptor("host-gamepad-1")
                        .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
                for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
                        MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y}) {
                    pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
                }
                shadowOf(input).addInputDevice(pad.build());
            } else {
                shadowOf(input).removeInputDevice(id);
            }
            gamepad = on ? id : 0;
            // InputManager's own message to its listeners (1 added, 2 removed), on their handlers.
            ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
                    ClassParameter.from(int.class, on ? 1 : 2), ClassParameter.from(int.class, id));
            return;
        }
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.axisFromString(words[0]), Float.parseFloat(words[1]));
        long now = SystemClock.uptimeMillis();
        focused(windows).dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, gamepad, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    /**
     * The device's network: "wifi" (address 192.168.1.23) or "mobile" (cellular, 50000 kbps)
     * connected and active, the other one gone; Android broadcasts the Wi-Fi state and the connectivity change.
     */
    public static void network(String kind) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        boolean wifi = kind.equals("wifi");
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean up = (type == ConnectivityManager.TYPE_WIFI) == wifi;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up);
            Network network = ShadowNetwork.newInstance(type);
            shadowOf(connectivity).setNetworkInfo(type, info);
            if (!up) {
                shadowOf(connectivity).removeNetwork(network);
                continue;
            }
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(capabilities).setLinkDownstreamBandwidthKbps(50000);
            LinkProperties link = new LinkProperties();
            link.setInterfaceName(wifi ? "wlan0" : "rmnet0");
            shadowOf(connectivity).addNetwork(network, info);
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
            shadowOf(connectivity).setLinkProperties(network, link);
            shadowOf(connectivity).setActiveNetworkInfo(info);
        }
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(wifi);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setNetworkId(wifi ? 1 : -1);
        try {
            shadowOf(connection).setInetAddress(InetAddress.getByAddress(wifi ? new byte[] {(byte) 192, (byte) 168, 1, 23} : new byte[4]));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        shadowOf(wifiManager).setConnectionInfo(connection);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The media player prepares any sound file as a second long (Robolectric's needs to be told). */
    static void prepareSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Fires the alarms that are due, by the wall clock or the time since boot, as their type says. */
    static void fireAlarms() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wall ? Instant.now().toEpochMilli() : SystemClock.elapsedRealtime())) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
    }

    /** The notifications posted since the last call, each as its title and text. */
    static List<String> newNotifications() {
        List<String> posted = new ArrayList<>();
        for (Notification notification : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            if (notified.add(notification)) {
                posted.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return posted;
    }
}
