/*
 * Base for every app test. Before each test it wipes the stored prefs, editable images and media
 * folders and resets the Phone flags. run then starts the app through Phone.start and waits for
 * the main screen. Each helper posts its work to the render thread with onRender and blocks for
 * the result, so the test thread only reads or drives the scene through the thread that renders
 * it. find walks the current screen's stage, the tap and back helpers feed events straight into
 * Gdx.input's processor, and field reads private fields by reflection.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.colorju_symmetric.editor.EditingImage;
import com.galleto.colorju_symmetric.phone.Phone;
import com.galleto.colorju_symmetric.phone.ShadowAndroidGraphics;
import com.galleto.colorju_symmetric.screens.Screens;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app from AndroidLauncher on the phone stand-in, on a fresh phone, and drives it from
 * the test's own thread: every step runs on the render thread, as a finger's would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Set by run to the launcher that Phone.start hands over, for use inside the steps.
     */
    protected AndroidLauncher launcher;

    public interface Steps {
        void run() throws Exception;
    }

    @Before
    public void freshPhone() {
        // Removes what an earlier test stored: preferences, saved editable images and the media
        // folder.
        for (String folder : new String[]{"home/.prefs", "colorju_symmetric.editables", "media"})
            new FileHandle(new File(folder)).deleteDirectory();
        // Tests change these shared statics (one sets tapsAllow to false, others add intents), so
        // they are reset before every test.
        Phone.tapsAllow = true;
        Phone.startedIntents.clear();
    }

    /**
     * Starts the app, waits for its main screen and runs the steps; the app ends after them.
     */
    protected void run(final Steps steps) throws Throwable {
        Phone.start(launcher -> {
            this.launcher = launcher;
            // screens() can still be null while the game starts, so it is checked before the
            // current screen is compared.
            waitFor(() -> screens() != null && game().getScreen() == screens().mainScreen);
            steps.run();
        });
    }

    /**
     * Runs the step on the render thread and blocks this thread until it is done. If the step
     * throws, the future completes exceptionally and get rethrows it wrapped in
     * ExecutionException. If no frame runs the step within 60 s, get throws TimeoutException.
     */
    static <T> T onRender(Callable<T> step) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /**
     * Overload for steps with no result; it goes through the Callable version and returns null.
     */
    static void onRender(Steps step) throws Exception {
        onRender(() -> {
            step.run();
            return null;
        });
    }

    /**
     * Each empty onRender returns only after the render thread has run a posted runnable, which
     * libGDX does once per frame. A count of n therefore waits at least n frames.
     */
    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) onRender(() -> null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 60);
    }

    /**
     * Checks the condition on the render thread over and over until it holds, throwing
     * AssertionError once the deadline passes. For example, 60 seconds gives a deadline of now +
     * 60 000 ms; the 1000L keeps the product in long arithmetic.
     */
    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!onRender(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
        }
    }

    static ColorjuSymmetric game() {
        return (ColorjuSymmetric) Gdx.app.getApplicationListener();
    }

    static Screens screens() {
        return ColorjuSymmetric.getScreens();
    }

    /**
     * Reads stage by name from whatever screen is current; field searches superclasses, so the
     * field declared in SuperCommonScreen is found.
     */
    static Stage stage() throws Exception {
        return (Stage) field(game().getScreen(), "stage");
    }

    /**
     * The first actor on the current screen, in drawing order, that is visible and matches.
     */
    static <T extends Actor> T find(Class<T> type, java.util.function.Predicate<T> matches) throws Exception {
        // The search runs on the render thread, so the scene graph is not read while a frame is
        // changing it.
        return onRender(() -> find(stage().getRoot(), type, matches));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Actor> T find(Actor actor, Class<T> type, java.util.function.Predicate<T> matches) {
        // A hidden actor cuts off its whole subtree. Otherwise the actor is tested before its
        // children, in child order, which is drawing order; the first match wins and null means
        // none was found.
        if (!actor.isVisible()) return null;
        if (type.isInstance(actor) && matches.test((T) actor)) return (T) actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type, matches);
                if (found != null) return found;
            }
        return null;
    }

    static TextButton textButton(String text) throws Exception {
        return find(TextButton.class, button -> button.getText().toString().equals(text));
    }

    static ImageButton imageButton(String region) throws Exception {
        return find(ImageButton.class, button -> button.getStyle().up instanceof TextureRegionDrawable
                && region.equals(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) button.getStyle().up).getRegion()).name));
    }

    static void tap(Actor actor) throws Exception {
        tapAt(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /**
     * A tap at a point of the actor, once the actor has stood still for three frames.
     */
    static void tapAt(Actor actor, float x, float y) throws Exception {
        Callable<Vector2> point = () -> actor.localToStageCoordinates(new Vector2(x, y));
        Vector2 at = onRender(point);
        // Any move sets still to -1, which the loop's ++ turns into 0. The tap therefore waits for
        // three readings in a row equal to the one before: A, A, A, A taps after four reads, while
        // A, B, B, B, B needs five.
        for (int still = 0; still < 3; still++) {
            Vector2 now = onRender(point);
            if (!now.equals(at)) still = -1;
            at = now;
        }
        tapAt(at.x, at.y);
    }

    /**
     * A finger down and up at a point of the stage.
     */
    static void tapAt(float stageX, float stageY) throws Exception {
        onRender(() -> {
            // The input processor takes screen coordinates (y down), so the stage point is
            // converted first.
            Vector2 screen = stage().stageToScreenCoordinates(new Vector2(stageX, stageY));
            InputProcessor input = Gdx.input.getInputProcessor();
            // Down and up arrive in the same frame, with pointer 0 at the same point.
            input.touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
            input.touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
        });
    }

    /**
     * A saved work, as the editor writes it, painted one colour and last changed at the given time.
     */
    static FileHandle savedWork(int catId, int imageId, long fileNameId, int rgba8888, long lastModified) throws Exception {
        return onRender(() -> {
            // The path is the editor's folder for this category and image, with the file named
            // fileNameId.png.
            FileHandle file = Gdx.files.local(screens().editingScreen.getEditableImageDirPath(catId, imageId) + "/" + fileNameId + ".png");
            Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
            pixmap.setColor(rgba8888);
            pixmap.fill();
            PixmapIO.writePNG(file, pixmap);
            pixmap.dispose();
            // Set after writing, since the write itself stamps the file with the current time.
            file.file().setLastModified(lastModified);
            return file;
        });
    }

    static void markHelpPlayed() throws Exception {
        onRender(() -> ColorjuSymmetric.getDataAccess().onHelpPlayed());
    }

    static EditingImage image() throws Exception {
        return (EditingImage) field(screens().editingScreen, "image");
    }

    /**
     * A tap in the middle of the editor's canvas, with the tool chosen.
     */
    static void paint() throws Exception {
        tap(image());
    }

    static void backTo(Screen screen) throws Exception {
        back();
        waitFor(() -> game().getScreen() == screen);
    }

    static void back() throws Exception {
        // Back goes down and up through the input processor; SuperCommonScreen's listener reacts
        // on keyDown.
        onRender(() -> {
            Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
            Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        });
        // Two frames pass so that changes made in response to the key can take effect before the
        // next step.
        frames(2);
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks from the object's runtime class up to Object. The first class that declares the
        // name wins, and NoSuchFieldException is thrown if none does.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Needed because the fields read this way are private or protected.
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
