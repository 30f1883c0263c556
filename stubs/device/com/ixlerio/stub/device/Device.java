// Device stand-in (not part of the app): plays the Android device under Robolectric. It starts activities as
// Android would, follows the activities the app starts (handing results back), runs the services it starts,
// waits until the app is idle, finds and drives views, and plays the web browser for web views.
package com.ixlerio.stub.device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    /** The back stack: each entry is an activity with the request code its caller gave (-1 for none). */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        void stop() {
            if (resumed) controller.windowFocusChanged(false).pause().stop();
            resumed = false;
        }

        void resume() {
            if (!resumed) controller.restart().resume().windowFocusChanged(true);
            resumed = true;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    /** The last device made: a new one ends its activities, as a new process leaves none of the old one's running. */
    private static Device last;

    public Device() {
        // (What the old activities' ends throw, in a test environment set up anew, is of no concern.)
        if (last != null) while (!last.stack.isEmpty()) try { destroy(last.stack.pop()); } catch (RuntimeException gone) { }
        last = this;
        // A device has its own id, as Android gives each one (apps read it as Settings.Secure.ANDROID_ID).
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
    }

    private final List<Intent> foreign = new ArrayList<>();
    private String lastToast;
    private long lastStep;
    private final java.util.Map<Intent, Boolean> pushed = new java.util.WeakHashMap<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, or any activity of the app, as Android would. */
    public Activity launch(Intent intent) {
        push(intent, -1);
        idle();
        return current();
    }

    public Activity launchMain() {
        Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(i);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Intents for activities outside the app (browser, chooser, pickers) that the app has started. */
    public List<Intent> foreignIntents() {
        return foreign;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app().getPackageName().equals(ri.activityInfo.packageName)) {
                foreign.add(intent);
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent.setComponent(cn);
        }
        if (!app().getPackageName().equals(cn.getPackageName())) {
            foreign.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        int mode = activityInfo(cn).launchMode;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            // The task of the activity's affinity is cleared; an empty affinity makes a task of its own.
            String affinity = activityInfo(cn).taskAffinity;
            for (java.util.Iterator<Entry> it = stack.iterator(); affinity != null && it.hasNext(); ) {
                Entry e = it.next();
                if (affinity.equals(activityInfo(e.controller.get().getComponentName()).taskAffinity)) {
                    it.remove();
                    destroy(e);
                }
            }
        } else {
            Entry existing = null;
            for (Entry e : stack) {
                if (e.controller.get().getClass() == cls && !e.controller.get().isFinishing()) {
                    existing = e;
                    break;
                }
            }
            boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (existing != null && (singleTask || clearTop || (singleTop && existing == stack.peek()))) {
                while (stack.peek() != existing) destroy(stack.pop());
                if (singleTask || singleTop) {
                    if (existing.resumed) existing.controller.pause();
                    existing.controller.newIntent(intent);
                    if (existing.resumed) existing.controller.resume();
                    else existing.resume();
                    return;
                }
                destroy(stack.pop());
            }
        }
        if (!stack.isEmpty() && !current().isFinishing()) {
            stackTop().stop();
            Activity below = current();
            // A no-history activity is finished as soon as another one covers it.
            if ((activityInfo(below.getComponentName()).flags & ActivityInfo.FLAG_NO_HISTORY) != 0
                    || (below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                destroy(stack.pop());
            }
        }
        stack.push(new Entry(Robolectric.buildActivity(cls, intent), requestCode));
        stackTop().controller.setup();
        // The activity in front has the window focus, as on a phone.
        if (!current().isFinishing()) stackTop().controller.windowFocusChanged(true);
    }

    private ActivityInfo activityInfo(ComponentName cn) {
        try {
            return app().getPackageManager().getActivityInfo(cn, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return new ActivityInfo();
        }
    }

    private static void destroy(Entry e) {
        e.stop();
        e.controller.destroy();
    }

    private Entry stackTop() {
        return stack.peek();
    }

    /** Runs the main looper, started services and activities until nothing is left to do (or time runs out). */
    public void idle() {
        long end = System.currentTimeMillis() + Long.getLong("device.idle.ms", 30000);
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            boolean work = step();
            if (work || busyThreads()) {
                quiet = 0;
                sleep(20);
            } else {
                quiet++;
                sleep(10);
            }
        }
    }

    /** One round: the main looper, then started activities and services, then finished activities. */
    boolean step() {
        boolean work = false;
        // The device's clock runs as the real one does, so delayed work comes due.
        long now = System.currentTimeMillis();
        if (lastStep > 0 && now > lastStep) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - lastStep));
        lastStep = now;
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
            work = true;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) lastToast = toast;
        work |= downloads();
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            startService(service);
            work = true;
        }
        // Robolectric hands started activities back newest first, and lists a start both for its
        // activity and for the application: take each once, in the order the app started them.
        Activity top = current();
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        if (top != null) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) forResult.add(0, next);
        }
        List<Intent> plain = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) plain.add(0, started);
        // One batch in the order the app made its starts; a start that a later one clears away (its component again,
        // in a cleared new task) never comes up, as the system takes both before the app creates either.
        java.util.Map<Intent, Integer> codes = new java.util.IdentityHashMap<>();
        for (ShadowActivity.IntentForResult r : forResult) {
            codes.put(r.intent, r.requestCode);
            if (!plain.contains(r.intent)) plain.add(r.intent);
        }
        for (int k = 0; k < plain.size(); k++) {
            if (pushed.put(plain.get(k), Boolean.TRUE) == null && !clearedLater(plain, k)) {
                push(plain.get(k), codes.getOrDefault(plain.get(k), -1));
                work = true;
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            finishTop();
            work = true;
        }
        for (java.util.Iterator<Entry> it = stack.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (e != stack.peek() && e.controller.get().isFinishing()) {
                it.remove();
                destroy(e);
                // Its result goes to the activity below it, as a phone hands it on when that one resumes.
                if (e.requestCode >= 0 && it.hasNext()) {
                    Activity caller = it.next().controller.get();
                    shadowOf(caller).receiveResult(e.controller.get().getIntent(), shadowOf(e.controller.get()).getResultCode(),
                            shadowOf(e.controller.get()).getResultIntent());
                }
                work = true;
            }
        }
        return work;
    }

    /** The system's download manager: each download the app enqueued is fetched to its destination, then announced. */
    private boolean downloads() {
        android.app.DownloadManager dm = (android.app.DownloadManager) app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager sdm = shadowOf(dm);
        boolean work = false;
        for (long id = 0, seen = 0; seen < sdm.getRequestCount() && id < 10000; id++) {
            android.app.DownloadManager.Request request = sdm.getRequest(id);
            if (request == null) continue;
            seen++;
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest r = shadowOf(request);
            // A request that nobody has fetched yet: its status is still unset, or pending.
            if (r.getStatus() != 0 && r.getStatus() != android.app.DownloadManager.STATUS_PENDING) continue;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
                for (android.util.Pair<String, String> h : r.getRequestHeaders()) c.setRequestProperty(h.first, h.second);
                if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
                java.io.File file = new java.io.File(r.getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = c.getInputStream()) {
                    java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                r.setTotalSize(file.length());
                r.setBytesSoFar(file.length());
                r.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
                DownloadManagerShadow.TYPES.put(id, c.getContentType());
            } catch (IOException e) {
                r.setStatus(android.app.DownloadManager.STATUS_FAILED);
            }
            app().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
            work = true;
        }
        return work;
    }

    private static boolean clearedLater(List<Intent> starts, int k) {
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        for (int j = k + 1; j < starts.size(); j++)
            if ((starts.get(j).getFlags() & clear) == clear && starts.get(k).getComponent() != null
                    && starts.get(k).getComponent().equals(starts.get(j).getComponent())) return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        Entry done = stack.pop();
        Activity a = done.controller.get();
        ShadowActivity sa = shadowOf(a);
        destroy(done);
        if (stack.isEmpty()) return;
        Entry caller = stack.peek();
        if (done.requestCode >= 0) {
            shadowOf(caller.controller.get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
        }
        if (!caller.controller.get().isFinishing()) caller.resume();
    }

    /** True while the app's own network threads are running. */
    static boolean busyThreads() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String n = t.getName();
            // A long poll waits for updates by design: it is not work in progress.
            if (n.contains("longpoll") || longPolling(t)) continue;
            if (t.isAlive() && (n.equals("Filter") || n.startsWith("SCAPI") || n.startsWith("IntentService") || n.startsWith("AsyncTask") || n.startsWith("pool-"))) {
                if (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED) return true;
            }
        }
        return false;
    }

    private static boolean longPolling(Thread t) {
        for (StackTraceElement e : t.getStackTrace()) if (e.getMethodName().equals("getStreamUpdates")) return true;
        return false;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Goes back, as the back key does. */
    public void back() {
        Activity a = current();
        // A dialog, sheet or popup over the screen takes the key first, and closes.
        if (a != null && windows().size() > 1) {
            View top = root();
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (a != null) a.onBackPressed();
        idle();
    }

    /** Turns the device: the top activity is recreated from its saved state, as on a configuration change. */
    public void rotate() {
        stackTop().controller.recreate();
        idle();
    }

    // ------------------------------------------------------------------ views

    /** The windows of the current activity, bottom first: its own, then dialogs and popups over it. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        View decor = current().getWindow().getDecorView();
        out.add(decor);
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            for (View v : new ArrayList<>((List<View>) f.get(global))) {
                if (v != decor && v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && owner(v) == current()) out.add(v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static Activity owner(View v) {
        android.content.Context c = v.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity))
            c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The topmost window. */
    public View root() {
        List<View> w = windows();
        return w.get(w.size() - 1);
    }

    /** The first visible view of this type in the tree of v, v included. */
    private static <T extends View> T first(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Finds a visible view by id name, text or description, topmost window first. */
    public View find(String key) {
        return find(key, 1);
    }

    /** The n-th (from 1) visible view with this id name, text or description, in the topmost window that has one. */
    public View find(String key, int n) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(w.get(i), key, found);
            if (found.size() >= n) return found.get(n - 1);
        }
        throw new IllegalArgumentException("no view " + (n > 1 ? "#" + n + " " : "") + "named or showing '" + key + "'");
    }

    private void find(View v, String key, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (key.equals(idName(v))
                || (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim()))
                || (v.getContentDescription() != null && key.equalsIgnoreCase(v.getContentDescription().toString()))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), key, found);
        }
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void tap(String key) {
        tap(key, 1);
    }

    /** Taps the n-th view that matches key. A disabled view or list row takes no tap, as on a phone. */
    public void tap(String key, int n) {
        View v = find(key, n);
        View target = v;
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof android.widget.AdapterView) {
                // A row of a list: the list hands the tap to its item listener.
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                android.widget.Adapter adapter = list.getAdapter();
                if (adapter instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) adapter).isEnabled(position)) return;
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            target = (View) target.getParent();
        }
        if (target == null) target = v;
        if (!enabled(target)) return;
        target.performClick();
        idle();
    }

    /** A view takes touches only when it and the views holding it are enabled. */
    private static boolean enabled(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (!((View) p).isEnabled()) return false;
        return true;
    }

    public void longTap(String key) {
        View v = find(key);
        View target = v;
        while (target != null && !target.isLongClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        (target == null ? v : target).performLongClick();
        idle();
    }

    public void type(String key, String text) {
        View v = find(key);
        // A field made of several views takes the text in its first edit field, as a tap there does.
        TextView field = v instanceof TextView ? (TextView) v : first(v, android.widget.EditText.class);
        if (!(field.getText() instanceof android.text.Editable)) {
            field.setText(text);
            idle();
            return;
        }
        // A keyboard: the field takes the focus, its text is selected and typed over one character at a time.
        field.requestFocus();
        android.text.Editable e = (android.text.Editable) field.getText();
        e.clear();
        for (int i = 0; i < text.length(); i++) {
            int at = Math.max(0, android.text.Selection.getSelectionEnd(e));
            e.insert(Math.min(at, e.length()), text.substring(i, i + 1));
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }

    // ------------------------------------------------------------------ gestures

    /** A finger drags across the view named key: down (or up, for a refresh at the bottom) pulls to refresh, left or right pages. */
    public void swipe(String key, String direction) {
        drag(find(key), direction);
        frames(1500);
        idle();
    }

    private void drag(View v, String direction) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float density = v.getResources().getDisplayMetrics().density;
        float w = v.getWidth(), h = v.getHeight();
        float x0 = at[0] + w / 2, y0 = at[1] + h / 2, dx = 0, dy = 0;
        switch (direction) {
            case "down": y0 = at[1] + h / 4; dy = Math.max(200 * density, 0.6f * h); break;
            case "up": y0 = at[1] + h * 3 / 4; dy = -Math.max(200 * density, 0.6f * h); break;
            case "left": x0 = at[0] + w - 10; dx = -Math.max(100 * density, 0.6f * w); break;
            case "right": x0 = at[0] + 10; dx = Math.max(100 * density, 0.6f * w); break;
            default: throw new IllegalArgumentException("swipe down, up, left or right");
        }
        View window = v.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        touch(window, down, android.view.MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            android.view.MotionEvent m = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                    x0 + dx * (i - 1) / 10, y0 + dy * (i - 1) / 10, 0);
            m.addBatch(android.os.SystemClock.uptimeMillis(), x0 + dx * i / 10, y0 + dy * i / 10, 1f, 1f, 0);
            window.dispatchTouchEvent(m);
            m.recycle();
        }
        touch(window, down, android.view.MotionEvent.ACTION_UP, x0 + dx, y0 + dy);
    }

    private static void touch(View window, long downTime, int action, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The screen is drawn frame after frame for this long, so that view animations run to their end. */
    private void frames(long ms) {
        View v = root();
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        for (long t = 0; t < ms; t += 16) {
            drawingTime(v);
            v.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** A frame is drawn at the clock's time: the window's drawing time moves on, as its view root sets it on a phone. */
    private static void drawingTime(View v) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(v);
            java.lang.reflect.Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attachInfo, android.os.SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Flicks the list (or scroll view) named key up until it shows its end, as a finger does; its scroll listeners see each flick. */
    public void scroll(String key) {
        scroll(key, false);
    }

    /** As scroll(key), or back towards its start (older messages at the top of a chat) when up is set. */
    public void scroll(String key, boolean up) {
        View v = find(key);
        for (int i = 0; i < 30 && v.canScrollVertically(up ? -1 : 1); i++) {
            drag(v, up ? "down" : "up");
            frames(500);
        }
        idle();
    }

    /** Taps the link showing text inside the text view named key (a span of its text, or a link of its HTML page). */
    public void tapLink(String key, String text) {
        View v = find(key);
        if (v instanceof WebView) {
            WebView w = (WebView) v;
            org.robolectric.shadows.ShadowWebView sw = shadowOf(w);
            String html = sw.getLastLoadDataWithBaseURL() != null ? sw.getLastLoadDataWithBaseURL().data
                    : sw.getLastLoadData() != null ? sw.getLastLoadData().data : "";
            Matcher a = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(html);
            while (a.find()) {
                if (a.group(2).replaceAll("<[^>]*>", "").trim().equalsIgnoreCase(text)) {
                    android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
                    if (client == null || !client.shouldOverrideUrlLoading(w, a.group(1))) w.loadUrl(a.group(1));
                    idle();
                    return;
                }
            }
            throw new IllegalArgumentException("no link '" + text + "' in the page");
        }
        TextView t = v instanceof TextView ? (TextView) v : first(v, TextView.class);
        CharSequence shown = t.getText();
        if (shown instanceof android.text.Spanned) {
            android.text.Spanned sp = (android.text.Spanned) shown;
            for (android.text.style.ClickableSpan span : sp.getSpans(0, sp.length(), android.text.style.ClickableSpan.class)) {
                String covered = sp.subSequence(sp.getSpanStart(span), sp.getSpanEnd(span)).toString().trim();
                if (covered.equalsIgnoreCase(text)) {
                    span.onClick(t);
                    idle();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no link '" + text + "' in '" + shown + "'");
    }

    /** Sets the open date picker dialog to this date and presses its OK button. */
    public void setDate(int year, int month, int day) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (!(d instanceof android.app.DatePickerDialog) || !d.isShowing()) throw new IllegalStateException("no date picker open");
        ((android.app.DatePickerDialog) d).updateDate(year, month - 1, day);
        ((android.app.DatePickerDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lets this much time pass on the device, then waits until the app is idle. */
    public void waitFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        lastStep = System.currentTimeMillis();
        idle();
    }

    /** Picks an options-menu item by id name or title. */
    public void menu(String key) {
        Activity a = current();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = item(popup.getMenu(), key);
            if (item != null) {
                if (!item.isEnabled()) return;
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        Menu m = optionsMenu();
        if (m == null) throw new IllegalStateException("no options menu");
        MenuItem item = item(m, key);
        if (item == null) throw new IllegalArgumentException("no menu item '" + key + "'");
        if (!item.isEnabled() || !item.isVisible()) return;
        // As a tap on the action bar does: the activity, then its fragments, see the item.
        a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** The options menu: the activity's, or the menu of the toolbar that serves as its action bar. */
    public Menu optionsMenu() {
        Menu m = shadowOf(current()).getOptionsMenu();
        if (m != null && m.size() > 0) return m;
        android.widget.Toolbar bar = first(current().getWindow().getDecorView(), android.widget.Toolbar.class);
        return bar == null ? m : bar.getMenu();
    }

    private MenuItem item(Menu m, String key) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            String id = item.getItemId() == 0 ? "" : app().getResources().getResourceEntryName(item.getItemId());
            if (key.equals(id) || key.equalsIgnoreCase(String.valueOf(item.getTitle()))) return item;
        }
        return null;
    }

    /** What the screen shows: activity, title, visible views, dialog, menu and latest toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        if (a == null) return "no activity\n";
        sb.append("activity: ").append(a.getClass().getName()).append('\n');
        sb.append("back stack:");
        for (Entry e : stack) sb.append(' ').append(e.controller.get().getClass().getSimpleName());
        sb.append('\n');
        sb.append("title: ").append(a.getTitle()).append('\n');
        List<View> w = windows();
        dump(w.get(0), sb, 1);
        for (int i = 1; i < w.size(); i++) {
            sb.append("window (dialog or popup):\n");
            dump(w.get(i), sb, 1);
        }
        Menu m = optionsMenu();
        if (m != null && m.size() > 0) {
            sb.append("menu:");
            for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) sb.append(" [").append(m.getItem(i).getTitle()).append(']');
            sb.append('\n');
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            sb.append("popup menu:");
            for (int i = 0; i < popup.getMenu().size(); i++)
                if (popup.getMenu().getItem(i).isVisible()) sb.append(" [").append(popup.getMenu().getItem(i).getTitle()).append(']');
            sb.append('\n');
        }
        if (lastToast != null) sb.append("toast: ").append(lastToast).append('\n');
        Intent handed = lastAsked();
        if (handed != null) sb.append("to another app: ").append(describe(handed)).append('\n');
        List<android.app.Notification> tray = notifications();
        for (int i = 0; i < tray.size(); i++) {
            Bundle extras = tray.get(i).extras;
            sb.append("notification ").append(i + 1).append(": ").append(extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append(" - ").append(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    /** An intent as another app sees it: action, data, type, subject and text; a chooser's title, the intent it
     *  offers and the apps it names first. */
    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) sb.append(' ').append(i.getData());
        if (i.getType() != null) sb.append(" type ").append(i.getType());
        if (i.getComponent() != null) sb.append(" app ").append(i.getComponent().getClassName());
        for (String extra : new String[]{Intent.EXTRA_TITLE, Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT})
            if (i.getExtras() != null && i.getExtras().get(extra) != null)
                sb.append(", ").append(extra.substring(extra.lastIndexOf('.') + 1).toLowerCase()).append(" \"").append(i.getExtras().get(extra)).append('"');
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) sb.append(", offering ").append(describe(inner));
        android.os.Parcelable[] first = i.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        for (android.os.Parcelable p : first == null ? new android.os.Parcelable[0] : first) sb.append(", or ").append(describe((Intent) p));
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        CharSequence desc = v.getContentDescription();
        if (id != null || (text != null && text.length() > 0) || desc != null) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName());
            if (id != null) sb.append(" #").append(id);
            if (text != null && text.length() > 0) sb.append(" \"").append(text).append('"');
            if (desc != null) sb.append(" (").append(desc).append(')');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, depth + 1);
        }
    }

    /** Saves the screen as a PNG (real pixels need @GraphicsMode(NATIVE)). */
    public void png(String file) throws IOException {
        View v = root();
        int w = Math.max(1, v.getWidth()), h = Math.max(1, v.getHeight());
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        try (OutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ------------------------------------------------------------------ results and pickers

    /** Answers the latest pick the app asked for with this file: a camera writes it where the app said, a picker hands its Uri. */
    public void pick(java.io.File file) throws IOException {
        pick(file, false);
    }

    /** As pick(file); with camera set, the chooser's camera is chosen, and writes the file where the app said. */
    public void pick(java.io.File file, boolean camera) throws IOException {
        Intent asked = lastAsked();
        if (asked == null) throw new IllegalStateException("nothing asked for a file");
        if (camera && Intent.ACTION_CHOOSER.equals(asked.getAction())) {
            android.os.Parcelable[] offered = asked.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            for (android.os.Parcelable p : offered == null ? new android.os.Parcelable[0] : offered)
                if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(((Intent) p).getAction())) asked = (Intent) p;
        }
        if (camera && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction()))
            throw new IllegalStateException("no camera offered");
        android.net.Uri output = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            answer(Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
            return;
        }
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(file.toPath(), out);
        }
        answer(Activity.RESULT_OK, null);
    }

    /** A camera app is installed: it answers ACTION_IMAGE_CAPTURE (pick writes its photo). */
    public void installCamera() {
        install(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera.Camera");
    }

    /** A OneDrive app is installed: it answers the OneDrive picker (pickOneDrive). */
    public void installOneDrive() {
        install(new Intent(ONEDRIVE_PICKER), "com.example.onedrive.Picker");
    }

    private void install(Intent handled, String activity) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = activity.substring(0, activity.lastIndexOf('.'));
        app.activityInfo.name = activity;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(handled, app);
    }

    private static final String ONEDRIVE_PICKER = "onedrive.intent.action.PICKER";

    /** The OneDrive app answers its picker with the drive's file NAME: its name and the server's download link for it. */
    public void pickOneDrive(String name) {
        Intent asked = lastAsked();
        if (asked == null || !ONEDRIVE_PICKER.equals(asked.getAction())) throw new IllegalStateException("the OneDrive picker is not open");
        answer(Activity.RESULT_OK, new Intent().putExtra("name", name)
                .putExtra("link", "https://" + com.ixlerio.stub.server.CommunityServer.COMMUNITY_HOST + "/onedrive/" + android.net.Uri.encode(name)));
    }

    /** Another app shares TEXT, or a file when TEXT names one, to this app, as the system's share sheet starts it. */
    public Activity share(String text) {
        java.io.File file = new java.io.File(text);
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(app().getPackageName());
        if (file.isFile()) {
            String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
            send.setType(type == null ? "application/octet-stream" : type).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
        } else {
            send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        }
        return launch(send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private Intent lastAsked() {
        for (int i = foreign.size() - 1; i >= 0; i--)
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(foreign.get(i).getAction())) return foreign.get(i);
        return null;
    }

    /** Answers the app's latest runtime permission request, as the user does in the system's dialog. */
    public void permissions(boolean grant) {
        Intent asked = null;
        for (Intent i : foreign) if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) asked = i;
        if (asked == null) throw new IllegalStateException("no permission request");
        foreign.remove(asked);
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(app()).grantPermissions(names);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, data);
        idle();
    }

    /** Answers the latest foreign activity the app started (a file or camera pick) with a result. */
    public void answer(int resultCode, Intent data) {
        Activity a = current();
        Intent asked = lastAsked();
        if (asked == null) throw new IllegalStateException("nothing asked for a result");
        foreign.remove(asked);
        shadowOf(a).receiveResult(asked, resultCode, data);
        idle();
    }

    // ------------------------------------------------------------------ the web browser

    /** The web view on screen. */
    public WebView webView() {
        WebView w = first(current().getWindow().getDecorView(), WebView.class);
        if (w == null) throw new IllegalStateException("no web view on screen");
        return w;
    }

    /** Loads the web view's page from the server and returns its HTML. */
    public String page() throws IOException {
        String url = shadowOf(webView()).getLastLoadedUrl();
        String assets = "file:///android_asset/";
        if (url != null && url.startsWith(assets)) {
            try (InputStream in = app().getAssets().open(url.substring(assets.length()))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return read(c);
    }

    /** Submits the page's form with these fields (name=value), and hands the redirect to the web view's client. */
    public void submit(String... fields) throws IOException {
        WebView w = webView();
        String url = shadowOf(w).getLastLoadedUrl();
        String html = page();
        Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
        if (!action.find()) throw new IllegalStateException("no form on " + url);
        StringBuilder body = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) append(body, hidden.group(1), hidden.group(2).replace("&quot;", "\""));
        for (String f : fields) {
            int eq = f.indexOf('=');
            append(body, f.substring(0, eq), f.substring(eq + 1));
        }
        URL target = new URL(new URL(url), action.group(1));
        HttpURLConnection c = (HttpURLConnection) target.openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        String location = c.getHeaderField("Location");
        read(c);
        if (status / 100 == 3 && location != null) navigate(location);
        else idle();
    }

    /** The web view is sent to this URL, as a page's redirect does: its client sees the page start. */
    public void navigate(String url) {
        WebView w = webView();
        android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(w, url)) {
            if (client != null) client.onPageStarted(w, url, null);
        }
        idle();
    }

    /** The web view's page turns out to be a file: the page's link is handed to its download listener. */
    public void download() throws IOException {
        WebView w = webView();
        String url = shadowOf(w).getLastLoadedUrl();
        android.webkit.DownloadListener listener = shadowOf(w).getDownloadListener();
        if (listener == null) throw new IllegalStateException("the web view takes no downloads");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        read(c);
        listener.onDownloadStart(url, System.getProperty("http.agent"), c.getHeaderField("Content-Disposition"),
                c.getContentType(), c.getContentLengthLong());
        idle();
    }

    private static void append(StringBuilder sb, String k, String v) throws IOException {
        if (sb.length() > 0) sb.append('&');
        sb.append(URLEncoder.encode(k, "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
    }

    private static String read(HttpURLConnection c) throws IOException {
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    // ------------------------------------------------------------------ the system's accounts and managed settings

    /** Settings › Accounts › Add: the system asks the app's authenticator service, then starts the intent it returns. */
    public void addAccount() throws Exception {
        Intent bind = new Intent(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveService(bind, 0);
        if (ri == null) throw new IllegalStateException("the app has no account authenticator");
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
        Service service = Robolectric.buildService(cls, bind).create().get();
        android.accounts.IAccountAuthenticator authenticator =
                android.accounts.IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
        shadowOf(app()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Bundle[] result = new Bundle[1];
        authenticator.addAccount(new android.accounts.IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                throw new IllegalStateException(message);
            }
        }, accountType(), null, null, new Bundle());
        Intent next = result[0] == null ? null : result[0].getParcelable(android.accounts.AccountManager.KEY_INTENT);
        if (next == null) throw new IllegalStateException("the authenticator returned no screen");
        launch(next);
    }

    /** The account type that the app's authenticator declares. */
    private String accountType() throws Exception {
        Intent bind = new Intent(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveService(bind, android.content.pm.PackageManager.GET_META_DATA);
        int xml = ri.serviceInfo.metaData.getInt(android.accounts.AccountManager.AUTHENTICATOR_META_DATA_NAME);
        android.content.res.XmlResourceParser p = app().getResources().getXml(xml);
        while (p.next() != org.xmlpull.v1.XmlPullParser.START_TAG) { }
        return p.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
    }

    /** Answers the system's account chooser that the app started with the account of this name. */
    public void chooseAccount(String name) {
        Intent asked = lastAsked();
        if (asked == null || !String.valueOf(asked.getComponent()).contains("Account")) throw new IllegalStateException("no account chooser open");
        String[] types = asked.getStringArrayExtra("allowableAccountTypes");
        for (android.accounts.Account a : android.accounts.AccountManager.get(app()).getAccounts()) {
            if (a.name.equals(name) && (types == null || java.util.Arrays.asList(types).contains(a.type))) {
                answer(Activity.RESULT_OK, new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, a.name)
                        .putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, a.type));
                return;
            }
        }
        throw new IllegalArgumentException("the chooser lists no account '" + name + "'");
    }

    /** The device's management sets the app's restriction and tells the app that its restrictions changed. */
    /** Settings › Apps › Clear storage: the app's screens end and its preferences are emptied; the system's accounts
     *  and managed settings stay. */
    public void clearData() {
        while (!stack.isEmpty()) destroy(stack.pop());
        java.io.File[] prefs = new java.io.File(app().getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (java.io.File f : prefs == null ? new java.io.File[0] : prefs)
            app().getSharedPreferences(f.getName().replaceFirst("\\.xml$", ""), 0).edit().clear().commit();
    }

    public void restrict(String key, String value) {
        android.os.UserManager um = (android.os.UserManager) app().getSystemService(android.content.Context.USER_SERVICE);
        Bundle b = new Bundle(um.getApplicationRestrictions(app().getPackageName()));
        b.putString(key, value);
        shadowOf(um).setApplicationRestrictions(app().getPackageName(), b);
        app().sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        idle();
    }

    // ------------------------------------------------------------------ push

    /** The notifications in the tray, oldest first. */
    public List<android.app.Notification> notifications() {
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Taps the n-th notification in the tray (from 1): its content intent is sent. */
    public void tapNotification(int n) throws android.app.PendingIntent.CanceledException {
        android.app.Notification note = notifications().get(n - 1);
        note.contentIntent.send();
        idle();
    }

    /** Hands a push message to the app's listener service, as the push service delivers it: an Intent of action RECEIVE. */
    public void push(Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveService(intent, 0);
        if (ri == null) throw new IllegalStateException("no service takes push messages");
        intent.setClassName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        intent.putExtras(data);
        app().startService(intent);
        idle();
    }
}
