// Stand-in for the Android device under Robolectric: launches the app's activities with a back stack, delivers
// results and permission grants, answers the system screens (screen-capture consent) and reads or drives the
// screen. Used by the start (Start) and by the job tests.
package com.velnotra.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<String> external = new ArrayList<>();
    private ShadowActivity.PermissionsRequest lastPermissions;
    private long clock = System.currentTimeMillis();

    /** Gives the device its identity and storage folder, then opens the launcher activity. */
    public Device(String name, String androidId, File storage) throws IOException {
        HostContextImpl.reset();
        Servers.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_name", name);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState("mounted");
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        MediaFiles.install(storage, app.getCacheDir());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launch(launcher.setClassName(app, info.activityInfo.name), -1);
        settle(200);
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

    /** The topmost dialog still showing, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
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
        Activity top = top();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The current screen: the top dialog or activity, and each visible view with an id or text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        Dialog dialog = dialog();
        out.append("screen: ").append(top == null ? "-" : top.getClass().getSimpleName());
        if (dialog != null) {
            out.append(" + dialog ").append(dialog.getClass().getSimpleName());
        }
        out.append('\n');
        View root = root();
        if (root != null) {
            describe(root, out);
        }
        for (View window : floating()) {
            out.append("+ window\n");
            describe(window, out);
        }
        return out.toString();
    }

    /** The windows shown over the screen that are no activity or dialog: floating bars and popups. */
    private List<View> floating() {
        List<View> windows = new ArrayList<>();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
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
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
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

    /** The index-th visible view with that id name in the top dialog, or else the top activity. */
    public View view(String idName, int index) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        View root = root();
        if (root != null && id != 0) {
            collect(root, id, found);
        }
        for (View window : floating()) {
            collect(window, id, found);
        }
        if (found.size() <= index) {
            throw new IllegalArgumentException("no view " + idName + (index > 0 ? " #" + index : "") + "\n" + screen());
        }
        return found.get(index);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    public void click(String idName) {
        click(idName, 0);
    }

    public void click(String idName, int index) {
        View view = view(idName, index);
        if (!view.performClick() && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        settle(100);
    }

    public void type(String idName, String text) {
        ((EditText) view(idName, 0)).setText(text);
        settle(50);
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle(100);
    }

    /** Draws the top window into a PNG file. */
    public void png(File file) throws IOException {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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

    private ShadowActivity.IntentForResult nextStarted() {
        Activity top = top();
        if (top != null) {
            return shadowOf(top).getNextStartedActivityForResult();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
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
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        }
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
        if (wasTop) {
            controller.pause().stop();
        }
        controller.destroy();
        return requestCodes.remove(index);
    }

    /** The system screens: screen-capture consent is given, anything else is only recorded. */
    private void answerSystem(Intent intent, int requestCode) {
        external.add(intent.toUri(0));
        Activity top = top();
        if (requestCode < 0 || top == null) {
            return;
        }
        boolean capture = intent.getComponent() != null && intent.getComponent().getClassName().contains("MediaProjection");
        shadowOf(top).receiveResult(intent, capture ? Activity.RESULT_OK : Activity.RESULT_CANCELED, capture ? new Intent() : null);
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
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        return acted;
    }

    /** Grants every permission the top activity asks for, as a user who taps "allow". */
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
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }
}
