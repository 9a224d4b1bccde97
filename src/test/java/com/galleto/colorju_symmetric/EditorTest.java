package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galleto.colorju_symmetric.editor.EditingImage;

import java.io.File;

import static com.galleto.colorju_symmetric.CategoriesTest.openCategory;
import static org.junit.Assert.assertEquals;

/**
 * Steps on the editing screen, opened on the mandala: its regions are the inner octagon (INNER),
 * the cells of the ring around it (CELL) and the outside (OUTSIDE), in .crv coordinates.
 */
public abstract class EditorTest extends AppTest {
    static final int[] INNER = {512, 512}, CELL = {627, 235}, OTHER_CELL = {397, 789}, OUTSIDE = {60, 60};

    static void openEditor() throws Exception {
        openCategory("Mandalas");
        ImagePopupTest.popupOf(1);
        tap(textButton("Continue"));
    }

    static Actor editorPart(String name) throws Exception {
        return (Actor) field(screens().editingScreen, name);
    }

    /**
     * Where a point of the drawing (.crv coordinates, y down) is on the stage now.
     */
    static Vector2 onCanvas(int[] point) throws Exception {
        EditingImage image = image();
        return onRender(() -> image.localToStageCoordinates(new Vector2(
                point[0] * image.getWidth() / 1024f, (1024 - point[1]) * image.getHeight() / 1024f)));
    }

    static void tapCanvas(int[] point) throws Exception {
        Vector2 at = onCanvas(point);
        tapAt(at.x, at.y);
    }

    /**
     * A finger put down at the first point, moved through the others and lifted at the last.
     */
    static void drag(Vector2... points) throws Exception {
        for (int i = 0; i < points.length; i++) {
            final int step = i;
            onRender(() -> {
                Vector2 screen = stage().stageToScreenCoordinates(new Vector2(points[step]));
                InputProcessor input = Gdx.input.getInputProcessor();
                if (step == 0) input.touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
                else input.touchDragged((int) screen.x, (int) screen.y, 0);
                if (step == points.length - 1) input.touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
            });
        }
    }

    /**
     * The canvas colour at a point of the drawing, read from the editor's own frame buffer.
     */
    static Color canvas(int[] point) throws Exception {
        return onRender(() -> {
            Pixmap pixmap = image().getPixmap();
            Color color = new Color(pixmap.getPixel(point[0], point[1]));
            pixmap.dispose();
            return color;
        });
    }

    /**
     * The colours of a saved PNG file at the given points.
     */
    static Color[] png(File file, int[]... points) throws Exception {
        return onRender(() -> {
            Pixmap pixmap = new Pixmap(new FileHandle(file));
            Color[] colours = new Color[points.length];
            for (int i = 0; i < points.length; i++) colours[i] = new Color(pixmap.getPixel(points[i][0], points[i][1]));
            pixmap.dispose();
            return colours;
        });
    }

    static void assertColour(Color expected, Color actual) {
        String message = "expected " + expected + " but was " + actual;
        assertEquals(message, expected.r, actual.r, 0.05f);
        assertEquals(message, expected.g, actual.g, 0.05f);
        assertEquals(message, expected.b, actual.b, 0.05f);
    }

    /**
     * A tap on a slider of a chooser, at the given share of its length.
     */
    static void slide(Object chooser, String pointerName, float share) throws Exception {
        Actor pointer = (Actor) field(chooser, pointerName);
        float min = (Float) field(chooser, pointerName + "MinX"), max = (Float) field(chooser, pointerName + "MaxX");
        tapAt(pointer.getParent(), min + share * (max - min), pointer.getY() + pointer.getHeight() / 2);
    }

    /**
     * The brushes or patterns of an open chooser: the items behind its selection mark.
     */
    static com.badlogic.gdx.scenes.scene2d.Group chooserItems(Object chooser) throws Exception {
        return (com.badlogic.gdx.scenes.scene2d.Group) find(com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.class,
                pane -> pane.getParent() == chooser).getActor();
    }

    static Color bookmark(int slot) throws Exception {
        tap(((com.badlogic.gdx.scenes.scene2d.Group) editorPart("bookmarkedPalette")).getChildren().get(slot));
        return selectedColour();
    }

    static float distance(Color a, Color b) {
        return Math.abs(a.r - b.r) + Math.abs(a.g - b.g) + Math.abs(a.b - b.b);
    }

    /**
     * How many pixels of the square reaching half its side around the point, in the picture the
     * source reads, the test accepts.
     */
    static int count(java.util.concurrent.Callable<Pixmap> source, int[] point, int half, java.util.function.Predicate<Color> test) throws Exception {
        return onRender(() -> {
            Pixmap pixmap = source.call();
            int n = 0;
            for (int y = point[1] - half; y < point[1] + half; y++)
                for (int x = point[0] - half; x < point[0] + half; x++) if (test.test(new Color(pixmap.getPixel(x, y)))) n++;
            pixmap.dispose();
            return n;
        });
    }

    static Color mix(Color from, Color to, float share) {
        return from.cpy().lerp(to, share);
    }

    static Color selectedColour() throws Exception {
        return onRender(() -> ColorjuSymmetric.getTools().getSelectedColor().cpy());
    }
}
