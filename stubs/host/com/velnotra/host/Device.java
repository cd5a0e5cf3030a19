// Stand-in for the Android device under Robolectric: launches the app's activities with a back stack, delivers
// results and permission grants, answers the system screens (screen-capture consent), captures its screen for the
// virtual displays, and reads or drives the screen. Used by the start (Start) and by the job tests.
package com.velnotra.host;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<String> external = new ArrayList<>();
    private final Set<String> denied = new HashSet<>();
    private ShadowActivity.PermissionsRequest lastPermissions;
    /** The home key sent the app to the background: its top activity is stopped. */
    private boolean background;
    private int toastsListed;
    private long clock = System.currentTimeMillis();

    /** Gives the device its identity and storage folder, then opens the launcher activity. */
    public Device(String name, String androidId, File storage) throws IOException {
        this(name, androidId, storage, null);
    }

    /** As above, but opens the named activity of the app (a class name) in place of the launcher, when given. */
    public Device(String name, String androidId, File storage, String activity) throws IOException {
        HostContextImpl.reset();
        HostMediaCodec.install();
        HostVirtualDisplay.reset();
        HostAudioManager.install();
        newEventBus();
        Servers.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_name", name);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState("mounted");
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        MediaFiles.install(storage, app.getCacheDir());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launch(launcher.setClassName(app, activity != null ? activity : info.activityInfo.name), -1);
        settle(200);
    }

    /**
     * Robolectric does not reset EventBus: its default instance would keep the previous test's screens as subscribers
     * and its main-thread handler.
     */
    private static void newEventBus() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread and the device's part until nothing is left to do, for at least millis. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            boolean acted = true;
            for (int i = 0; acted && i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                acted = startActivities() | finishActivities() | grantPermissions();
            }
            HostVirtualDisplay.capture(this::picture);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // The device's clock runs with real time, so delayed work (timers, playback) comes due.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds, or fails after the timeout. */
    public void await(String what, java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            }
            settle(50);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The activities from the bottom of the back stack to the top. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            list.add(controller.get());
        }
        return list;
    }

    /**
     * The topmost dialog still showing, or null; a destroyed activity's dialogs went with its window, and those of
     * an activity under the top one are behind the top one's window. One that no activity owns (made from the
     * application or a service) floats over whatever shows, the home screen included; while the app is in the
     * background, the dialogs of its activities are hidden with them.
     */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && !(owner instanceof Activity && (background || owner != top()))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The intents the app sent outside itself (web pages, system settings), oldest first. */
    public List<String> externalIntents() {
        return external;
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity top = background ? null : top();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The current screen: the top dialog or activity, and each visible view with an id or text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = background ? null : top();
        Dialog dialog = dialog();
        out.append("screen: ").append(top == null ? "home" : top.getClass().getSimpleName());
        if (dialog != null) {
            out.append(" + dialog ").append(dialog.getClass().getSimpleName());
        }
        out.append('\n');
        View root = root();
        if (root != null) {
            describe(root, out);
        }
        for (View overlay : floating()) {
            out.append("overlay:\n");
            describe(overlay, out);
        }
        AccessibilityService accessibility = HostContextImpl.service(AccessibilityService.class);
        if (accessibility != null) {
            out.append("accessibility service on: ").append(shadowOf(accessibility).getGesturesDispatched().size())
                    .append(" gestures, global actions ").append(shadowOf(accessibility).getGlobalActionsPerformed()).append('\n');
        }
        out.append("speaker: ").append(HostAudioManager.played()).append(" bytes of sound played\n");
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(toastsListed, toasts.size())) {
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text != null) {
                out.append("toast \"").append(text).append("\"\n");
            } else {
                out.append("toast:\n");
                describe(toast.getView(), out);
            }
        }
        toastsListed = toasts.size();
        StatusBarNotification[] posted = notifications();
        for (int i = 0; i < posted.length; i++) {
            Bundle extras = posted[i].getNotification().extras;
            out.append("notification ").append(i).append(" \"").append(extras.getCharSequence(Notification.EXTRA_TITLE, ""))
                    .append("\" \"").append(extras.getCharSequence(Notification.EXTRA_TEXT, "")).append("\"\n");
        }
        return out.toString();
    }

    /** The notifications the app has posted and not cancelled. */
    private StatusBarNotification[] notifications() {
        return app.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    /** Taps the index-th notification in the shade: its content intent is sent, and an auto-cancel one goes. */
    public void notification(int index) {
        StatusBarNotification[] posted = notifications();
        if (index >= posted.length) {
            throw new IllegalArgumentException("no notification " + index + "\n" + screen());
        }
        Notification notification = posted[index].getNotification();
        try {
            if (notification.contentIntent != null) {
                notification.contentIntent.send();
            }
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            app.getSystemService(NotificationManager.class).cancel(posted[index].getTag(), posted[index].getId());
        }
        settle(100);
    }

    /** The windows shown over the screen that are no activity or dialog: floating bars and popups. */
    private List<View> floating() {
        List<View> windows = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!view.getClass().getName().endsWith(".DecorView") && view.isAttachedToWindow()) {
                windows.add(view);
            }
        }
        return windows;
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof WebView ? ((WebView) view).getUrl() : null;
        if (id != null || (text != null && text.length() > 0)) {
            out.append("  ").append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The index-th visible view with that id name in the top dialog, or else the top activity; where no id has
     * that name, the index-th visible text starting with it (views built in code have no id names).
     */
    public View view(String idName, int index) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        View root = root();
        if (root != null) {
            collect(root, id, idName, found);
        }
        for (View window : floating()) {
            collect(window, id, idName, found);
        }
        if (found.size() <= index) {
            throw new IllegalArgumentException("no view " + idName + (index > 0 ? " #" + index : "") + "\n" + screen());
        }
        return found.get(index);
    }

    private static void collect(View view, int id, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    public void click(String idName) {
        click(idName, 0);
    }

    public void click(String idName, int index) {
        View view = view(idName, index);
        if (!view.isEnabled()) {
            throw new IllegalStateException(idName + " is disabled: a touch does nothing there");
        }
        if (!view.performClick() && view.getParent() instanceof View && !((View) view.getParent()).performClick()) {
            // A row of a list: the list takes the click.
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    break;
                }
            }
        }
        settle(100);
    }

    /** Touches the middle of the view (down, then up), as a finger does. */
    public void tap(String idName, int index) {
        View view = view(idName, index);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        settle(100);
    }

    /** Types the text into a text field, or turns a wheel (NumberPicker) to the item showing that text. */
    public void type(String idName, String text) {
        View view = view(idName, 0);
        if (view instanceof NumberPicker) {
            turn((NumberPicker) view, text);
        } else {
            ((EditText) view).setText(text);
        }
        settle(50);
    }

    /** Taps the wheel's neighbour item, letting each snap finish, until the centred item is the text. */
    private void turn(NumberPicker wheel, String text) {
        String[] items = wheel.getDisplayedValues();
        int target = items == null ? -1 : Arrays.asList(items).indexOf(text);
        if (target < 0) {
            throw new IllegalArgumentException("no item " + text + " on the wheel\n" + screen());
        }
        for (int i = 0; i < items.length && wheel.getValue() != target; i++) {
            float y = wheel.getValue() < target ? wheel.getHeight() * 5 / 6f : wheel.getHeight() / 6f;
            long now = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
            // The snap runs over a few frames; each frame the screen draws moves the wheel on.
            for (int step = 0; step < 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                wheel.computeScroll();
            }
        }
        if (wheel.getValue() != target) {
            throw new IllegalStateException("the wheel (" + wheel.getWidth() + "x" + wheel.getHeight() + ") stays at " + wheel.getValue() + "\n" + screen());
        }
    }

    /** From now on the user answers "deny" when the app asks for these permissions. */
    public void deny(String... permissions) {
        denied.addAll(Arrays.asList(permissions));
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null && !background) {
            top().onBackPressed();
        }
        settle(100);
    }

    /** The home key: the app's top activity goes to the background. */
    public void home() {
        goHome();
        settle(100);
    }

    private void goHome() {
        if (!stack.isEmpty() && !background) {
            stack.get(stack.size() - 1).pause().stop();
            background = true;
        }
    }

    /** Draws the top window into a PNG file. */
    public void png(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The top window, drawn (a blank pixel while no window of the app shows). */
    private Bitmap picture() {
        View root = root();
        if (root == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private boolean startActivities() {
        boolean acted = false;
        ShadowActivity.IntentForResult next;
        while ((next = nextStarted()) != null) {
            acted = true;
            launch(next.intent, next.requestCode);
        }
        return acted;
    }

    /**
     * Robolectric records each start in two lists, one with the request codes (taken from here, whoever started it)
     * and one without, which is never taken from: reading that one would bring back an old start.
     */
    private ShadowActivity.IntentForResult nextStarted() {
        return shadowOf(app).getNextStartedActivityForResult();
    }

    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            answerSystem(intent, requestCode);
            return;
        }
        Class<? extends Activity> type;
        ActivityInfo info;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            info = app.getPackageManager().getActivityInfo(component, 0);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("not an activity of the app: " + component, e);
        }
        if (background) {
            // The app comes to the front again: its top activity restarts, then is covered or given the intent.
            background = false;
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        }
        // Clear-top here always hands the intent to the existing instance. Android, for a standard
        // launch mode without FLAG_ACTIVITY_SINGLE_TOP, instead finishes that instance and creates
        // a new one.
        for (int i = stack.size() - 1; clearTop && i >= 0; i--) {
            if (type.isInstance(stack.get(i).get())) {
                boolean wasTop = i == stack.size() - 1;
                while (stack.size() > i + 1) {
                    close(stack.size() - 1);
                }
                if (wasTop) {
                    stack.get(i).pause().newIntent(intent).resume();
                } else {
                    stack.get(i).newIntent(intent).restart().resume();
                }
                return;
            }
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (singleTop && type.isInstance(top())) {
            stack.get(stack.size() - 1).pause().newIntent(intent).resume();
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
    }

    /** Destroys the activity at that place in the back stack. */
    private int close(int index) {
        boolean wasTop = index == stack.size() - 1;
        ActivityController<? extends Activity> controller = stack.remove(index);
        if (wasTop && !background) {
            controller.pause().stop();
        }
        controller.destroy();
        return requestCodes.remove(index);
    }

    /**
     * The system screens: screen-capture consent is given, the overlay permission page allows drawing over other
     * apps, the accessibility settings turn the app's accessibility service on (the user then comes back: to the app,
     * or to the home screen where the app opened them while in the background), the home
     * screen sends the app to the background as the home key does; anything else is only recorded.
     */
    private void answerSystem(Intent intent, int requestCode) {
        external.add(intent.toUri(0));
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            goHome();
            return;
        }
        boolean overlay = Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction());
        boolean accessibility = Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(intent.getAction());
        if (overlay) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if (accessibility) {
            HostContextImpl.enableAccessibilityServices();
        }
        Activity top = top();
        if (top == null) {
            return;
        }
        if (requestCode >= 0) {
            boolean capture = intent.getComponent() != null && intent.getComponent().getClassName().contains("MediaProjection");
            shadowOf(top).receiveResult(intent, capture ? Activity.RESULT_OK : Activity.RESULT_CANCELED, capture ? HostMediaProjection.consent() : null);
        }
        if ((overlay || accessibility) && !background) {
            stack.get(stack.size() - 1).pause().resume();
        }
    }

    private boolean finishActivities() {
        boolean acted = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            acted = true;
            boolean wasTop = i == stack.size() - 1;
            int requestCode = close(i);
            if (wasTop && !stack.isEmpty()) {
                Activity below = top();
                if (requestCode >= 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(below).receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
                if (!background) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        return acted;
    }

    /** Grants every permission the top activity asks for, as a user who taps "allow", except the denied ones. */
    private boolean grantPermissions() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == lastPermissions) {
            return false;
        }
        lastPermissions = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (denied.contains(request.requestedPermissions[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            }
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }
}
