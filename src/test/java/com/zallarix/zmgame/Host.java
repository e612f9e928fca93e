package com.zallarix.zmgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device around the game, for the start (StartGame) and the tests. It launches the manifest's
 * launcher activity with the engine stand-in (whose script is -Dkeengame.script), keeps time as a
 * device does (HostClock), answers permission requests as a player who allows them (but those a
 * test names in denied), opens the
 * activities the program starts and hands their results back, shows toasts, records with its
 * microphone (HostMicrophone) and plays any sound file. It also plays the player's hand, one
 * action at a time: tap (an R.id name or a shown text), type (into an R.id's text field), hold (an
 * R.id name, for ms), page (the shown page calls the app through its bridge, see HostPage), back,
 * home (the game goes to the background), return (it comes back), screen (prints each view shown)
 * and wait; and the shell's parts (HostDevice): key, a tap at a point, keyboard and done (the soft
 * keyboard), gamepad, network, and restart (the game is closed and opened again, in the same
 * process). It fires alarms when due, prepares any sound file as a second long, and prints the
 * notifications posted. A tap, type, hold or page waits up to
 * PLAYER_PATIENCE_MS for its view to show and be enabled. Web views load their pages as far as their clients
 * hear of it (loadPages). Every line printed is kept, so a caller can wait for
 * the engine stand-in's callback lines or the server's console. The player also drags (a finger
 * from a view by dx dy), plugs a headset (headset in|out) and takes phone calls (call
 * ringing|offhook|idle), and the host makes the manifest's services for whoever binds them.
 */
public class Host {
    static final long PLAYER_PATIENCE_MS = 15_000;

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final PrintStream console = System.out;
    private int toastsShown;
    private final Deque<String> playerActions = new ArrayDeque<>();
    private long actionStart;
    private long waitUntil;
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /** The view the player's finger holds down, until the hold's time is up. */
    private View held;
    /** The permissions the player denies on the system's permission page. */
    static final Set<String> denied = new HashSet<>();
    /** Whether the activity in front went to the background (home). */
    private boolean inBackground;

    private Host() {
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                lines.add(line);
                super.println(line);
            }
        });
    }

    /** Launches the game with the engine stand-in playing these actions (separated by ';'). */
    public static Host launch(String engineScript) {
        System.setProperty("keengame.script", engineScript);
        try {
            return launch();
        } finally {
            System.clearProperty("keengame.script");
        }
    }

    /** Launches the game; the engine stand-in starts its script. */
    public static Host launch() {
        Host host = new Host();
        HostClock.follow();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A device's last handler of an uncaught exception: the process dies with its trace.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> host.say("crash in " + thread.getName() + ": " + e));
        }
        // Frames come as the host runs the main looper; GameActivity asks for every next one.
        ShadowChoreographer.setPaused(true);
        bindServices(RuntimeEnvironment.getApplication());
        HostDevice.prepareSounds();
        host.start();
        return host;
    }

    /** Opens the game from the launcher. */
    private void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activities.push(Robolectric.buildActivity(activityClass(launch), launch).setup());
        requests.push(new ShadowActivity.IntentForResult(launch, -1, null));

        // The first frame lays out and attaches the views. Android would then give the game view
        // its surface; here the host does.
        SurfaceView view = find(top().getWindow().getDecorView(), SurfaceView.class);
        do {
            step();
        } while (!view.isAttachedToWindow());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }

    /** As Android does for a bind: each service of the manifest is made, and its binder goes to whoever binds it. */
    private static void bindServices(Application app) {
        try {
            ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Intent intent = new Intent().setClassName(app, info.name);
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    Activity top() {
        return activities.peek().get();
    }

    /** One pass of the device: what is due on the main thread, then the windows' and player's turn. */
    public void step() {
        // The main thread's turn, then the activities it started; what an answer starts in turn (a
        // next permission request) waits for the main thread's next turn, as on a device, where
        // the program goes on while the system's page shows.
        for (List<ShadowActivity.IntentForResult> started = new ArrayList<>(); ; started.clear()) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(next);
            }
            if (started.isEmpty()) {
                break;
            }
            started.forEach(this::open);
        }
        if (activities.size() > 1 && top().isFinishing()) {
            closeTop();
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            say("toast: " + (toast.getView() == null ? ReflectionHelpers.getField(shadowOf(toast), "text") : texts(toast.getView())));
        }
        if (shadowOf(top()).isTaskMovedToBack()) {
            // The game asked to leave the screen (moveTaskToBack), as the home button does.
            ReflectionHelpers.setField(shadowOf(top()), "isTaskMovedToBack", false);
            say("moved to the background");
            toBackground();
        }
        HostDevice.fireAlarms();
        HostDevice.newNotifications().forEach(notification -> say("notification: " + notification));
        loadPages();
        playNext();
    }

    /**
     * The web views' part, as far as a page load goes: a newly loaded address is fetched, and the
     * page's client hears that it finished, or that it failed when nothing answered. No page
     * script runs.
     */
    private void loadPages() {
        List<WebView> webViews = new ArrayList<>();
        for (View window : roots()) {
            collect(window, WebView.class, webViews);
        }
        for (WebView web : webViews) {
            String url = shadowOf(web).getLastLoadedUrl();
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (url == null || url.equals(pages.put(web, url)) || client == null) {
                continue;
            }
            client.onPageStarted(web, url, null);
            try {
                if (url.startsWith("file:///android_asset/")) {
                    web.getContext().getAssets().open(url.substring("file:///android_asset/".length())).close();
                } else if (url.startsWith("http")) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.getResponseCode();
                    connection.disconnect();
                }
                loaded(web);
                client.onPageFinished(web, url);
            } catch (IOException e) {
                say("page not loaded: " + url + " (" + e + ")");
                client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
        }
    }

    private void open(ShadowActivity.IntentForResult started) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            // The system's permission page, answered as a player who allows everything but what
            // the caller named to deny.
            String[] names = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                if (denied.contains(names[i])) {
                    results[i] = PackageManager.PERMISSION_DENIED;
                    say("permission denied: " + names[i]);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
                }
            }
            shadowOf(top()).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            return;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, 0);
        if (info == null || !RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName)) {
            say("opened outside the game: " + started.intent + (started.intent.getExtras() == null ? "" : " " + started.intent.getExtras())
                    + (started.intent.getData() == null ? "" : " " + started.intent.getDataString()));
            return;
        }
        Intent intent = new Intent(started.intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        activities.peek().pause();
        activities.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
        requests.push(started);
    }

    private void closeTop() {
        ActivityController<? extends Activity> closing = activities.pop();
        ShadowActivity.IntentForResult request = requests.pop();
        closing.pause().stop().destroy();
        activities.peek().resume();
        if (request.requestCode >= 0) {
            shadowOf(top()).receiveResult(request.intent, shadowOf(closing.get()).getResultCode(),
                    shadowOf(closing.get()).getResultIntent());
        }
    }

    /** Runs the device for ms of real time. */
    public void runFor(long ms) {
        long end = Instant.now().toEpochMilli() + ms;
        while (Instant.now().toEpochMilli() < end) {
            step();
            SystemClock.sleep(10);
        }
    }

    /** Runs the device until a printed line contains text, at most ms; true if one did. */
    public boolean await(String text, long ms) {
        return await(text, ms, 0);
    }

    /** As await, for a line printed from now on. */
    public boolean awaitNew(String text, long ms) {
        return await(text, ms, lines.size());
    }

    private boolean await(String text, long ms, int from) {
        long end = Instant.now().toEpochMilli() + ms;
        while (Instant.now().toEpochMilli() < end) {
            if (printed(text, from) != null) {
                return true;
            }
            step();
            SystemClock.sleep(10);
        }
        return printed(text, from) != null;
    }

    /** Runs the device until a view with this R.id name or text shows, at most ms; the view, or null. */
    public View awaitShown(String nameOrText, long ms) {
        long end = Instant.now().toEpochMilli() + ms;
        while (findShown(nameOrText) == null && Instant.now().toEpochMilli() < end) {
            step();
            SystemClock.sleep(10);
        }
        return findShown(nameOrText);
    }

    /** Runs the device until a view with this R.id name or text shows (or, shown false, none does), at most ms; true if so. */
    public boolean awaitShown(String nameOrText, boolean shown, long ms) {
        long end = Instant.now().toEpochMilli() + ms;
        while ((findShown(nameOrText) != null) != shown && Instant.now().toEpochMilli() < end) {
            step();
            SystemClock.sleep(10);
        }
        return (findShown(nameOrText) != null) == shown;
    }

    /** The newest printed line that contains text, or null. */
    public String printed(String text) {
        return printed(text, 0);
    }

    /** Every printed line that contains text, in order. */
    public List<String> printedLines(String text) {
        synchronized (lines) {
            return lines.stream().filter(line -> line.contains(text)).collect(Collectors.toList());
        }
    }

    private String printed(String text, int from) {
        synchronized (lines) {
            for (int i = lines.size() - 1; i >= from; i--) {
                if (lines.get(i).contains(text)) {
                    return lines.get(i);
                }
            }
        }
        return null;
    }

    /** Queues the player's actions, separated by ';' or new lines. */
    public Host play(String script) {
        for (String action : script.split("[;\n]")) {
            if (!action.trim().isEmpty() && !action.trim().startsWith("#")) {
                playerActions.add(action.trim());
            }
        }
        return this;
    }

    /** Plays the queued actions to their end; false if one found no view to act on. */
    public boolean played() {
        int before = lines.size();
        while (!playerActions.isEmpty()) {
            step();
            SystemClock.sleep(10);
        }
        synchronized (lines) {
            return lines.subList(before, lines.size()).stream().noneMatch(line -> line.matches("\\[player\\] not (shown|enabled):.*"));
        }
    }

    /** How many printed lines contain text. */
    public int count(String text) {
        synchronized (lines) {
            return (int) lines.stream().filter(line -> line.contains(text)).count();
        }
    }

    /** Runs the device until that many printed lines contain text, at most ms; true if they did. */
    public boolean await(String text, int times, long ms) {
        long end = Instant.now().toEpochMilli() + ms;
        while (count(text) < times && Instant.now().toEpochMilli() < end) {
            step();
            SystemClock.sleep(10);
        }
        return count(text) >= times;
    }

    private void playNext() {
        if (playerActions.isEmpty() || Instant.now().toEpochMilli() < waitUntil) {
            return;
        }
        String action = playerActions.peek();
        if (actionStart == 0) {
            actionStart = Instant.now().toEpochMilli();
        }
        String[] words = action.split(" ", 3);
        boolean done = true;
        switch (words[0]) {
            case "wait":
                waitUntil = Instant.now().toEpochMilli() + Long.parseLong(words[1]);
                break;
            case "home":
                toBackground();
                break;
            case "return":
                activities.peek().restart().resume();
                inBackground = false;
                break;
            case "headset":
                boolean plugged = words[1].equals("in");
                RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setWiredHeadsetOn(plugged);
                RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
                break;
            case "call":
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(
                        words[1].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                                : words[1].equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE);
                break;
            case "drag":
                View handle = findShown(words[1]);
                if (handle == null) {
                    say("not shown: " + action);
                } else {
                    String[] by = words[2].split(" ");
                    drag(handle, Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                }
                break;
            case "back":
            case "key":
                HostDevice.key(roots(), words[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString(words[1]));
                break;
            case "keyboard":
            case "done":
                View typed = HostDevice.keyboardField(roots());
                done = typed != null || Instant.now().toEpochMilli() - actionStart > PLAYER_PATIENCE_MS;
                if (typed != null) {
                    HostDevice.keyboard(typed, words[0].equals("keyboard") ? action.substring(9) : null);
                } else if (done) {
                    say("not shown: keyboard for " + action);
                }
                break;
            case "gamepad":
                HostDevice.gamepad(roots(), action.substring(8));
                break;
            case "network":
                HostDevice.network(words[1]);
                break;
            case "restart":
                // Done before the game comes up again, as start() plays the device's turns.
                playerActions.poll();
                say(action);
                actionStart = 0;
                done = false;
                closeActivities();
                start();
                break;
            case "screen":
                for (View window : roots()) {
                    printViews(window);
                }
                break;
            case "page":
            case "tap":
            case "type":
            case "hold":
                if (action.matches("tap [0-9.]+ [0-9.]+")) {
                    HostDevice.touch(roots(), Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    break;
                }
                View view = held != null ? held
                        : words[0].equals("page") ? shownPage() : findShown(words[0].equals("tap") ? action.substring(4) : words[1]);
                if (view == null || !view.isEnabled()) {
                    done = Instant.now().toEpochMilli() - actionStart > PLAYER_PATIENCE_MS;
                    if (done) {
                        say((view == null ? "not shown: " : "not enabled: ") + action);
                    }
                    break;
                }
                if (words[0].equals("page")) {
                    HostPage.call((WebView) view, words[1], words.length > 2 ? words[2] : "");
                } else if (words[0].equals("tap")) {
                    tap(view);
                } else if (words[0].equals("hold")) {
                    // Down now, up once the hold's time is up.
                    touch(view, held == null ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
                    held = held == null ? view : null;
                    if (held != null) {
                        waitUntil = Instant.now().toEpochMilli() + Long.parseLong(words[2]);
                        done = false;
                    }
                } else {
                    EditText field = view instanceof EditText ? (EditText) view : find(view, EditText.class);
                    field.setText(words.length > 2 ? words[2] : "");
                }
                break;
            default:
                say("unknown action: " + action);
        }
        if (done) {
            say(action);
            playerActions.poll();
            actionStart = 0;
        }
    }

    private void toBackground() {
        activities.peek().pause().stop().saveInstanceState(new Bundle());
        inBackground = true;
    }

    /** As a finger would: a text's link, the view or its nearest clickable parent, else the item of a list. */
    private void tap(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        ClickableSpan[] links = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
        if (links.length > 0) {
            links[0].onClick(view);
            return;
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                break;
            }
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // A touch listener hears the finger before any click.
        if (!target.isClickable() || shadowOf(target).getOnTouchListener() != null) {
            long now = SystemClock.uptimeMillis();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        } else if (target.isEnabled()) {
            target.performClick();
        }
    }

    /** As a finger would: down on the view's middle, ten steps by dx, dy in all, and up. */
    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The windows on the screen, the top one last. */
    static List<View> roots() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> shown = new ArrayList<>();
        for (View view : views) {
            if (view.isShown()) {
                shown.add(view);
            }
        }
        return shown;
    }

    /** The topmost shown web view (the last drawn), or null. */
    static WebView shownPage() {
        List<View> windows = roots();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<WebView> webViews = new ArrayList<>();
            collect(windows.get(i), WebView.class, webViews);
            for (int j = webViews.size() - 1; j >= 0; j--) {
                if (webViews.get(j).isShown()) {
                    return webViews.get(j);
                }
            }
        }
        return null;
    }

    /** The topmost shown view with this R.id name or this text. */
    public static View findShown(String nameOrText) {
        List<View> windows = roots();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = findShown(windows.get(i), nameOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findShown(View view, String nameOrText) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(group.getChildAt(i), nameOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        boolean matches = nameOrText.equals(name(view))
                || view instanceof TextView && nameOrText.equals(((TextView) view).getText().toString());
        return matches ? view : null;
    }

    /** The page is all there: the view's progress reads 100, and its chrome client hears so. */
    private static void loaded(WebView web) {
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        if (!Proxy.isProxyClass(provider.getClass()) || !(Proxy.getInvocationHandler(provider) instanceof Loaded)) {
            ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                    provider.getClass().getInterfaces(), (Loaded) (proxy, method, args) ->
                            method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
        }
        if (shadowOf(web).getWebChromeClient() != null) {
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        }
    }

    private interface Loaded extends InvocationHandler {
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void printViews(View view) {
        if (!view.isShown()) {
            return;
        }
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().length() > 0 || textView.getHint() == null
                    ? "\"" + textView.getText() + "\"" : "hint \"" + textView.getHint() + "\"";
        }
        if (!name(view).isEmpty() || !text.isEmpty()) {
            say("shown: " + name(view) + " " + view.getClass().getSimpleName() + " " + text
                    + (view.isEnabled() ? "" : " (not enabled)"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printViews(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private void say(String line) {
        System.out.println("[player] " + line);
    }

    private void closeActivities() {
        // One in the background is paused and stopped already; Android does neither twice.
        ActivityController<? extends Activity> front = activities.pop();
        (inBackground ? front : front.pause().stop()).destroy();
        inBackground = false;
        while (!activities.isEmpty()) {
            activities.pop().stop().destroy();
        }
        requests.clear();
    }

    /** Closes every activity, the game last, and gives the console back. */
    public void close() {
        closeActivities();
        HostClock.stop();
        System.setOut(console);
    }
}
