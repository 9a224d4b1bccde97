// The phone stand-in, for the start and the tests; it is built with the tests, as it uses
// Robolectric. Robolectric builds the real AndroidLauncher, as a phone would; the ColorjuSymmetric
// that it made then runs in a libGDX LWJGL3 window (Xvfb and Mesa stand in for the phone's GL
// surface), as an Android app, with the phone's Net and screen density. Between frames the
// phone's own side runs: the UI thread's messages, a person answering a storage-permission
// request (tapping Allow, unless tapsAllow is false), and each Intent the app starts, printed and
// kept in startedIntents. The phone has a browser, a share sheet and the permission dialog, but
// no Facebook or Instagram app. Images inserted into the MediaStore are kept as files
// (MediaStoreStandIn). The window's Escape key is the Back key.
package com.galleto.colorju_symmetric.phone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.galleto.colorju_symmetric.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.lwjgl.glfw.GLFW;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    public static boolean tapsAllow = true;
    public static final List<Intent> startedIntents = new ArrayList<>();

    /**
     * The start: runs the app until its window is closed or it exits.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Throwable {
        start(null);
    }

    /**
     * Starts the app and runs it until it exits; driver, if any, runs meanwhile on a thread of its
     * own, and the app is ended when it returns. A failure of either is thrown here.
     */
    public static void start(final Driver driver) throws Throwable {
        final AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        ShadowPackageManager packages = shadowOf(launcher.getPackageManager());
        install(packages, "com.android.browser", Intent.ACTION_VIEW, "http", "https");
        install(packages, "android.chooser", Intent.ACTION_CHOOSER);
        install(packages, launcher.getPackageManager().getPermissionControllerPackageName(),
                PackageManager.ACTION_REQUEST_PERMISSIONS);
        shadowOf(launcher.getApplication()).checkActivities(true);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        final Throwable[] failure = new Throwable[1];
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Colorju Symmetric (phone stand-in; Escape = Back)");
        config.setWindowedMode(360, 640);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void created(final Lwjgl3Window window) {
                usePhoneDensity(window, launcher.getResources().getDisplayMetrics().density);
                Gdx.net = launcher.getNet();
                Gdx.app.postRunnable(new PhoneSide(launcher, window.getWindowHandle()));
                if (driver == null) return;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            driver.drive(launcher);
                        } catch (Throwable t) {
                            failure[0] = t;
                        }
                        Gdx.app.exit();
                    }
                }, "driver");
                thread.setDaemon(true);
                thread.start();
            }
        });
        new Lwjgl3Application(launcher.getApplicationListener(), config) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Android;
            }
        };
        if (failure[0] != null) throw failure[0];
    }

    public interface Driver {
        void drive(AndroidLauncher launcher) throws Throwable;
    }

    /**
     * The window reports the phone's screen density, not the monitor's (which Xvfb leaves
     * unknown).
     */
    private static void usePhoneDensity(Lwjgl3Window window, final float density) {
        try {
            Field graphics = Lwjgl3Window.class.getDeclaredField("graphics");
            graphics.setAccessible(true);
            graphics.set(window, new Lwjgl3Graphics(window) {
                @Override
                public float getDensity() {
                    return density;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void install(ShadowPackageManager packages, String packageName, String action, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /**
     * The phone's side, run once between every two frames.
     */
    private static class PhoneSide implements Runnable {
        private final AndroidLauncher launcher;
        private final long window;
        private ShadowActivity.PermissionsRequest answered;
        private boolean escapeDown;

        PhoneSide(AndroidLauncher launcher, long window) {
            this.launcher = launcher;
            this.window = window;
        }

        @Override
        public void run() {
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                if (tapsAllow) shadowOf(launcher.getApplication()).grantPermissions(request.requestedPermissions);
                else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                System.out.println("phone: storage permission " + (tapsAllow ? "allowed" : "denied"));
                launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }

            for (Intent intent; (intent = shadowOf(launcher).getNextStartedActivity()) != null; ) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) continue;
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("phone: app started " + intent + (inner == null ? "" : " with " + inner + " " + inner.getExtras()));
                startedIntents.add(intent);
            }

            boolean escape = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS;
            if (escape && !escapeDown) {
                Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
                Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
            }
            escapeDown = escape;
            Gdx.app.postRunnable(this);
        }
    }
}
