package com.landatro.tiantanmrb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see README): runs the app as its users would, with Robolectric as its host.
 * Robolectric builds MainApplication from the manifest; this runner starts the API server stand-in
 * with stubs/server/data.json on a device with Wi-Fi, points the app at it (ServerConfig's setting
 * "server_base_url", through TestApp.startServer), starts the manifest's launcher activity and then
 * acts as the system and the user only where the app asks: it opens each activity the app starts,
 * closes those it finishes, and grants the permissions it requests. It prints each screen with its visible texts (again when they change),
 * the toasts and dialogs, and at the end the requests the stand-in received; it writes a PNG of the
 * last screen and ends once the app has been quiet for a while.
 * <p>
 * Not a test (surefire's default includes skip it): mvn -B -q test -Dtest=StartRunner
 * Options: -Dstart.data=other.json, -Dstart.png=file.png, -Dstart.quietSeconds=3
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    private static final long STEP_MS = 50;
    private static final long MAX_MS = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Object> handled = new ArrayList<>();
    private Activity shownScreen;
    private String shownTexts = "";
    private CharSequence lastToast;
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        ApiServer server = TestApp.startServer();
        if (System.getProperty("start.data") != null) {
            server.load(new File(System.getProperty("start.data")));
        }
        long quietMs = Long.getLong("start.quietSeconds", 3) * 1000;
        System.out.println("== App " + app.getClass().getName() + ", API server stand-in at " + server.getUrl());

        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long begin = System.currentTimeMillis();
        long lastEvent = begin;
        int requestCount = 0;
        while (System.currentTimeMillis() - begin < MAX_MS && System.currentTimeMillis() - lastEvent < quietMs) {
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            boolean event = showChanges() | grantPermissions() | openStartedActivities() | closeFinished();
            if (event || server.getRequests().size() != requestCount) {
                requestCount = server.getRequests().size();
                lastEvent = System.currentTimeMillis();
            }
        }

        System.out.println("== Requests received by the API server stand-in (" + server.getRequests().size() + "):");
        for (ApiServer.Request request : server.getRequests()) {
            System.out.println("   " + request);
        }
        if (!stack.isEmpty()) {
            File png = new File(System.getProperty("start.png", "target/start/last-screen.png")).getAbsoluteFile();
            writePng(top().getWindow().getDecorView(), png);
            System.out.println("== Last screen " + top().getClass().getSimpleName() + " written to " + png);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).destroy();
        }
        server.stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Opens an activity of the app as the system would, on top of the current one. */
    private void open(Intent intent) throws ClassNotFoundException {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission dialog: answered in grantPermissions
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("-- intent outside the app: " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("== Screen opens: " + type.getName());
        showChanges();
    }

    private boolean openStartedActivities() throws ClassNotFoundException {
        boolean any = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
            any = true;
        }
        return any;
    }

    private boolean closeFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> controller = stack.remove(i);
                if (i == stack.size()) {
                    controller.pause().stop();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
                controller.destroy();
                System.out.println("-- " + activity.getClass().getSimpleName() + " finished");
                any = true;
            }
        }
        return any;
    }

    /** Grants what the top screen asks for, as a user tapping "allow" would. */
    private boolean grantPermissions() {
        if (stack.isEmpty()) {
            return false;
        }
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || handled.contains(request)) {
            return false;
        }
        handled.add(request);
        System.out.println("-- " + activity.getClass().getSimpleName() + " asks for " + Arrays.toString(request.requestedPermissions)
                + " (request " + request.requestCode + "): granted");
        TestApp.allow(activity);
        return true;
    }

    /** Prints the top screen's visible texts when they changed, and any new toast or dialog. */
    private boolean showChanges() {
        boolean any = false;
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.getLatestToast() != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("-- toast: " + toast);
            any = true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("-- dialog: " + texts(dialog.getWindow().getDecorView()));
            any = true;
        }
        if (!stack.isEmpty()) {
            String texts = texts(top().getWindow().getDecorView());
            if (top() != shownScreen || !texts.equals(shownTexts)) {
                shownScreen = top();
                shownTexts = texts;
                System.out.println("   " + top().getClass().getSimpleName() + " shows: " + (texts.isEmpty() ? "(no text)" : texts));
                any = true;
            }
        }
        return any;
    }

    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                out.append(out.length() == 0 ? "" : " | ")
                        .append(view instanceof EditText ? "[" + shown + "]" : shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
